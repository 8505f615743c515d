package jp.garlarel.fragment;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.activity.SearchActivity;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.data.Fav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MyroomFragmentTest {
    static final String R101 = "光の入る角部屋、打ちっぱなしの1LDK", R103 = "目黒川沿いのリノベーション2LDK", R105 = "西新宿の高層階、夜景の1DK";

    /** Logs in as a new account that liked these rooms on the stand-in, the last one newest. */
    static void newAccountLiking(String... ids) throws IOException {
        AppHost.login("myroom-" + UUID.randomUUID() + "@example.com", "pw", true);
        for (String id : ids) {
            post("/users/0/like/new/" + id);
        }
    }

    static void post(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("goodroom.api.host") + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Rooms-Api-Token", AppPreferences.loadToken());
        c.getInputStream().close();
    }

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
        post("/api/v2/view_histories?realestates_id=106");
        AppHost.startOn(MainTab.MYROOM, null);
        assertTrue(AppHost.texts().contains("空室のお部屋3件"));
        inOrder(R105, R103, R101, "満室のお部屋5件", "本町駅直結のワンルーム", "満室になった1階の1K", "中野の2DK、楽器も相談できます");
        assertTrue(AppHost.texts().contains("満室のお部屋をすべて見る"));

        AppHost.tap("登録した順");
        AppHost.tap("賃料が安い順");
        AppHost.tap("並べ替え");
        assertTrue(AppHost.texts().contains("賃料が安い順"));
        inOrder(R105, R101, R103);

        AppHost.tap(R101);
        assertTrue(current() instanceof RentDetailFragment);
        AppHost.current().onBackPressed();
        AppHost.settle();

        AppHost.tap("同じ建物の別部屋(2)");
        assertTrue(current() instanceof SearchResultFragment2);
        assertTrue(AppHost.texts().contains("同じ建物のコンパクトな1K"));
    }

    @Test
    public void loggedOutLoadsLocalFavouritesAndEmptyStateLeadsToSearch() {
        AppPreferences.saveFav(new Fav(new ArrayList<>(Arrays.asList("104"))));
        AppHost.startOn(MainTab.MYROOM, null);
        assertTrue(AppHost.texts().contains("空室のお部屋0件"));
        assertTrue(AppHost.texts().contains("学芸大学の小さなワンルーム"));

        AppHost.tap("お部屋を探す");
        assertTrue(AppHost.current() instanceof SearchActivity);
    }
}
