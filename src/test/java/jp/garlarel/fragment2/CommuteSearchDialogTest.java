/*
 * Drives the commute search dialog opened from the SEARCH tab. The tests enter a station, pick
 * from the suggestions, choose a time and a transfer count, add destinations and switch the
 * region. Each one checks the dialog rows, the live room count under confirmBtn and, after
 * confirming, the tab itself. Rows of listView are addressed by position: row 0 is the first
 * destination and row 2 holds the region.
 */
package jp.garlarel.fragment2;

import static jp.garlarel.fragment.SearchTabs.accept;
import static jp.garlarel.fragment.SearchTabs.click;
import static jp.garlarel.fragment.SearchTabs.shown;
import static jp.garlarel.fragment.SearchTabs.text;
import static jp.garlarel.fragment.SearchTabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.dialog.CommuteTimeDialog;
import jp.garlarel.dialog.TransferCountDialog;
import jp.garlarel.fragment.SearchTabs;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CommuteSearchDialogTest {

    @Test
    public void suggestedStationWithTimeAndTransfersNarrowsTheSearch() {
        Activity activity = SearchTabs.open();
        click(activity.findViewById(R.id.commuteBtn));
        CommuteSearchDialog dialog = shown(CommuteSearchDialog.class);
        ListView rows = (ListView) view(dialog, R.id.listView);
        EditText name = rows.getChildAt(0).findViewById(R.id.stationName);
        // A partial name followed by the search IME action opens StationSuggestFragment.
        name.setText("渋");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();

        ListView names = (ListView) view(shown(StationSuggestFragment.class), R.id.name_list);
        // Position 0 of the suggestions is the title row used in the last test, so the first
        // station sits at 1.
        assertEquals("渋谷", names.getItemAtPosition(1));
        names.performItemClick(names.getChildAt(1), 1, 1);
        AppHost.settle();
        assertEquals("渋谷", text(rows.getChildAt(0), R.id.stationName));

        click(rows.getChildAt(0).findViewById(R.id.commuteTimeBtn));
        // Picker values are indexes: time 0 shows as 10分以内, and transfer index 1 shows as 乗換0回, as
        // asserted below.
        shown(CommuteTimeDialog.class).getPicker1().setValue(0);
        accept(shown(CommuteTimeDialog.class));
        click(rows.getChildAt(0).findViewById(R.id.transferCountBtn));
        shown(TransferCountDialog.class).getPicker1().setValue(1);
        accept(shown(TransferCountDialog.class));
        assertEquals("10分以内", text(rows.getChildAt(0), R.id.commuteTimeBtn));
        assertEquals("乗換0回", text(rows.getChildAt(0), R.id.transferCountBtn));
        assertEquals("3部屋", text(view(dialog, R.id.confirmBtn), R.id.countView));

        // Confirming copies the summary into locationText and the count into the search button.
        click(view(dialog, R.id.confirmText));
        assertEquals("渋谷まで10分（乗換：0回）", text(activity, R.id.locationText));
        assertEquals("3件のお部屋を表示", text(activity.findViewById(R.id.searchBtn), R.id.countView));
    }

    @Test
    public void theAddButtonGoesAtThreeDestinations() {
        click(SearchTabs.open().findViewById(R.id.commuteBtn));
        // After two adds the add row must be gone.
        AppHost.tap("目的地を追加");
        AppHost.tap("目的地を追加");
        assertTrue(!AppHost.texts().contains("目的地を追加"));
    }

    @Test
    public void changingTheRegionStartsOverInTheNewRegion() {
        Activity activity = SearchTabs.open();
        click(activity.findViewById(R.id.commuteBtn));
        CommuteSearchDialog dialog = shown(CommuteSearchDialog.class);
        ListView rows = (ListView) view(dialog, R.id.listView);
        click(rows.getChildAt(2).findViewById(R.id.clickArea));

        ListView regions = (ListView) view(shown(LargeAreaDialog.class), R.id.largearea_list);
        // Picks the second region in the list.
        regions.performItemClick(regions.getChildAt(1), 1, 1);
        AppHost.settle();

        // The commute dialog refreshes when the region dialog closes.
        assertEquals("大阪府・関西", text(rows.getChildAt(2), R.id.clickSubTitle));
        assertEquals("5部屋", text(view(dialog, R.id.confirmBtn), R.id.countView));
        // The commute dialog itself stays open after the region changes.
        assertTrue(AppHost.fragments().contains(dialog));
    }

    @Test
    public void tappingTheSuggestionsTitleKeepsThemOpen() {
        click(SearchTabs.open().findViewById(R.id.commuteBtn));
        ListView rows = (ListView) view(shown(CommuteSearchDialog.class), R.id.listView);
        EditText name = rows.getChildAt(0).findViewById(R.id.stationName);
        name.setText("渋");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        StationSuggestFragment suggestions = shown(StationSuggestFragment.class);
        ListView names = (ListView) view(suggestions, R.id.name_list);
        View title = names.getChildAt(0);
        // A real down and up pair at the centre of the title goes through the list's own touch
        // handling rather than performItemClick.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            names.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, title.getWidth() / 2f, title.getHeight() / 2f, 0));
        }
        // Advancing the main looper by a second lets any delayed click or dismiss run before
        // checking that the suggestions remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
        assertTrue(AppHost.fragments().contains(suggestions));
    }
}
