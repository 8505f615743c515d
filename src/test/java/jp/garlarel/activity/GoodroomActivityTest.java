package jp.garlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.onesignal.OneSignal;

import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.MainApplication;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.fragment.MessageDetailFragment;
import jp.garlarel.fragment.MessageThreadListFragment;
import jp.garlarel.fragment.MyroomFragment;
import jp.garlarel.fragment.ProfileFragment;
import jp.garlarel.fragment.RentDetailFragment;
import jp.garlarel.fragment.SearchResultFragment2;
import jp.garlarel.fragment.TopPageFragment;
import jp.garlarel.goodroom_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class GoodroomActivityTest {

    @Test
    public void firstRunAsksForTheRegionAndShowsItsRooms() {
        // Only the onboarding version is marked, without a returning-user setup. The start
        // therefore skips onboarding but still asks for the region.
        AppPreferences.markOnboardingVersion();
        AppHost.start(null);
        assertTrue(AppHost.texts().containsAll(List.of("地域設定", "東京都・首都圏", "大阪府・関西")));

        AppHost.click("大阪府・関西");

        assertEquals("03", AppPreferences.loadLargeArea().getLarge_area_cd());
        assertEquals("03", OneSignal.getSentTags().get("large_area_cd"));
        assertTrue(AppHost.texts().contains("地域を大阪府・関西に設定しました。"));
        assertTrue(AppHost.texts().contains("梅田スカイコート 904"));
    }

    @Test
    public void tabsOpenTheirScreensTintTheActiveOneAndShowBadges() throws JSONException {
        AppHost.returningUser();
        AppHost.login("mari@example.com", "pass1234", false);
        int unread = new JSONObject(AppHost.get("/users/1001/latest_count", AppPreferences.loadToken())).getInt("latest_count");
        Activity top = AppHost.start(null);

        TextView badge = top.findViewById(R.id.tab_message).findViewById(R.id.unreadCount);
        assertEquals(unread > 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
        // The badge text is the raw count, and it is set even when the count is 0 and the badge is
        // hidden.
        assertEquals(String.valueOf(unread), badge.getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.tab_top).findViewById(R.id.newLabel).getVisibility());
        // On start Top is the active tab, so its label carries the active tint and Search carries
        // the inactive one.
        assertEquals(0xFF1B2A4A, ((TextView) top.findViewById(R.id.tabTopText)).getCurrentTextColor());
        assertEquals(0xFFDDDDDD, ((TextView) top.findViewById(R.id.tabSearchText)).getCurrentTextColor());

        AppHost.click("探す");

        assertTrue(AppHost.current() instanceof SearchActivity);
        assertEquals(0xFF1B2A4A, ((TextView) AppHost.current().findViewById(R.id.tabSearchText)).getCurrentTextColor());
        // Switching tabs stores SEARCH as the last tab, and a later start without a link reopens
        // that tab.
        assertEquals(MainTab.SEARCH, AppPreferences.loadLastTab());
    }

    @Test
    public void linksOpenTheirScreensInTheTabActivities() {
        AppHost.returningUser();
        AppHost.login("mari@example.com", "pass1234", false);
        Object[][] links = {
                {"garlarel://top", TopActivity.class, TopPageFragment.class},
                {"garlarel://profile", ProfileActivity.class, ProfileFragment.class},
                {"garlarel://mylist", MyroomActivity.class, MyroomFragment.class},
                {"garlarel://message?message_thread_id=502", MessageActivity.class, MessageDetailFragment.class},
                {"garlarel://back/preview_list/", MessageActivity.class, MessageThreadListFragment.class},
                {"garlarel://search/estate_list?large_area_cd=01", SearchActivity.class, SearchResultFragment2.class},
                {"garlarel://osaka/detail/03/201", TopActivity.class, RentDetailFragment.class},
                {AppTestRunner.server().getBaseUrl() + "/detail/01/102", TopActivity.class, RentDetailFragment.class},
        };
        for (Object[] link : links) {
            // Each row starts the app afresh. The link is passed as the assertion message so that
            // a failing row names itself.
            assertEquals(link[0].toString(), link[1], AppHost.start(link[0].toString()).getClass());
            assertEquals(link[0].toString(), link[2], shown().getClass());
        }
        assertTrue(AppHost.texts().contains("同じ建物のコンパクトな1K"));

        AppHost.start("garlarel://journal?p=121");
        assertTrue(AppHost.current() instanceof WebActivity);
        assertEquals(AppTestRunner.server().getBaseUrl() + "/journal/?p=121", shadowOf((android.webkit.WebView) AppHost.current().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void offlineRequestIsSentAgainByRetryOnceOnline() {
        AppHost.returningUser();
        ConnectivityManager connectivity = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must report itself offline before it sends any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AppHost.start("garlarel://detail/01/105");
        assertTrue(AppHost.texts().contains("ネットワークがオフラインです。接続状況を確認してください。"));
        // Retrying while still offline shows the same notice again instead of loading the room.
        AppHost.click("再読み込み");
        assertTrue(AppHost.texts().contains("ネットワークがオフラインです。接続状況を確認してください。"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.click("再読み込み");
        assertTrue(AppHost.texts().contains("西新宿の高層階、夜景の1DK"));
    }

    /** The innermost fragment showing that is not a dialog. */
    private static Fragment shown() {
        // Walks the fragments in AppHost order and keeps the last one that is in content_frame and
        // is not a dialog, so a nested fragment listed later wins. The result is null when no
        // fragment matches.
        Fragment shown = null;
        for (Fragment fragment : AppHost.fragments()) {
            if (!(fragment instanceof DialogFragment) && fragment.getId() == R.id.content_frame) {
                shown = fragment;
            }
        }
        return shown;
    }
}
