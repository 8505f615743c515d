/*
 * Exercises the home page of the TOP tab through AppHost. Most tests start as a returning user,
 * read the visible texts and tap banners, categories, section links and titles. They then check
 * which fragment fills content_frame or which URL the current WebView last loaded. A section is
 * found as the child of contents_area at a TopPage.SORT ordinal, which assumes one child per sort
 * in enum order. The last test binds a RentAdapter directly to check how a card is reused.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.adapter.RentAdapter;
import jp.garlarel.adapter.RentItemHolder;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.TopPage;
import jp.garlarel.widjet.ScrollDetectorView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TopPageTest {

    /** The tab's screen: the fragment in its content frame. */
    static Fragment shown() {
        // Casting assumes the current activity is a FragmentActivity, and the result is null when
        // nothing is attached to the frame.
        return ((FragmentActivity) AppHost.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void topPageShowsEverySectionThenTheSearchPopupAfterScrolling() {
        AppHost.returningUser();
        Activity activity = AppHost.start(null);

        assertTrue(shown() instanceof TopPageFragment);
        List<String> texts = AppHost.texts();
        // Texts must match exactly, including the trailing newline of 一人暮らし, and the whole list is
        // the failure message so a miss shows what was there.
        assertTrue(texts.toString(), texts.containsAll(List.of("新着ピックアップ", "カテゴリーから探す", "一人暮らし\n", "TOMOS",
                "リノベーション", "デザイナーズ", "打ちっぱなし", "インスタ映え", "メゾネット", "人気ランキング", "管理費 8,000円",
                "ホテルパス", "コラム", "引っ越し前に確認したい10のこと")));
        ViewGroup sections = activity.findViewById(R.id.contents_area);
        // The ROOF_BALCONY section is built without a contents_title view.
        assertNull(sections.getChildAt(TopPage.SORT.ROOF_BALCONY.ordinal()).findViewById(R.id.contents_title));

        ViewPager banners = activity.findViewById(R.id.banner_pager);
        // There are four banner pages, and moving to index 2 marks the third counter, counter3,
        // with the bg_on_counter background.
        assertEquals(4, banners.getAdapter().getCount());
        banners.setCurrentItem(2, true);
        assertEquals(R.drawable.bg_on_counter, shadowOf(activity.findViewById(R.id.counter3).getBackground()).getCreatedFromResId());

        ScrollDetectorView scroll = activity.findViewById(R.id.scroll_area);
        // Scrolling by the full height of the child reaches the bottom, which must swap the frame
        // to SearchPopupFragment and record that the popup was shown.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppHost.settle();
        assertTrue(shown() instanceof SearchPopupFragment);
        assertTrue(AppPreferences.hasShownSearchPopup());
    }

    @Test
    public void loggedInShowsRecommendationsAndRoomsRelatedToTheHistory() {
        AppHost.returningUser();
        AppHost.login("mari@example.com", "pass1234", false);
        Activity activity = AppHost.start(null);

        List<String> texts = AppHost.texts();
        assertTrue(texts.contains("あなたへのおすすめ"));
        assertFalse(texts.contains("ログインすると、あなたへのおすすめのお部屋が表示されます。"));
        assertTrue(texts.contains("チェックしたお部屋に\n関連のあるお部屋"));
        ViewGroup sections = activity.findViewById(R.id.contents_area);
        // Both sections that exist only when logged in must hold at least one room card.
        for (TopPage.SORT sort : List.of(TopPage.SORT.RECOMMEND, TopPage.SORT.RELATED_ROOMS)) {
            RecyclerView rents = sections.getChildAt(sort.ordinal()).findViewById(R.id.recycler_view);
            assertTrue(sort.name(), rents.getAdapter().getItemCount() > 0);
        }
        assertFalse(AppPreferences.loadFav().getIds().isEmpty());

        // The link of the recommend section must open a result list that does not report zero
        // rooms.
        sections.getChildAt(TopPage.SORT.RECOMMEND.ordinal()).findViewById(R.id.more_area).performClick();
        AppHost.settle();
        assertTrue(shown() instanceof SearchResultFragment2);
        assertFalse(AppHost.texts().contains("0 部屋"));
    }

    @Test
    public void loggedOutRecommendationsAskToLogIn() {
        AppHost.returningUser();
        AppHost.start(null);

        // Logged out, the recommend section offers a login link that leads to the account
        // selection page.
        AppHost.tap("ログイン");

        assertTrue(AppHost.current() instanceof WebActivity);
        assertEquals(ApiEndpoints.accountSelectUrl, loadedUrl());
    }

    @Test
    public void bannerCategoryAndSectionMoreOpenTheResultList() {
        AppHost.returningUser();
        Activity activity = AppHost.start(null);

        // Banners are tapped by their full two-line text.
        AppHost.tap("TOMOS\n暮らしを灯す部屋");
        assertTrue(shown() instanceof SearchResultFragment2);
        assertTrue(AppHost.texts().containsAll(List.of("1 部屋", "目黒川沿いのリノベーション2LDK")));
        AppHost.tap("TOMOSとは");
        assertEquals("https://lp.rental-service.example/", loadedUrl());
        // Finishing the WebActivity returns to the result list, and back then returns to the top
        // page.
        AppHost.current().finish();
        AppHost.settle();
        back();

        RecyclerView categories = activity.findViewById(R.id.categoryRecyclerView);
        // Taps the image of the first category card.
        categories.getChildAt(0).findViewById(R.id.categoryImageView).performClick();
        AppHost.settle();
        // The rows follow the likes, which other tests change on the shared stand-in.
        assertTrue(shown() instanceof SearchResultFragment2);
        assertTrue(AppHost.texts().contains("2 部屋"));
        back();

        ViewGroup sections = activity.findViewById(R.id.contents_area);
        // The NEW_PICKUP link opens the list with the 新着順 sort label shown.
        sections.getChildAt(TopPage.SORT.NEW_PICKUP.ordinal()).findViewById(R.id.more_area).performClick();
        AppHost.settle();
        assertTrue(shown() instanceof SearchResultFragment2);
        assertTrue(AppHost.texts().contains("新着順"));
        back();

        AppHost.tap("サブスくらしで探す");
        // This link leaves the app: the first outside intent must point to livingPassBaseUrl with
        // a utm_source query.
        assertTrue(AppHost.outsideIntents.get(0).getDataString().startsWith(ApiEndpoints.livingPassBaseUrl + "?utm_source=goodroom"));

        AppHost.tap("高円寺メゾネット A");
        assertTrue(shown() instanceof RentDetailFragment);
    }

    @Test
    public void columnsOpenInTheWebActivity() {
        AppHost.returningUser();
        Activity activity = AppHost.start(null);

        AppHost.tap("暮らしのコラム");
        // Both the column title and the link of the COLUMNS section open the journal index.
        assertEquals(ApiEndpoints.webBaseUrl + "/journal/", loadedUrl());
        AppHost.current().finish();
        AppHost.settle();

        ViewGroup sections = activity.findViewById(R.id.contents_area);
        sections.getChildAt(TopPage.SORT.COLUMNS.ordinal()).findViewById(R.id.more_area).performClick();
        AppHost.settle();
        assertEquals(ApiEndpoints.webBaseUrl + "/journal/", loadedUrl());
        AppHost.current().finish();
        AppHost.settle();

        AppHost.tap("大阪で住みたい街");
        assertEquals(ApiEndpoints.webBaseUrl + "/journal/?p=121", loadedUrl());
        assertTrue(AppHost.texts().contains("コラム"));

        AppHost.start("garlarel://journal?p=122");
        assertEquals(ApiEndpoints.webBaseUrl + "/journal/?p=122", loadedUrl());
    }

    private static void back() {
        AppHost.current().onBackPressed();
        AppHost.settle();
    }

    private static String loadedUrl() {
        // Throws when the current activity has no webview view.
        return shadowOf((WebView) AppHost.current().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aCardReboundToARoomWithoutPhotoShowsThePlaceholder() throws Exception {
        Activity activity = AppHost.startOn(MainTab.TOP, null);
        List<Rent> rooms = AppHost.twoRooms();
        rooms.get(1).setSp_image_path("");
        rooms.get(1).setList_image_path_1("");
        RentAdapter adapter = new RentAdapter(rooms, TopPage.SORT.NEW_PICKUP, null);
        RentItemHolder card = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertEquals(R.drawable.img_placeholder, shadowOf(card.image.getDrawable()).getCreatedFromResId());
    }
}
