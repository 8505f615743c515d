/*
 * Robolectric tests of the area search dialog SearchStationFragment, which opens from the search
 * tabs' areaBtn. The first test ticks one municipality and follows its room count from the
 * dialog's confirm button to the activity's location text and search button. The second test
 * switches region through LargeAreaDialog, then leaves and returns before the new areas arrive,
 * and expects the new region's areas in place of the old ones. SearchTabs helpers find, click and
 * read views, and AppHost gives every visible text.
 */
package jp.garlarel.fragment2;

import static jp.garlarel.fragment.SearchTabs.click;
import static jp.garlarel.fragment.SearchTabs.shown;
import static jp.garlarel.fragment.SearchTabs.text;
import static jp.garlarel.fragment.SearchTabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.time.Duration;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.fragment.SearchTabs;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SearchStationFragmentTest {

    @Test
    public void checkingAMunicipalityNarrowsTheSearch() {
        Activity activity = SearchTabs.open();
        click(activity.findViewById(R.id.areaBtn));
        SearchStationFragment dialog = shown(SearchStationFragment.class);
        // Group rows read as name（count）, so this group holds 3 rooms across its municipalities.
        assertTrue(AppHost.texts().contains("新宿・中野・杉並（3）"));

        ExpandableListView areas = (ExpandableListView) view(dialog, R.id.expandableListView);
        // getChildAt counts the rows now on screen, so index 1 is the row just under the first
        // group's header, here 渋谷区 with 2 rooms.
        assertEquals("渋谷区（2）", text(areas.getChildAt(1), R.id.checkbox_child));
        click(areas.getChildAt(1).findViewById(R.id.checkbox_child));
        // Ticking that one municipality narrows the dialog's count to its own 2 rooms, out of the
        // group's 3.
        assertEquals("2部屋", text(view(dialog, R.id.confirmBtn), R.id.countView));

        // Confirming carries the choice to the activity: the location shows the bare name with no
        // count, and the search button shows the same 2 rooms.
        click(view(dialog, R.id.confirmText));
        assertEquals("渋谷区", text(activity, R.id.locationText));
        assertEquals("2件のお部屋を表示", text(activity.findViewById(R.id.searchBtn), R.id.countView));
    }

    @Test
    public void areasOfANewRegionCancelledWhileLoadingLoadOnReturn() {
        click(SearchTabs.open().findViewById(R.id.areaBtn));
        AppHost.click("地域を変更");
        // The user takes a moment to pick, so the area list hidden behind the picker is hidden first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 1 and id 1 pick the second region in the list, whose areas include 大阪市北部.
        ListView regions = (ListView) view(shown(LargeAreaDialog.class), R.id.largearea_list);
        regions.performItemClick(regions.getChildAt(1), 1, 1);
        // The user leaves the app before the new region's areas arrive.
        AppHost.leaveAndReturn();
        // The joined texts also serve as the failure message, so a failing run prints what was
        // actually on screen.
        String texts = AppHost.texts().toString();
        assertTrue(texts, texts.contains("大阪市北部") && !texts.contains("新宿・中野・杉並"));
    }
}
