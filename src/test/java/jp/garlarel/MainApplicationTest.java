/*
 * Checks what MainApplication does on start for two prepared devices, and the token encryption it
 * relies on. Each nested subclass writes preferences and notification state in onCreate and only
 * then calls super.onCreate, so the real start finds them as an earlier run would have left them.
 * The class-level @Config uses StoredLogin, and one test switches to RegisteredDevice. The tests
 * start the app through AppHost and read the results back from AppPreferences, the OneSignal tag
 * record and NotificationManager.
 */
package jp.garlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;

import com.onesignal.OneSignal;

import java.util.List;

import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.util.AesCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = MainApplicationTest.StoredLogin.class)
public class MainApplicationTest {

    /** A device where mari logged in before (her token and user are stored), with a channel group and an old channel. */
    public static class StoredLogin extends MainApplication {
        @Override
        public void onCreate() {
            // The md5 of a fixed word is stored under "goodroom", and the token below is encrypted
            // with that same key. The stored pair only matches when both use one key.
            String key = AppUtils.md5("stored");
            // commit writes synchronously, so the values are on disk before super.onCreate reads
            // them; apply would not promise that.
            getSharedPreferences("GoodroomDataStore", MODE_PRIVATE).edit().putBoolean("is_first_view", false).putString("goodroom", key)
                    .putString("token", AesCrypto.encrypt(AppHost.token("mari@example.com", "pass1234", false), key))
                    .putString("user", "{\"user_id\":\"1001\",\"user_name\":\"青木 まり\"}").commit();
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The group and a stray channel named "old" exist before start. The test expects
            // exactly one channel afterwards, in the "goodroom" group.
            manager.createNotificationChannelGroup(new NotificationChannelGroup("goodroom", "グッドルーム"));
            manager.createNotificationChannel(new NotificationChannel("old", "old", NotificationManager.IMPORTANCE_LOW));
            // Cleared so that the member_id tag checked later can only come from this start.
            OneSignal.getSentTags().clear();
            super.onCreate();
        }
    }

    @Test
    public void startLogsInSyncsPushAndLoadsTheAreas() {
        // A null link is a plain launch with no deep link.
        AppHost.start(null);

        assertEquals("1001", AppPreferences.loadUser().getUser_id());
        // Push sync tags the OneSignal user with the stored user's id, 1001.
        assertEquals("1001", OneSignal.getSentTags().get("member_id"));
        assertEquals(2, AppPreferences.loadLargeAreas().getLarge_areas().size());
        assertTrue(AppPreferences.hasCreatedNotificationSelect());
        // The player id the app stores must be the one OneSignal reports for the device.
        assertEquals(OneSignal.getDeviceState().getUserId(), AppPreferences.loadOneSignalPlayerId());
        List<NotificationChannel> channels = MainApplication.getAppContext().getSystemService(NotificationManager.class).getNotificationChannels();
        // After start, only one channel is left, and it belongs to the goodroom group; the "old"
        // one made before start is not counted.
        assertEquals(1, channels.size());
        assertEquals("goodroom", channels.get(0).getGroup());
    }

    /** A device whose push registration was done before: the player id is stored, the saved-search notice is off. */
    public static class RegisteredDevice extends MainApplication {
        @Override
        public void onCreate() {
            // has_created_notification_select marks push registration as already done, so a later
            // start must leave the saved-search setting as stored (false) and not reset it.
            getSharedPreferences("GoodroomDataStore", MODE_PRIVATE).edit().putBoolean("has_created_notification_select", true)
                    .putString("onesignal_player_id", "player-1").putBoolean("notification_saved_search", false).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = RegisteredDevice.class)
    public void aLaterStartKeepsTheSearchSettings() {
        AppHost.start(null);

        assertFalse(AppPreferences.isNotificationSavedSearch());
    }

    @Test
    public void theTokenIsEncryptedWithAFreshIvAndOneStoredTheOldWayStillReads() {
        String key = AppUtils.md5("stored");

        // The same text and key give two different ciphertexts because each encryption draws a
        // fresh IV, yet each still decrypts back to the text.
        assertNotEquals(AesCrypto.encrypt("mari-token-1001", key), AesCrypto.encrypt("mari-token-1001", key));
        assertEquals("mari-token-1001", AesCrypto.decrypt(AesCrypto.encrypt("mari-token-1001", key), key));
        // A fixed ciphertext in the older stored form, trailing newline included, must still
        // decrypt with the same key.
        assertEquals("mari-token-1001", AesCrypto.decrypt("XoBnf3RHtgZRFgm0lgt6hQ==\n", key));
    }
}
