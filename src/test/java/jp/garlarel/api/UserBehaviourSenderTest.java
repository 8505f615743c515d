/*
 * A user's actions on room 106 are checked against two records: the server's behaviour log and the
 * Firebase events. The user opens the room, adds it to favourites, removes it again and completes
 * an inquiry. The log entries added during the test are filtered to room 106 and compared in
 * order. Each entry must carry the local IP and the device UUID as session.
 */
package jp.garlarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.MainApplication;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class UserBehaviourSenderTest {

    @Test
    public void viewFavouritesAndInquiryAreLoggedWithTheIp() {
        AppHost.returningUser();
        List<String> events = FirebaseAnalytics.getInstance(MainApplication.getAppContext()).getLoggedEvents();
        // Clearing the recorded events leaves only the ones logged during this test for the
        // contains checks below.
        events.clear();
        // The log size is noted before acting, so the subList below reads only the entries this
        // test produced.
        int logged = AppTestRunner.server().behaviourLog().size();

        AppHost.start("garlarel://detail/01/106");
        AppHost.current().findViewById(R.id.favBtn).performClick();
        AppHost.settle();
        // The second click on the same button undoes the favourite, which is what yields
        // del_favorites after reg_favorites.
        AppHost.current().findViewById(R.id.favBtn).performClick();
        AppHost.settle();
        AppHost.click("問い合わせる");
        WebView page = AppHost.current().findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().onPageStarted(page, AppTestRunner.server().getBaseUrl() + "/tokyo/contact/complete/", null);
        AppHost.settle();

        List<String> types = new ArrayList<>();
        // Entries for other rooms can appear in the same span, so only rent_id 106 is collected.
        for (Map<String, String> entry : AppTestRunner.server().behaviourLog().subList(logged, AppTestRunner.server().behaviourLog().size())) {
            if (entry.get("rent_id").equals("106")) {
                types.add(entry.get("history_type_select"));
                assertEquals("127.0.0.1", entry.get("user_ip"));
                assertEquals(AppPreferences.loadOrCreateDeviceUuid(), entry.get("session_id"));
            }
        }
        // Order matters: the list must match exactly, including the "inquery" spelling the log
        // uses.
        assertEquals(List.of("detail", "reg_favorites", "del_favorites", "inquery"), types);
        assertTrue(events.contains("openScreen screenName=/detail/top/?rent_id=106&current_tab=top"));
        assertTrue(events.contains("favorite action=add category=favorite label=rent_id=106&current_tab=TOP&current_screen=rent_detail"));
        assertTrue(events.contains("contact_complete item_name=contact"));
    }
}
