/*
 * Loads and edits the push notification settings shown on this screen. Each resume re-checks the
 * OS notification permission, toggles the OS-settings prompt, and fetches settings for the user
 * or, with no user ID, for the device's stored player ID. onResult parses the response into
 * notificationInformations, and refreshList binds that list to the ListView. A switch change goes
 * through the adapter listener to updateNotificationSetting, which posts the new value on the same
 * user-or-device route and then redraws the list. Every request is sent with this class name as
 * its tag.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garlarel.adapter.NotificationInformationAdapter;
import jp.garlarel.adapter.NotificationSettingAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.data.User;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Notification;
import jp.garlarel.model.NotificationInformation;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.TitleHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知設定画面
 */
public class NotificationSettingsFragment extends BaseFragment implements ApiClient.ApiCallback {
    private View rootView;
    private ListView notificationListView;
    private View osSettingContainer;
    /**
     * Created once in refreshList and then kept; later refreshes only notify it.
     */
    private NotificationInformationAdapter adapter;
    /** 設定が可能な通知の一覧 */
    private List<NotificationInformation> notificationInformations = new ArrayList<>();

    public static NotificationSettingsFragment newInstance() {
        NotificationSettingsFragment f = new NotificationSettingsFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Sends one switch's new state. The body maps the notification's key to "1" for on or "0" for
     * off, and the path is chosen the same way as in loadNotificationSettings.
     */
    private void updateNotificationSetting(final Notification notification, final boolean enabled) {
        User user = AppPreferences.loadUser();
        String userId = user.getUser_id();
        String path;
        ApiRequest apiRequest;
        String notificationType = notification.getNotification_type();

        // With an empty user ID the request targets the device's stored player ID; otherwise it
        // targets the user.
        if (TextUtils.isEmpty(userId)) {
            path = ApiEndpoints.notificationSettingPathForDevice(
                    notificationType, AppPreferences.loadOneSignalPlayerId());
            apiRequest = ApiRequest.NOTIFICATIONS_DEVICE_SET;
        } else {
            path = ApiEndpoints.notificationSettingPathForUser(notificationType, userId);
            apiRequest = ApiRequest.NOTIFICATIONS_USER_SET;
        }

        Map<String, String> params = new HashMap<>();
        params.put(notification.getNotification_key(), enabled ? "1" : "0");
        activity.sendRequestWithTag(path, params, new ApiClient.ApiCallback() {
            @Override
            public void onResult(JSONObject result, ApiRequest apiRequest) {
                // Returns early when isActive() is false, so a late response touches neither the
                // model nor the adapter.
                if (!isActive()) {
                    return;
                }
                if (ApiResponseChecker.isSuccess(result)) {
                    // The local model changes only after the server reports success.
                    notification.setNotification_select(String.valueOf(enabled));
                } else {
                    UiUtils.showToast("通知設定の更新に失敗しました");
                }
                // Runs on both outcomes so the list is redrawn from the model, which after a
                // failure still holds the old state.
                adapter.notifyDataSetChanged();
            }
        }, apiRequest, NotificationSettingsFragment.class.getName());
    }

    private void loadNotificationSettings() {
        User user = AppPreferences.loadUser();
        String userId = user.getUser_id();
        String path;
        ApiRequest apiRequest;

        if (TextUtils.isEmpty(userId)) {
            path = ApiEndpoints.notificationsPathForDevice(AppPreferences.loadOneSignalPlayerId());
            apiRequest = ApiRequest.NOTIFICATIONS_DEVICE_GET;
        } else {
            path = ApiEndpoints.notificationsPathForUser(userId);
            apiRequest = ApiRequest.NOTIFICATIONS_USER_GET;
        }

        // Passes this fragment as the callback, so the response lands in onResult; no body is
        // sent.
        activity.sendRequestWithTag(path, null, this, apiRequest, NotificationSettingsFragment.class.getName());
    }

    private void refreshList() {
        boolean isEnabled = UiUtils.isNotificationEnabled();
        if (!isEnabled) {
            // osの通知設定が無効の場合は、「プッシュ通知」の項目を除外
            int i = -1;
            // Only the first item whose name matches is removed. When none matches, i stays -1 and
            // the list is left untouched.
            for (NotificationInformation information : notificationInformations) {
                if (information.getNotification_name().equals("プッシュ通知")) {
                    i = notificationInformations.indexOf(information);
                    break;
                }
            }
            if (i > -1) {
                notificationInformations.remove(i);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is given notificationInformations itself. onResult refills that same
            // list in place rather than replacing it, which is why later calls only need
            // notifyDataSetChanged.
            adapter = new NotificationInformationAdapter(activity, notificationInformations);
            adapter.setListener(new NotificationSettingAdapter.OnNotificationSwitchListener() {
                @Override
                public void onSwitchChanged(int groupPosition, int childPosition, CompoundButton compoundButton, boolean isChecked) {
                    NotificationInformation notificationInformation = notificationInformations.get(groupPosition);
                    Notification notification = notificationInformation.getNotifications().get(childPosition);

                    // groupPosition picks the information group and childPosition the notification
                    // inside it; only editable notifications are sent to the server.
                    if (notification.getEditable_select()) {
                        updateNotificationSetting(notification, isChecked);
                    } else {
                        // どれだけスイッチをタップしても switch が変化しないように notification のステータスに戻す。
                        compoundButton.setChecked(notification.getNotification_select());
                    }
                }
            });
            notificationListView.setAdapter(adapter);
        }
    }

    @Override
    public void onResult(JSONObject result, ApiRequest apiRequest) {
        if (!isActive()) {
            return;
        }
        if (ApiResponseChecker.isSuccess(result)) {
            Gson helper = new Gson();
            try {
                // result.get throws JSONException when notification_informations is absent; the
                // exception is logged and the current list is left as it was.
                List<NotificationInformation> newList
                        = helper.fromJson(result.get("notification_informations").toString(),
                            new TypeToken<List<NotificationInformation>>(){}.getType());
                notificationInformations.clear();
                notificationInformations.addAll(newList);
                refreshList();
            } catch (JSONException ex) {
                Logger.logException(ex);
            }
        } else {
            UiUtils.showToast("通知設定の取得に失敗しました");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        new TitleHeader(rootView, "通知の設定", getContext(), this);
        notificationListView = rootView.findViewById(R.id.notificationListView);
        osSettingContainer = rootView.findViewById(R.id.os_setting_container);
        View osSettingButton = rootView.findViewById(R.id.os_setting_btn);
        osSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openAppNotificationSettings();
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logScreenOpen(activity, "/account/notification/");
        // Re-checked on every resume, so coming back from the OS settings shows or hides the
        // prompt to match the current permission.
        osSettingContainer.setVisibility(UiUtils.isNotificationEnabled() ? View.GONE : View.VISIBLE);
        // Reloads from the server each time the screen resumes, and onResult replaces the list
        // contents.
        loadNotificationSettings();
    }
}
