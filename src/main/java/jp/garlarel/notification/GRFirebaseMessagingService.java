/*
 * Shows a system notification for each Firebase Cloud Messaging message that carries a
 * notification payload. onMessageReceived filters out data-only messages. showNotification builds
 * an intent to TopActivity, optionally carrying the message's deep_link data as its URI, wraps it
 * in a PendingIntent and posts it on the channel named by the notification_channel_id string.
 */
package jp.garlarel.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.garlarel.activity.TopActivity;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.Logger;

public class GRFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage message) {

        RemoteMessage.Notification notification = message.getNotification();

        Intent intent = new Intent(this, TopActivity.class);
        // CLEAR_TOP finishes activities above an existing TopActivity, so the tap returns to it
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (message.getData() != null) {
            if (message.getData().get("deep_link") != null) {
                intent.setData(Uri.parse(message.getData().get("deep_link")));
            }
        }
        PendingIntent pendingIntent;
        // From Android 12 (S) a PendingIntent must declare its mutability, so IMMUTABLE is used
        // there; older versions use ONE_SHOT, so the intent can be sent only once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        String notificationChannelId = getString(R.string.notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        notificationBuilder.setContentTitle(notification.getTitle());
        notificationBuilder.setContentText(notification.getBody());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the one still showing instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.logDebug("FCM Notification Received");
        // showNotification dereferences the notification payload, so only messages that have one
        // reach it.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

    }
}
