// Stand-in for the OneSignal SDK (4.x API): a player id made once and kept in SharedPreferences,
// tags kept in memory, and the notification-opened handler held for openNotification.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal {

    private static final Map<String, String> tags = new HashMap<>();
    private static String userId;
    private static OSNotificationOpenedHandler openedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void initWithContext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
    }

    public static void setAppId(String appId) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(userId);
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    /** Test hook: the tags as sent and deleted so far. */
    public static Map<String, String> getSentTags() {
        return tags;
    }

    /** Test hook: the user opens a notification carrying this additional data. */
    public static void openNotification(JSONObject additionalData) {
        openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
    }
}
