/*
 * Checks which screen a start lands on: onboarding on a first start, the last tab or the link's
 * screen on later starts, and the update prompt when remote config names a newer version. Later
 * starts need AppHost.returningUser first. The update test changes the remote-config default
 * between starts, so each start reads the value set just before it.
 */
package jp.garlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.fragment.RentDetailFragment;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartShowsOnboardingThenTheTopTab() {
        // Nothing is prepared, so a fresh install shows onboarding, and skipping it goes straight
        // to the top tab.
        Activity activity = AppHost.start(null);

        assertTrue(activity instanceof OnBoardingActivity);
        assertNotNull(activity.findViewById(R.id.onBoardingPager));
        assertTrue(AppHost.texts().contains("次へ"));
        AppHost.click("スキップ");
        assertTrue(AppHost.current() instanceof TopActivity);
    }

    @Test
    public void laterStartsOpenTheLastTabOrTheLinksScreen() {
        AppHost.returningUser();
        AppPreferences.saveLastTab(MainTab.PROFILE);

        // With no link, the saved last tab (PROFILE) decides the activity.
        assertTrue(AppHost.start(null) instanceof ProfileActivity);

        // A detail link overrides the last tab and opens in TopActivity, with the rent detail as
        // the first fragment.
        assertTrue(AppHost.start("garlarel://detail/01/101") instanceof TopActivity);
        assertTrue(AppHost.fragments().get(0) instanceof RentDetailFragment);
        assertTrue(AppHost.texts().contains("光の入る角部屋、打ちっぱなしの1LDK"));
        assertTrue(AppHost.start("garlarel://myroom") instanceof MyroomActivity);
    }

    @Test
    public void newerVersionAsksForTheUpdate() {
        AppHost.returningUser();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("Android_LatestAppVersionName", "2.0.0"));

        // With 2.0.0 as the latest version, start stays in LauncherActivity and the prompt offers
        // no 後で button.
        assertTrue(AppHost.start(null) instanceof LauncherActivity);
        assertTrue(AppHost.texts().contains("最新バージョンへのアップデートをお願い致します。"));
        assertFalse(AppHost.texts().contains("後で"));
        AppHost.click("アップデート");
        // The update button sends an intent for the Play Store package with the app's store page
        // as its data, and AppHost records it among the outside intents.
        Intent store = AppHost.outsideIntents.get(0);
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=jp.garlarel.goodroom_android", store.getDataString());

        // 1.1.0 also counts as newer, but this prompt offers 後で, and choosing it continues to the
        // top tab.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("Android_LatestAppVersionName", "1.1.0"));
        AppHost.start(null);
        assertTrue(AppHost.texts().contains("最新バージョンにアップデートしますか？"));
        AppHost.click("後で");
        assertTrue(AppHost.current() instanceof TopActivity);

        // With the update notice turned off in preferences, the same 1.1.0 setting no longer holds
        // up the start.
        AppPreferences.setShouldShowUpdateNotification(false);
        assertTrue(AppHost.start(null) instanceof TopActivity);
    }
}
