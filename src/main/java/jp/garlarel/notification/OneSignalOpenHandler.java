/*
 * Handles a tap on a OneSignal notification by starting LauncherActivity with the link from the
 * notification's additional data as its URI. A deep_link containing "journal" is replaced by the
 * separate url value when one is present; otherwise deep_link is used, and when both are empty the
 * intent carries an empty URI.
 */
package jp.garlarel.notification;

import android.content.Intent;
import android.net.Uri;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import jp.garlarel.MainApplication;
import jp.garlarel.activity.LauncherActivity;
import jp.garlarel.api.AppUtils;

import org.json.JSONObject;

public class OneSignalOpenHandler implements OneSignal.OSNotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();

        Intent intent = new Intent(MainApplication.getAppContext(), LauncherActivity.class);
        if (data != null) {
            String deep_link = data.optString("deep_link", "");
            String url = data.optString("url", "");
            String resultPath = "";
            if (deep_link.contains("journal") && !AppUtils.isEmpty(url)) {
                resultPath = url;
            } else if (!AppUtils.isEmpty(deep_link)) {
                resultPath = deep_link;
            }
            intent.setData(Uri.parse(resultPath));
        }
        // NEW_TASK is required because the activity is started from the application, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
    }
}
