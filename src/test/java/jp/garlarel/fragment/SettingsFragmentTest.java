/*
 * Checks the settings and profile menus by driving the app through AppHost. Each test starts on
 * the PROFILE tab, taps views by id and lets the host settle. It then asserts on the visible
 * texts, the saved preferences, the URL a WebActivity loaded or the intents the app sent outside.
 * The click and back helpers both settle after acting, so assertions see the screen the action
 * produced. Some checks read a value first and then compare it with the value after a toggle, so
 * they hold whichever state the preferences start in.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.MainApplication;
import jp.garlarel.activity.ProfileActivity;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 41, 44, 45: the settings screen under the PROFILE tab. */
@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Looks in whichever activity is on top now, so after a tap opens another activity the next
     * call searches that one.
     */
    private static void click(int id) {
        AppHost.current().findViewById(id).performClick();
        AppHost.settle();
    }

    private static void back() {
        AppHost.current().onBackPressed();
        AppHost.settle();
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndShowsTheTabLoggedOut() throws Exception {
        AppHost.startOn(MainTab.PROFILE, null);
        // Logs in through the mail form so that there is a session token for the logout to end.
        click(R.id.mailLoginBtn);
        AppHost.submitWebForm("mail_address=ken%40example.com&password=secret99");
        // The token is read before logout so that the server can still be asked about it
        // afterwards.
        String token = AppPreferences.loadToken();
        click(R.id.settingMenu);

        // The alert that this opens is confirmed through its positive button, and the settle call
        // lets the logout complete.
        click(R.id.logoutMenu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        assertFalse(MainApplication.isLoggedIn());
        assertFalse(AppHost.texts().contains("ログアウト"));
        // Calls the auto-login endpoint with the old token in the Rooms-Api-Token header; the
        // reply body must contain 5001.
        HttpURLConnection autoLogin = (HttpURLConnection) new URL(ApiEndpoints.apiBaseUrl + "/receptions/autologin").openConnection();
        autoLogin.setRequestProperty("Rooms-Api-Token", token);
        try (InputStream in = autoLogin.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("5001"));
        }
        // Two backs leave the settings screens, after which the tab must offer mail login again.
        back();
        back();
        assertTrue(AppHost.texts().contains("メールアドレスでログイン"));
    }

    @Test
    public void settingsAndProfileMenusOpenTheirPagesAndApps() {
        AppHost.startOn(MainTab.PROFILE, null);
        assertEquals(ApiEndpoints.webBaseUrl + "/manual/", openedPage(R.id.manualMenu));
        // Each social icon opens an outside app, recorded in order in AppHost.outsideIntents.
        for (int id : new int[]{R.id.facebookIcon, R.id.twitterIcon, R.id.lineIcon, R.id.instagramIcon, R.id.pinterestIcon}) {
            click(id);
        }
        click(R.id.settingMenu);
        click(R.id.recommendMenu);
        click(R.id.requestMenu);

        // Collects the data strings in send order: the five social links, then the recommend
        // menu's bare mailto, then the request mail.
        List<String> opened = new ArrayList<>();
        for (Intent intent : AppHost.outsideIntents) {
            opened.add(intent.getDataString());
        }
        assertEquals(List.of("https://www.facebook.com/sample.room", "https://twitter.com/sample_tweets", "https://lin.ee/sampleId",
                "https://www.instagram.com/sample_photos", "https://www.pinterest.jp/sample_room/", "mailto:", "mailto:info@nestly.example"), opened);
        // Index 6 is the request mail, whose subject must end with the app version in parentheses.
        assertTrue(AppHost.outsideIntents.get(6).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(", v1.0.0)"));
        assertEquals("https://lp.nestly.example/202305001", openedPage(R.id.termsMenu));
        assertEquals(ApiEndpoints.journalPagePath(), openedPage(R.id.aboutMenu));
        assertTrue(AppHost.texts().contains("1.0.0"));
    }

    /** Taps the menu, reads the page WebActivity loads, then closes it with its back button. */
    private static String openedPage(int id) {
        click(id);
        assertTrue(AppHost.current() instanceof WebActivity);
        // Reads the URL through the Robolectric shadow of the WebView before the back button
        // closes the page.
        String url = shadowOf((WebView) AppHost.current().findViewById(R.id.webview)).getLastLoadedUrl();
        click(R.id.toolbar_back);
        // Back must return to ProfileActivity so the next menu id is found there.
        assertTrue(AppHost.current() instanceof ProfileActivity);
        return url;
    }

    @Test
    public void notificationSwitchesAreSavedForTheDeviceAndTheUpdateNoticeLocally() {
        AppHost.startOn(MainTab.PROFILE, null);
        click(R.id.settingMenu);
        click(R.id.notificationMenu);
        // Only the flip is asserted, so the current state is read first.
        boolean message = switchFor("メッセージ").isChecked();

        switchFor("メッセージ").performClick();
        AppHost.settle();
        // Leaving and reopening the screen shows the switch as reloaded from saved state rather
        // than the same widget.
        back();
        click(R.id.notificationMenu);

        assertEquals(!message, switchFor("メッセージ").isChecked());
        // While notifications are allowed, the prompt to open the OS settings stays hidden.
        assertEquals(View.GONE, AppHost.current().findViewById(R.id.os_setting_container).getVisibility());
        back();

        // With notifications off in the shadow NotificationManager, the reopened screen hides the
        // push rows and its settings button sends the app notification settings action.
        shadowOf((NotificationManager) AppHost.current().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        click(R.id.notificationMenu);
        assertFalse(AppHost.texts().contains("プッシュ通知"));
        click(R.id.os_setting_btn);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, AppHost.outsideIntents.get(0).getAction());
        back();

        click(R.id.updateNotificationMenu);
        // This switch writes straight to AppPreferences, so the flip shows without leaving the
        // screen.
        boolean update = AppPreferences.shouldShowUpdateNotification();
        click(R.id.notificationSwitch);
        assertEquals(!update, AppPreferences.shouldShowUpdateNotification());
    }

    /** The switch of the notification row with the given name. */
    private static CompoundButton switchFor(String name) {
        return find(AppHost.current().getWindow().getDecorView(), name);
    }

    /**
     * Searches the view tree depth first. A notificationName TextView whose text equals the name
     * yields the notificationSwitch of its parent row, and null means no row matched. For a view
     * that is not a ViewGroup the loop condition fails at once.
     */
    private static CompoundButton find(View view, String name) {
        if (view.getId() == R.id.notificationName && name.contentEquals(((TextView) view).getText())) {
            return ((View) view.getParent()).findViewById(R.id.notificationSwitch);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CompoundButton found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
