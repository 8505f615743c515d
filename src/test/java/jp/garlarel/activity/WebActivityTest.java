/*
 * Opens the manual page from the profile tab in WebActivity and checks what the page sends and how
 * its WebViewClient routes links. On load it checks the app headers and cookie. Site links open in
 * the app's own screens, and back returns to the page. tel, mailto and line links go to outside
 * apps, and contact pages hide the tab bar. The second test feeds an intent link that cannot be
 * parsed. Links are driven by calling the client's callbacks directly, followed by AppHost.settle.
 */
package jp.garlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.fragment.RentDetailFragment;
import jp.garlarel.fragment.TopPageFragment;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class WebActivityTest {

    @Test
    public void pagesCarryTheAppsHeadersAndHandTheirLinksOn() {
        // A returning user whose last tab is PROFILE starts there, where the manual entry is.
        AppHost.returningUser();
        AppPreferences.saveLastTab(MainTab.PROFILE);
        AppHost.start(null);
        AppHost.click("お部屋探しマニュアル");

        WebActivity web = (WebActivity) AppHost.current();
        WebView view = web.findViewById(R.id.webview);
        assertEquals(ApiEndpoints.manualUrl(), shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        // The load carries the app version and a 32-character access token as headers, and the
        // goodroom-app cookie is set for the www host.
        assertEquals("1.0.0", headers.get("goodroom-app-version"));
        assertEquals(32, headers.get("access-token").length());
        assertEquals("goodroom-app=2", CookieManager.getInstance().getCookie(ApiEndpoints.wwwHost));
        assertTrue(AppHost.texts().contains("お部屋探しマニュアル"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        String base = AppTestRunner.server().getBaseUrl();
        // true means the client handled the link itself. A site detail link opens
        // RentDetailFragment, and back returns to the same WebActivity instance.
        assertTrue(client.shouldOverrideUrlLoading(view, base + "/tokyo/detail/01/102"));
        AppHost.settle();
        assertTrue(AppHost.fragments().get(0) instanceof RentDetailFragment);
        AppHost.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
        assertSame(web, AppHost.current());
        client.shouldOverrideUrlLoading(view, base + "/tokyo/is_renovated?rental_fee=-200000");
        AppHost.settle();
        assertTrue(AppHost.texts().contains("1 部屋"));
        AppHost.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
        assertSame(web, AppHost.current());
        client.shouldOverrideUrlLoading(view, "goodroom://back/top/");
        AppHost.settle();
        assertTrue(AppHost.fragments().get(0) instanceof TopPageFragment);
        AppHost.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
        assertSame(web, AppHost.current());

        // Each non-web scheme becomes an outside intent: tel as ACTION_DIAL, mailto and line as
        // ACTION_VIEW, recorded in the order the links arrive.
        client.shouldOverrideUrlLoading(view, "tel:0312345678");
        client.shouldOverrideUrlLoading(view, "mailto:info@example.com");
        client.shouldOverrideUrlLoading(view, "line://msg/text/hello");
        AppHost.settle();
        List<String> opened = new ArrayList<>();
        for (Intent intent : AppHost.outsideIntents) {
            opened.add(intent.getAction() + " " + intent.getDataString());
        }
        assertEquals(List.of(Intent.ACTION_DIAL + " tel:0312345678", Intent.ACTION_VIEW + " mailto:info@example.com",
                Intent.ACTION_VIEW + " line://msg/text/hello"), opened);

        client.onPageStarted(view, base + "/tokyo/contact/input/?rent_id=101", null);
        // A contact input page hides the tab menu.
        assertEquals(View.GONE, web.findViewById(R.id.tab_menu).getVisibility());
        client.onPageStarted(view, base + "/tokyo/contact/complete/", null);
        // After the contact complete page, the toolbar back leaves WebActivity for the profile tab
        // it was opened from.
        web.findViewById(R.id.toolbar_back).performClick();
        AppHost.settle();
        assertTrue(AppHost.current() instanceof ProfileActivity);
    }

    @Test
    public void anIntentLinkThatDoesNotParseOpensNothing() {
        AppHost.returningUser();
        AppPreferences.saveLastTab(MainTab.PROFILE);
        AppHost.start(null);
        AppHost.click("お部屋探しマニュアル");

        WebView view = AppHost.current().findViewById(R.id.webview);
        // This intent link does not parse, so no outside intent is recorded and the call returns
        // without an error.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;X.mode=1;end");
        AppHost.settle();
        assertTrue(AppHost.outsideIntents.isEmpty());
    }
}
