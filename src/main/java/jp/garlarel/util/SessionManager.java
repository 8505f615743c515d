/*
 * Switches the app between a logged-in user and the guest state. login saves the user and tags the
 * push id with member_id. It then stashes the guest browsing history, starts the user with an
 * empty one, and asks the server to move saved searches and push settings to the user id. logout
 * clears the user, token, favorites and searches, restores the stashed guest history and points
 * push notifications back at the guest. Both end by refreshing the analytics user id.
 */
package jp.garlarel.util;

import android.text.TextUtils;

import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.data.Fav;
import jp.garlarel.data.History;
import jp.garlarel.data.Searches;
import jp.garlarel.data.User;
import jp.garlarel.network.ApiClient.ApiCallback;
import jp.garlarel.network.ApiClient.ApiRequest;

import org.json.JSONObject;

public class SessionManager {

    public static void login(User user) {
        final String userId = user.getUser_id();
        // An empty user id is handled as a logout, not as a login.
        if (TextUtils.isEmpty(userId)) {
            logout();
            return;
        }
        // ログイン処理
        OneSignal.sendTag("member_id", userId);
        // After the user is saved, the current guest history goes into the logout slot and the
        // user starts with an empty history; logout later restores the stashed one.
        AppPreferences.saveUser(user);

        // ログイン時の履歴を退避
        AppPreferences.saveLogoutHistory(AppPreferences.loadHistory());
        // 現在の履歴をクリア
        AppPreferences.saveHistory(new History());

        // 検索条件を付け替え
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // The device id is the stored OneSignal player id, the same one used in the push paths
        // below.
        params.put("device_id", AppPreferences.loadOneSignalPlayerId());
        ApiRequest request = new ApiRequest(ApiEndpoints.savedSearchMovePath(), jp.garlarel.api.ApiRequest.SAVED_SEARCH_MOVE);
        request.setParams(params);
        request.send();
        // プッシュ通知管理をユーザーIDに付け替え
        ApiRequest checkRequest = new ApiRequest(ApiEndpoints.notificationsPathForUser(userId), jp.garlarel.api.ApiRequest.NOTIFICATIONS_USER_GET);
        checkRequest.setCallback(new ApiCallback(){
            @Override
            public void onResult(JSONObject json, jp.garlarel.api.ApiRequest type) {
                // The PATCH and the move request are sent only when the notifications lookup for
                // the user succeeds; the move request reuses params, so it carries user_id and
                // device_id.
                boolean success = ApiResponseChecker.isSuccess(json);
                // 取得に成功した場合のみ付け替える
                if (success) {
                    ApiRequest patchRequest = new ApiRequest(ApiEndpoints.pushNotificationsUserPath(userId, AppPreferences.loadOneSignalPlayerId()), jp.garlarel.api.ApiRequest.PUSH_NOTIFICATIONS_USER_PATCH);
                    patchRequest.send();
                    ApiRequest moveRequest = new ApiRequest(ApiEndpoints.pushMoveMemberPath(), jp.garlarel.api.ApiRequest.PUSH_NOTIFICATIONS_MOVE_USER);
                    moveRequest.setParams(params);
                    moveRequest.send();
                }
            }
        });
        checkRequest.send();
        // ユーザーIDを反映
        AnalyticsTracker.getInstance().setUserId();
    }

    public static void logout() {
        // ログアウト処理
        OneSignal.deleteTag("member_id");
        // The user and the token are replaced with empty values rather than removed.
        AppPreferences.saveUser(new User());
        AppPreferences.saveToken("");

        // お気に入りを初期化
        AppPreferences.saveFav(new Fav());
        // 閲覧済み情報を付け替え
        AppPreferences.saveHistory(AppPreferences.loadLogoutHistory());
        // 検索条件を初期化
        AppPreferences.saveSearches(new Searches());
        // プッシュ通知をゲストアカウントへ送信
        ApiRequest guestRequest = new ApiRequest(ApiEndpoints.pushNotificationsUserPath("", AppPreferences.loadOneSignalPlayerId()), jp.garlarel.api.ApiRequest.PUSH_NOTIFICATIONS_USER_PATCH);
        // This is the same PATCH endpoint that login uses, but with an empty user id and this
        // device's player id.
        guestRequest.send();
        // ユーザーIDを反映
        AnalyticsTracker.getInstance().setUserId();
    }
}
