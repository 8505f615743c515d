/*
 * Robolectric tests of the search conditions screen and the Search data it edits. A helper reads
 * the room count printed on the search button, which each condition change refreshes. The tests
 * set a fee range and layouts through dialogs and then clear the fee, open a saved search from
 * another region after confirming the region switch, reopen and delete a history entry, and check
 * that edit mode blocks searching. Two last tests check that changes made to a cloned Search leave
 * the original untouched.
 */
package jp.garlarel.fragment;

import static jp.garlarel.fragment.SearchTabs.accept;
import static jp.garlarel.fragment.SearchTabs.click;
import static jp.garlarel.fragment.SearchTabs.shown;
import static jp.garlarel.fragment.SearchTabs.text;
import static jp.garlarel.fragment.SearchTabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.data.Search;
import jp.garlarel.dialog.CheckListDialog;
import jp.garlarel.dialog.FeeRangeDialog;
import jp.garlarel.fragment2.LayoutSearchDialog;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SearchConditionFragmentTest {

    private static String count(Activity activity) {
        // The count sits in a text view inside the search button, not in the button's own label.
        return text(activity.findViewById(R.id.searchBtn), R.id.countView);
    }

    @Test
    public void conditionsRefreshTheCountAndTheButtonOpensTheList() {
        Activity activity = SearchTabs.open();
        // With no conditions set, the button counts 8 rooms.
        assertEquals("8件のお部屋を表示", count(activity));

        click(activity.findViewById(R.id.rent_fee_btn));
        // Accepting the fee dialog as it opens applies its preset range and narrows the count to
        // 3.
        accept(shown(FeeRangeDialog.class));
        assertEquals("6万円〜10万円", text(activity, R.id.rent_fee_text));
        assertEquals("3件のお部屋を表示", count(activity));

        click(activity.findViewById(R.id.layout_btn));
        CheckListDialog layouts = shown(CheckListDialog.class);
        ((CheckBox) view(layouts, R.id.checkbox1)).setChecked(true);
        accept(layouts);
        assertEquals("1R,1K,1DK,1LDK", text(activity, R.id.layout_text));
        assertEquals("2件のお部屋を表示", count(activity));

        click(activity.findViewById(R.id.layout_btn));
        // Reopening layouts now shows the layout dialog, whose own count of 2 must match the
        // button before it is confirmed.
        assertEquals("2部屋", text(shown(LayoutSearchDialog.class).getView(), R.id.countView));
        click(view(shown(LayoutSearchDialog.class), R.id.confirmText));

        // Clearing the fee restores the plain fee label while the layouts stay, so the count goes
        // from 2 up to 5, not back to 8.
        click(activity.findViewById(R.id.rent_fee_clear));
        assertEquals("賃料", text(activity, R.id.rent_fee_text));
        assertEquals("5件のお部屋を表示", count(activity));

        click(activity.findViewById(R.id.searchBtn));
        assertNotNull(shown(SearchResultFragment2.class));
        assertTrue(AppHost.texts().contains("5 部屋"));
    }

    @Test
    public void savedSearchOfAnotherRegionAsksToSwitchAndOpens() throws Exception {
        // ken has no saved search on the v2 list at first: the legacy list fills it and is uploaded.
        AppHost.login("ken@example.com", "secret99", false);
        Activity activity = SearchTabs.open();
        ListView saved = activity.findViewById(R.id.list_search_save);
        // The first saved row is a search for another region than the one the app is set to.
        assertEquals("中央区/1LDK", text(saved.getChildAt(0), R.id.word));

        click(saved.getChildAt(0).findViewById(R.id.click_area));
        assertTrue(AppHost.texts().contains("設定している地域と違う地域の検索条件です。\nアプリの地域設定を「大阪府・関西」に変更して検索しますか？"));
        accept(shown(jp.garlarel.dialog.AlertDialogFragment.class));

        // Accepting the switch saves area code 03 and then runs the saved search, which finds one
        // room.
        assertEquals("03", AppPreferences.loadLargeAreaCode());
        assertNotNull(shown(SearchResultFragment2.class));
        assertTrue(AppHost.texts().contains("1 部屋"));
    }

    @Test
    public void historyReopensASearchAndIsDeleted() {
        Activity activity = SearchTabs.open();
        // One search with the preset fee range is run and then left, so it becomes the newest
        // history entry.
        click(activity.findViewById(R.id.rent_fee_btn));
        accept(shown(FeeRangeDialog.class));
        click(activity.findViewById(R.id.searchBtn));
        AppHost.current().onBackPressed();
        AppHost.settle();

        // The activity is looked up again after going back instead of reusing the earlier
        // reference.
        activity = AppHost.current();
        ListView history = activity.findViewById(R.id.list_search_history);
        assertEquals("6万円〜10万円", text(history.getChildAt(0), R.id.word));
        click(history.getChildAt(0).findViewById(R.id.click_area));
        assertTrue(AppHost.texts().contains("3 部屋"));
        AppHost.current().onBackPressed();
        AppHost.settle();

        activity = AppHost.current();
        click(activity.findViewById(R.id.edit_search_history));
        history = activity.findViewById(R.id.list_search_history);
        // In edit mode each history row has a delete control, and the confirm dialog must be
        // accepted before the entry is removed.
        click(history.getChildAt(0).findViewById(R.id.click_area_delete));
        accept(shown(jp.garlarel.dialog.AlertDialogFragment.class));
        assertEquals(0, AppPreferences.loadSearchHistories().getSearchHistories().size());
        assertTrue(AppHost.texts().contains("検索履歴はありません"));
    }

    @Test
    public void savedRowInEditModeDoesNotSearch() throws Exception {
        AppHost.login("ken@example.com", "secret99", false);
        Activity activity = SearchTabs.open();
        click(activity.findViewById(R.id.edit_search_save));
        ListView saved = activity.findViewById(R.id.list_search_save);
        // In edit mode the row's tap area must neither open results nor raise the region dialog.
        click(saved.getChildAt(0).findViewById(R.id.click_area));

        assertTrue(shown(SearchResultFragment2.class) == null);
        assertTrue(shown(jp.garlarel.dialog.AlertDialogFragment.class) == null);
    }

    @Test
    public void layoutsTickedOnACopyLeaveTheSearch() {
        Search search = new Search();
        // The clone must copy its layouts, so adding 2K to the copy leaves the original unchanged.
        Search copy = search.clone();
        copy.getLayouts().add("2K");

        assertFalse(search.getLayouts().is_choose("2K"));
    }

    @Test
    public void buildingTypesChosenOnACopyLeaveTheSearch() {
        Search search = new Search();
        Search copy = search.clone();
        // Likewise the building type object must be copied, so the original's query stays empty.
        copy.getBuild_type().setMansion(true);

        assertEquals("", search.getBuild_type().getQuery());
    }
}
