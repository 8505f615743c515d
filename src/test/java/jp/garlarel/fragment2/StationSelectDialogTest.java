/*
 * Robolectric tests of StationSelectDialog, which opens from the search tabs' stationBtn and lists
 * railway lines as groups with their stations as children. The tests check three things. Ticking a
 * line's checkbox selects all of its stations, and the counts and the chosen station names reach
 * the activity. A line whose stations were never expanded can still be ticked. Leaving the app
 * while the lines are loading still shows them on return. The SearchTabs helpers and AppHost drive
 * the views and read the visible text.
 */
package jp.garlarel.fragment2;

import static jp.garlarel.fragment.SearchTabs.click;
import static jp.garlarel.fragment.SearchTabs.shown;
import static jp.garlarel.fragment.SearchTabs.text;
import static jp.garlarel.fragment.SearchTabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.fragment.SearchTabs;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StationSelectDialogTest {

    @Test
    public void checkingALineSelectsItsStations() {
        Activity activity = SearchTabs.open();
        click(activity.findViewById(R.id.stationBtn));
        StationSelectDialog dialog = shown(StationSelectDialog.class);
        assertTrue(AppHost.texts().contains("JR山手線（5）"));

        ExpandableListView lines = (ExpandableListView) view(dialog, R.id.expandableListView);
        // Tapping the line's name, not its checkbox, expands the line so that its stations such as
        // 恵比寿（1） are listed.
        click(lines.getChildAt(1).findViewById(R.id.text_parent));
        assertTrue(AppHost.texts().contains("恵比寿（1）"));
        // Ticking the line's own checkbox selects the whole line, so the count becomes the line's
        // 5 rooms, not any single station's.
        click(lines.getChildAt(1).findViewById(R.id.checkbox_parent));
        assertEquals("5部屋", text(view(dialog, R.id.confirmBtn), R.id.countView));

        click(view(dialog, R.id.confirmText));
        // The location text joins several station names; the test checks only that two of them are
        // present, not their order or separator.
        String stations = text(activity, R.id.locationText);
        assertTrue(stations, stations.contains("恵比寿") && stations.contains("池袋"));
        assertEquals("5件のお部屋を表示", text(activity.findViewById(R.id.searchBtn), R.id.countView));
    }

    @Test
    public void checkingALineNotYetOpenedSelectsItsStations() {
        click(SearchTabs.open().findViewById(R.id.stationBtn));
        StationSelectDialog dialog = shown(StationSelectDialog.class);
        ExpandableListView lines = (ExpandableListView) view(dialog, R.id.expandableListView);
        // Row 2 is ticked without being expanded first, so its stations have not been listed
        // before the tick.
        click(lines.getChildAt(2).findViewById(R.id.checkbox_parent));
        assertTrue(((CheckBox) lines.getChildAt(2).findViewById(R.id.checkbox_parent)).isChecked());
        // The checkbox stays ticked and the count becomes that line's 3 rooms, so selecting the
        // line does not depend on its stations having been shown.
        assertEquals("3部屋", text(view(dialog, R.id.confirmBtn), R.id.countView));
    }

    @Test
    public void linesCancelledWhileLoadingLoadOnReturn() {
        Activity activity = SearchTabs.open();
        // The test calls performClick and commits the dialog's fragment transaction directly
        // instead of using the click helper, so it can leave the app while the lines are still on
        // their way.
        activity.findViewById(R.id.stationBtn).performClick();
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        // The user leaves the app before the lines arrive.
        AppHost.leaveAndReturn();
        // After the return the line list must be shown, with JR山手線 and its 5 rooms.
        assertTrue(AppHost.texts().contains("JR山手線（5）"));
    }
}
