/*
 * Covers the my-room list: vacant, full and viewed rooms, sorting, opening a room or the same
 * building, local favourites when logged out, paging and row reuse. The helpers build a fresh
 * account's likes on the server through POST requests carrying the stored token. inOrder then
 * checks where texts appear on screen. A 3000dp tall screen lets the list lay out many rows at
 * once.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.activity.SearchActivity;
import jp.garlarel.adapter.MyRoomVacancyAdapter;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.data.Fav;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MyroomFragmentTest {
    static final String R101 = "光の入る角部屋、打ちっぱなしの1LDK", R103 = "目黒川沿いのリノベーション2LDK", R105 = "西新宿の高層階、夜景の1DK";

    /** Logs in as a new account that liked these rooms on the stand-in, the last one newest. */
    static void newAccountLiking(String... ids) throws IOException {
        // A random UUID in the address makes each call a new account with no likes left from other
        // tests.
        AppHost.login("myroom-" + UUID.randomUUID() + "@example.com", "pw", true);
        for (String id : ids) {
            // Likes are posted in argument order, so the last id passed is the newest like.
            post("/users/0/like/new/" + id);
        }
    }

    /** Logs in as a new account that liked n vacant copies of 101 (the copies SearchResultTest pages through). */
    static void newAccountLikingCopies(int n) throws IOException {
        // Adds 120 copies of room 101 under area 98; the account then likes only the first n that
        // the rents API returns.
        AppTestRunner.server().addRentCopies("101", "98", 120);
        // Called with no ids, it only logs in a new account that has no likes yet.
        newAccountLiking();
        try (InputStream in = new URL(System.getProperty("goodroom.api.host") + "/rents?large_area_cd=98&rent_count=" + n + "&start=0").openStream()) {
            for (JsonElement rent : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("rents")) {
                post("/users/0/like/new/" + rent.getAsJsonObject().get("id").getAsString());
            }
        }
    }

    static void post(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("goodroom.api.host") + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Rooms-Api-Token", AppPreferences.loadToken());
        // Reading the response sends the request, and HttpURLConnection throws an IOException here
        // if the server answers with an error status.
        c.getInputStream().close();
    }

    /**
     * Checks each pair of neighbours: the earlier text must be shown, and found before the later
     * one. With (a, b, c), it checks a before b and b before c. indexOf finds the first match, so
     * a text shown twice is judged by its first place.
     */
    static void inOrder(String... texts) {
        List<String> shown = AppHost.texts();
        for (int i = 1; i < texts.length; i++) {
            assertTrue(texts[i - 1] + " before " + texts[i], -1 < shown.indexOf(texts[i - 1]) && shown.indexOf(texts[i - 1]) < shown.indexOf(texts[i]));
        }
    }

    static Object current() {
        return ((GoodroomActivity) AppHost.current()).getCurrentFragment();
    }

    @Test
    public void listsVacantFullAndViewedSortsAndOpensRoomsAndSameBuilding() throws IOException {
        newAccountLiking("101", "103", "104", "108", "111", "112", "203", "105");
        // A view history for 106 puts a room in the viewed part of the list.
        post("/api/v2/view_histories?realestates_id=106");
        AppHost.startOn(MainTab.MYROOM, null);
        assertTrue(AppHost.texts().contains("空室のお部屋3件"));
        // In registration order the newest like, 105, comes first among the vacant rooms.
        inOrder(R105, R103, R101, "満室のお部屋5件", "本町駅直結のワンルーム", "満室になった1階の1K", "中野の2DK、楽器も相談できます");
        assertTrue(AppHost.texts().contains("満室のお部屋をすべて見る"));

        // Tapping the current sort label opens the choices, and "並べ替え" applies the chosen one.
        AppHost.tap("登録した順");
        AppHost.tap("賃料が安い順");
        AppHost.tap("並べ替え");
        assertTrue(AppHost.texts().contains("賃料が安い順"));
        // Cheapest first places 105, then 101, then 103.
        inOrder(R105, R101, R103);

        AppHost.tap(R101);
        assertTrue(current() instanceof RentDetailFragment);
        AppHost.current().onBackPressed();
        AppHost.settle();

        // "(2)" is the number of other rooms in the same building, and the link opens them as a
        // search result.
        AppHost.tap("同じ建物の別部屋(2)");
        assertTrue(current() instanceof SearchResultFragment2);
        assertTrue(AppHost.texts().contains("同じ建物のコンパクトな1K"));
    }

    @Test
    public void loggedOutLoadsLocalFavouritesAndEmptyStateLeadsToSearch() {
        // Logged out, the favourites come from local storage; room 104 is not vacant, so the
        // vacant count is 0 but its title still shows.
        AppPreferences.saveFav(new Fav(new ArrayList<>(Arrays.asList("104"))));
        AppHost.startOn(MainTab.MYROOM, null);
        assertTrue(AppHost.texts().contains("空室のお部屋0件"));
        assertTrue(AppHost.texts().contains("学芸大学の小さなワンルーム"));

        AppHost.tap("お部屋を探す");
        assertTrue(AppHost.current() instanceof SearchActivity);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfVacancies() throws IOException {
        newAccountLikingCopies(40);
        AppHost.startOn(MainTab.MYROOM, null);
        assertTrue(AppHost.texts().contains("空室のお部屋40件"));
        ListView list = AppHost.current().findViewById(R.id.listView);
        // Header and footer views are taken off the adapter count, so 30 is the number of room
        // rows on the first page of the 40.
        assertEquals(30, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Selecting the last row reaches the end of the list, which loads the remaining 10.
        list.setSelection(list.getCount() - 1);
        AppHost.settle();
        assertEquals(40, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aRowReboundToARoomWithoutTitleShowsNoTitle() throws Exception {
        AppHost.startOn(MainTab.MYROOM, null);
        List<Rent> rooms = AppHost.twoRooms();
        rooms.get(1).setTitle_by_gr("");
        MyRoomVacancyAdapter adapter = new MyRoomVacancyAdapter(null, AppHost.current(), new ArrayList<>(rooms));
        FrameLayout list = new FrameLayout(AppHost.current());
        // Row 0's view is passed back as the view to reuse for row 1. Row 1 has an empty title, so
        // the reused title must be cleared rather than kept.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.rentTitle)).getText().toString());
    }
}
