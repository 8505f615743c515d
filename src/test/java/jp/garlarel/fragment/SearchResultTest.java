/*
 * Robolectric tests of the search result list opened through search deep links. Helpers get the
 * list, unwrap the result adapter from the header/footer wrapper, and scroll to the first row
 * matching a predicate. The tests cover photos, condition chips and looser suggestions, paging by
 * 100, keeping sort settings, the empty state, the five-search save limit, a load failure,
 * hyphenated keywords and chip wrapping.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.adapter.SearchResultAdapter;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.data.ListItem;
import jp.garlarel.data.Search;
import jp.garlarel.data.Searches;
import jp.garlarel.data.SearchSort;
import jp.garlarel.data.SearchTag;
import jp.garlarel.fragment2.StationSelectDialog;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SearchResultTest {
    /**
     * Query parameters are appended to this prefix to open a search result directly.
     */
    private static final String LINK = "garlarel://search/estate_list?";

    static ListView list() {
        return AppHost.current().findViewById(R.id.rents_list);
    }

    static SearchResultAdapter rows() {
        // The list wraps its adapter to add header and footer views, so the result adapter is
        // taken from inside that wrapper.
        return (SearchResultAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /** Scrolls the list to the first row holding such an item. */
    static void showRow(Predicate<Object> item) {
        for (int i = 0; i < list().getCount(); i++) {
            if (item.test(list().getItemAtPosition(i))) {
                list().setSelection(i);
                AppHost.settle();
                return;
            }
        }
        // No matching row fails the test instead of leaving the list where it was.
        throw new AssertionError("no such row");
    }

    @Test
    public void listShowsRowsWithPhotosThenChipsAndLooseResults() {
        AppHost.returningUser();
        // Two stations joined by a hyphen plus a layout and an autolock condition narrow the list
        // to one room, shown with four photos.
        AppHost.start(LINK + "stations=11001-21001&layout=1LDK&required_condition=has_autolock");

        assertTrue(TopPageTest.shown() instanceof SearchResultFragment2);
        assertTrue(AppHost.texts().containsAll(List.of("1 部屋", "光の入る角部屋、打ちっぱなしの1LDK")));
        ViewPager photos = list().getChildAt(0).findViewById(R.id.imagePager);
        assertEquals(4, photos.getAdapter().getCount());
        // The section footer shows the chips for the chosen conditions and then loosened
        // suggestions.
        showRow(item -> item == ListItem.SECTION_FOOTER);
        assertTrue(AppHost.texts().containsAll(List.of("ご希望の条件のお部屋は1件です", "1LDK", "オートロック",
                "他にもこんなお部屋がオススメです", "同じ建物のコンパクトな1K")));

        // Tapping the autolock chip drops that condition, so its chip disappears while the layout
        // chip stays.
        AppHost.tap("オートロック");
        showRow(item -> item == ListItem.SECTION_FOOTER);
        assertTrue(AppHost.texts().contains("1LDK"));
        assertFalse(AppHost.texts().contains("オートロック"));
        // The station chip opens the station dialog, which is confirmed without changes.
        AppHost.tap("駅:");
        assertTrue(AppHost.fragments().stream().anyMatch(f -> f instanceof StationSelectDialog));
        AppHost.tap("決定する");

        AppHost.tap("同じ建物のコンパクトな1K");
        assertTrue(TopPageTest.shown() instanceof RentDetailFragment);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextHundred() {
        // 120 copies of room 101 in area 98 give a first page of 100 rows with a loading footer;
        // reaching the end loads the last 20 and removes the footer.
        AppTestRunner.server().addRentCopies("101", "98", 120);
        AppHost.returningUser();
        AppHost.start(LINK + "large_area_cd=98");

        assertTrue(AppHost.texts().contains("120 部屋"));
        assertEquals(100, rows().getRentCount());
        assertEquals(1, list().getFooterViewsCount());

        list().setSelection(list().getCount() - 1);
        AppHost.settle();
        assertEquals(120, rows().getRentCount());
        assertEquals(0, list().getFooterViewsCount());
    }

    @Test
    public void sortFromTheSearchTabIsKeptWhileOtherListsSortOnlyThemselves() {
        AppHost.returningUser();
        AppHost.start(LINK + "rental_fee=-300000");

        // The sort is picked in two steps and then applied, and it is saved as the search tab's
        // sort.
        AppHost.tap("人気順");
        AppHost.tap("賃料が安い順");
        AppHost.tap("並べ替え");
        assertTrue(AppHost.texts().contains("賃料が安い順"));
        assertEquals(SearchSort.RENTAL_FEE_ASC, AppPreferences.loadSearchSort());
        List<Integer> fees = new ArrayList<>();
        // Rent rows are read until the first row that is not a Rent, and their comma-grouped fees
        // are parsed into integers.
        for (int i = 0; rows().getItem(i) instanceof Rent; i++) {
            fees.add(Integer.parseInt(((Rent) rows().getItem(i)).getRental_fee().replace(",", "")));
        }
        List<Integer> sorted = new ArrayList<>(fees);
        sorted.sort(null);
        // More than one fee is required, so an ordering check over one row cannot pass by default.
        assertTrue(fees.size() > 1);
        assertEquals(sorted, fees);

        // Starting on the top tab and sorting a feature list by highest rent must leave the saved
        // search sort at lowest rent first.
        AppPreferences.saveLastTab(MainTab.TOP);
        AppHost.start(null);
        AppHost.tap("TOMOS\n暮らしを灯す部屋");
        AppHost.tap("新着順");
        AppHost.tap("賃料が高い順");
        AppHost.tap("並べ替え");
        assertTrue(AppHost.texts().contains("賃料が高い順"));
        assertEquals(SearchSort.RENTAL_FEE_ASC, AppPreferences.loadSearchSort());
    }

    @Test
    public void emptyResultOffersToChangeConditionsAndTheListReloads() {
        AppHost.returningUser();
        // A rent limit of 10000 finds nothing, so the empty state offers a way to change
        // conditions.
        AppHost.start(LINK + "rental_fee=-10000");

        assertTrue(AppHost.texts().containsAll(List.of("0 部屋", "条件に合うお部屋が見つかりませんでした")));
        AppHost.tap("条件を変更する");
        assertTrue(TopPageTest.shown() instanceof SearchChangeFragment);
        AppHost.tap("クリア");
        String button = AppHost.texts().stream().filter(t -> t.endsWith("件のお部屋を表示")).findFirst().get();
        AppHost.tap(button);

        assertTrue(TopPageTest.shown() instanceof SearchResultFragment2);
        // The count button's text becomes the list's count label, for example "5件のお部屋を表示" becomes
        // "5 部屋".
        assertTrue(AppHost.texts().contains(button.replace("件のお部屋を表示", " 部屋")));
        assertFalse(AppHost.texts().contains("条件に合うお部屋が見つかりませんでした"));
    }

    @Test
    public void savingASixthSearchDropsTheOldest() {
        AppHost.returningUser();
        String[] conditions = {"stations=11001", "stations=12003", "layout=1LDK", "rental_fee=-100000", "required_condition=has_autolock"};
        for (String condition : conditions) {
            AppHost.start(LINK + condition);
            AppHost.tap("条件を保存");
            assertTrue(AppHost.texts().contains("検索条件を保存しますか？"));
            AppHost.tap("保存");
            assertEquals("保存しました", ShadowToast.getTextOfLatestToast());
            // After saving, the save button is no longer shown for that search.
            assertFalse(AppHost.texts().contains("条件を保存"));
        }
        AppPreferences.saveLastTab(MainTab.SEARCH);
        AppHost.start(null);
        List<Search> saved = AppPreferences.loadSearches().getSearches();
        assertEquals(5, saved.size());
        // The saved list puts the newest first, so index 4 holds the oldest of the five.
        int oldest = saved.get(4).getSearch_id();

        AppHost.start(LINK + "stations=22001");
        AppHost.tap("条件を保存");
        // At five saved searches a sixth asks to overwrite; saving then puts the new search first
        // and drops the oldest.
        assertTrue(AppHost.texts().contains("保存できる検索条件は5件までです。上書きしてもよろしいですか？"));
        AppHost.tap("保存");

        AppHost.start(null);
        saved = AppPreferences.loadSearches().getSearches();
        assertEquals(5, saved.size());
        assertTrue(saved.get(0).toSearchSavedResult().getSearch_parameter().contains("stations=22001"));
        for (Search search : saved) {
            assertTrue(search.getSearch_id() != oldest);
        }
    }

    @Test
    public void singleLifeListWhoseFlagsFailShowsTheFailure() {
        AppHost.returningUser();
        AppHost.start(LINK + "strongly_desired_condition=is_single_life&large_area_cd=98");

        assertTrue(AppHost.texts().contains("読み込みに失敗しました"));
    }

    @Test
    public void savingAfterTheFullListWasEmptiedElsewhereAsksPlainly() {
        AppHost.returningUser();
        // Five searches fill the saved list before the saved list is emptied while a detail is
        // open.
        for (String condition : new String[] {"stations=11001", "stations=12003", "layout=1LDK", "rental_fee=-100000", "required_condition=has_autolock"}) {
            AppHost.start(LINK + condition);
            AppHost.tap("条件を保存");
            AppHost.tap("保存");
        }
        AppHost.start(LINK + "stations=22001");
        AppHost.tap("門前仲町の家具付きロフト");
        assertTrue(TopPageTest.shown() instanceof RentDetailFragment);
        AppPreferences.saveSearches(new Searches());
        AppHost.current().onBackPressed();
        AppHost.settle();

        AppHost.tap("条件を保存");
        // Back on the list, saving asks the plain question rather than the overwrite one, so the
        // count is taken from storage at that moment.
        assertTrue(AppHost.texts().contains("検索条件を保存しますか？"));
    }

    @Test
    public void aKeywordWithAHyphenIsKeptWhole() {
        AppHost.returningUser();
        // The percent-encoded keyword must reach the Search intact, hyphen included, rather than
        // being split at the hyphen.
        AppHost.start(LINK + "q=1LDK-%E8%A7%92%E9%83%A8%E5%B1%8B");

        assertEquals("1LDK-角部屋", ((GoodroomActivity) AppHost.current()).getSearch().getQ());
    }

    @Test
    public void chipsWrappedAtANarrowWidthReturnToOneRowWhenTheWidthGrows() {
        AppHost.returningUser();
        AppHost.start(LINK + "stations=11001-21001&layout=1LDK&required_condition=has_autolock");
        // Scrolling to the chip row lays it out, and the loop then finds the first visible row
        // holding the chip container.
        showRow(item -> item instanceof SearchTag[]);
        View chips = null;
        for (int i = 0; chips == null; i++) {
            chips = list().getChildAt(i).findViewById(R.id.tagContainer);
        }
        int width = chips.getWidth();

        // Measuring at 60px forces the chips onto several rows; the height spec of 0 is
        // UNSPECIFIED with size 0.
        chips.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), 0);
        // Measuring again at the old width and laying out must put the first two chips back on one
        // row, the second to the right of the first.
        chips.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        chips.layout(0, 0, width, chips.getMeasuredHeight());
        View first = ((ViewGroup) chips).getChildAt(0);
        View second = ((ViewGroup) chips).getChildAt(1);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
    }
}
