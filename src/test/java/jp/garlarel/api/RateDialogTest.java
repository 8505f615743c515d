/*
 * A returning user's rating prompt is checked across one app session: it shows at start, and once
 * dismissed it stays hidden on the search tab. Reaching the inquiry completion page brings it
 * back. After the user chooses to rate, the next completion no longer shows it.
 */
package jp.garlarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.SearchActivity;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RateDialogTest {

    @Test
    public void rateDialogShowsOnTabStartAndOnCompletionUntilAnswered() {
        AppHost.returningUser();
        AppHost.start(null);
        assertTrue(AppHost.texts().contains("いつもご利用ありがとうございます。よろしければアプリの評価をお願いします。"));

        // "あとで" is the dismiss choice, so the rating text must be gone right after it.
        AppHost.click("あとで");
        assertFalse(AppHost.texts().contains("アプリを評価する"));
        AppHost.click("探す");
        assertTrue(AppHost.current() instanceof SearchActivity);
        assertFalse(AppHost.texts().contains("アプリを評価する"));

        AppHost.start("garlarel://detail/01/107");
        AppHost.click("問い合わせる");
        WebView page = AppHost.current().findViewById(R.id.webview);
        String complete = AppTestRunner.server().getBaseUrl() + "/tokyo/contact/complete/";
        // No page really loads in the test WebView, so the app's own WebViewClient is handed the
        // completion URL directly; settling then runs whatever that callback posted.
        shadowOf(page).getWebViewClient().onPageStarted(page, complete, null);
        AppHost.settle();
        assertTrue(AppHost.texts().contains("アプリを評価する"));

        AppHost.click("評価する");
        // Choosing to rate leaves the app, so the check is on the first recorded outside intent,
        // whose data is the store listing for this package.
        assertEquals("https://play.google.com/store/apps/details?id=jp.garlarel.goodroom_android", AppHost.outsideIntents.get(0).getDataString());
        // A second completion after the user has rated must not bring the prompt back.
        shadowOf(page).getWebViewClient().onPageStarted(page, complete, null);
        AppHost.settle();
        assertFalse(AppHost.texts().contains("アプリを評価する"));
    }
}
