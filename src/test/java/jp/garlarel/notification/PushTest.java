package jp.garlarel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OneSignal;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.MainApplication;
import jp.garlarel.activity.MyroomActivity;
import jp.garlarel.activity.TopActivity;
import jp.garlarel.fragment.MyroomFragment;
import jp.garlarel.fragment.RentDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void openedNotificationsOpenTheirLinks() throws JSONException {
        // The returning-user setup is done before start, so the app launches with it already in
        // place.
        AppHost.returningUser();
        AppHost.start(null);

        OneSignal.openNotification(new JSONObject().put("deep_link", "garlarel://myroom"));
        // Lets the navigation started by the opened notification finish before the current
        // activity is checked.
        AppHost.settle();
        assertTrue(AppHost.current() instanceof MyroomActivity);

        // Firebase's RemoteMessage reads the notification title and body from the
        // gcm.notification.* keys, while deep_link travels as an ordinary data entry.
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "新着のお部屋");
        message.putString("gcm.notification.body", "保存した条件に合うお部屋があります");
        message.putString("deep_link", "garlarel://detail/01/103");
        // setupService creates the service through its lifecycle, and the message is then
        // delivered by calling onMessageReceived directly.
        Robolectric.setupService(GRFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        // Takes the first notification the shadow NotificationManager recorded, which the test
        // treats as the one just posted.
        Notification notification = shadowOf(MainApplication.getAppContext().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("新着のお部屋", shadowOf(notification).getContentTitle());
        assertEquals(MainApplication.getAppContext().getString(jp.garlarel.goodroom_android.R.string.notification_channel_id), notification.getChannelId());

        // The PendingIntent's shadow yields the intent it wraps, so opening it acts like tapping
        // the notification.
        AppHost.open(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(AppHost.current() instanceof TopActivity);
        // The detail/01/103 link lands on TopActivity with the rent detail as its first fragment,
        // showing that rent's title.
        assertTrue(AppHost.fragments().get(0) instanceof RentDetailFragment);
        assertTrue(AppHost.texts().contains("目黒川沿いのリノベーション2LDK"));
    }
}
