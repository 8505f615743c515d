/*
 * Changes the region from two places and checks that the choice is saved and shown. A returning
 * user starts on the profile tab and opens the area list, where Tokyo is marked. Choosing the
 * Osaka region saves code "03" and returns to the profile. On the search tab, the station list
 * shows Osaka lines; changing the area from its dialog back to Tokyo saves "01" and the Tokyo
 * lines appear.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.fragment2.LargeAreaDialog;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LargeAreaFragmentTest {

    @Test
    public void regionChangesFromTheProfileAndFromTheStationDialog() {
        AppHost.returningUser();
        // Saving PROFILE as the last tab makes the app start on the profile screen, where the area
        // menu lives.
        AppPreferences.saveLastTab(MainTab.PROFILE);
        AppHost.start(null);

        AppHost.current().findViewById(R.id.areaMenu).performClick();
        AppHost.settle();
        assertTrue(AppHost.fragments().get(0) instanceof LargeAreaFragment);
        // findViewById returns the first name label in the list, and its parent is that whole row.
        // That row must be the region selected at the start.
        View tokyoRow = (View) AppHost.current().findViewById(R.id.largearea_list).findViewById(R.id.large_area_name_text).getParent();
        assertEquals(View.VISIBLE, tokyoRow.findViewById(R.id.is_selected_area).getVisibility());
        AppHost.click("大阪府・関西");

        assertEquals("03", AppPreferences.loadLargeArea().getLarge_area_cd());
        assertTrue(AppHost.fragments().get(0) instanceof ProfileFragment);
        assertTrue(AppHost.texts().contains("大阪府・関西"));

        AppHost.click("探す");
        AppHost.current().findViewById(R.id.stationBtn).performClick();
        AppHost.settle();
        assertTrue(AppHost.texts().contains("御堂筋線（4）"));
        AppHost.click("地域を変更");
        assertTrue(AppHost.fragments().get(AppHost.fragments().size() - 1) instanceof LargeAreaDialog);
        // A second passes while the user reads the list (the station list hides behind it after 100 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.click("東京都・首都圏");

        assertEquals("01", AppPreferences.loadLargeArea().getLarge_area_cd());
        // The shown texts are the failure message, so a list that did not refresh shows what it
        // held.
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("JR山手線（5）"));
    }
}
