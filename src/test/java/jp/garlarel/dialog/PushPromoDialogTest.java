/*
 * Checks the push prompt that follows a finished inquiry. Notifications are turned off through
 * Robolectric's NotificationManager shadow, and the user opens a room from a search list and taps
 * contact. The WebView is then told that the completion page started. Going back must land on
 * SearchActivity with the prompt showing, and its settings button must send the user to the system
 * notification settings for the app.
 */
package jp.garlarel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.SearchActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.data.LargeArea;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 46: after an inquiry's completion page, with notifications off, the push prompt. */
@RunWith(AppTestRunner.class)
public class PushPromoDialogTest {

    @Test
    public void inquiryCompletionLeadsToThePushPromptAndTheOsSettings() {
        // The onboarding mark and a saved default large area set up a user who goes straight to
        // the search list from the link.
        AppPreferences.markOnboardingVersion();
        AppPreferences.saveLargeArea(LargeArea.makeDefaultLargeArea());
        // Notifications must be off, or there is nothing to prompt for.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        AppHost.start("garlarel://search/estate_list?small_area_cd=101");
        AppHost.tap("光の入る角部屋、打ちっぱなしの1LDK");
        AppHost.current().findViewById(R.id.contactBtn).performClick();
        AppHost.settle();
        WebView view = AppHost.current().findViewById(R.id.webview);
        // The site's inquiry form ends on its completion page, which the WebView reports.
        shadowOf(view).getWebViewClient().onPageStarted(view, ApiEndpoints.webBaseUrl + "/tokyo/contact/complete/", null);

        // The prompt is checked on the screen behind the inquiry, reached by the toolbar back
        // button rather than on the completion page itself.
        AppHost.current().findViewById(R.id.toolbar_back).performClick();
        AppHost.settle();

        assertTrue(AppHost.current() instanceof SearchActivity);
        assertTrue(AppHost.texts().contains("プッシュ通知をオンにしませんか？"));
        // The prompt is a dialog, so its button is looked up through the latest shown dialog
        // rather than the current activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_setting).performClick();
        AppHost.settle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, AppHost.outsideIntents.get(0).getAction());
    }
}
