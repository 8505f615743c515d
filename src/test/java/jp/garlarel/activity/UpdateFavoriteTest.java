package jp.garlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.data.Fav;
import jp.garlarel.fragment.MyroomFragment2;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class UpdateFavoriteTest {

    @Test
    public void detailHeartSavesOnTheServerShowsPopupAndBadge() {
        AppHost.login("fav-" + UUID.randomUUID() + "@example.com", "pw", true);
        AppHost.startOn(MainTab.TOP, "garlarel://detail/01/107");
        GoodroomActivity activity = (GoodroomActivity) AppHost.current();

        // performClick and then settle let the save request and its screen update finish before
        // the checks.
        activity.findViewById(R.id.menuBtnFav).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoritePopup).getVisibility());
        TextView badge = activity.findViewById(MainTab.MYROOM.tabId).findViewById(R.id.favCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Tapping the popup opens MyroomFragment2 in the same activity, listing the one room just
        // saved.
        AppHost.tap("お気に入りに追加しました");
        assertTrue(activity.getCurrentFragment() instanceof MyroomFragment2);
        assertTrue(AppHost.texts().contains("空室のお部屋1件"));
        assertTrue(AppHost.texts().contains("高円寺のメゾネット、アトリエにも"));
    }

    @Test
    public void thirtyFirstLocalFavouriteAsksForLoginAndLoginMergesThem() throws Exception {
        String mail = "fav-" + UUID.randomUUID() + "@example.com";
        String key = UUID.randomUUID().toString();
        // key is used as the access token for a login through the site. It is then exchanged at
        // sp_access for a rooms-api-token, so room 103 can be liked for this user directly on the
        // server.
        AppHost.submitLogin(key, mail, "pw", true);
        String base = System.getProperty("goodroom.api.host");
        HttpURLConnection like = (HttpURLConnection) new URL(base + "/users/0/like/new/103").openConnection();
        like.setRequestProperty("Rooms-Api-Token", new URL(base + "/account/sp_access/?token=" + key).openConnection().getHeaderField("rooms-api-token"));
        like.getInputStream().close();
        ArrayList<String> local = new ArrayList<>();
        // i runs 1 to 29, giving 29 ids from 901 to 9029; adding 102 makes 30 local favourites.
        for (int i = 1; i < 30; i++) {
            local.add("90" + i);
        }
        local.add("102");
        AppPreferences.saveFav(new Fav(local));

        // Room 106 would be the 31st favourite.
        AppHost.startOn(MainTab.TOP, "garlarel://detail/01/106");
        AppHost.current().findViewById(R.id.menuBtnFav).performClick();
        AppHost.settle();
        // The 31st add needs a login, so the heart opens the login page in WebActivity instead of
        // saving.
        assertTrue(AppHost.current() instanceof WebActivity);
        assertTrue(AppHost.texts().contains("31件以上お気に入りに登録するにはログインが必要です。"));

        WebView page = AppHost.current().findViewById(R.id.webview);
        // The page's access-token header is the token the site login binds to. Logging in there
        // with the same mail, and then the client catching the get_token URL, completes the login
        // inside the app.
        AppHost.submitLogin(shadowOf(page).getLastAdditionalHttpHeaders().get("access-token"), mail, "pw", false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "goodroom://android/login/get_token");
        AppHost.settle();
        AppHost.current().findViewById(MainTab.MYROOM.tabId).performClick();
        AppHost.settle();
        // The tab counts vacant rooms only, so the figure is 3 even though far more ids were
        // merged.
        assertTrue(AppHost.texts().contains("空室のお部屋3件"));
        assertTrue(AppHost.texts().contains("中野の2DK、楽器も相談できます"));
        assertTrue(AppHost.texts().contains("同じ建物のコンパクトな1K"));
    }
}
