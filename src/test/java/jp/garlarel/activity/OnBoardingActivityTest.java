/*
 * Starts a first run with a detail link and walks through the onboarding pages. It checks that the
 * link survives onboarding and the region choice, and that a finish event with the furthest page
 * is logged.
 */
package jp.garlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.MainApplication;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.fragment.RentDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OnBoardingActivityTest {

    @Test
    public void pagesEndInTheLinksScreen() {
        List<String> events = FirebaseAnalytics.getInstance(MainApplication.getAppContext()).getLoggedEvents();
        // Cleared so that only events from this start are checked.
        events.clear();
        AppHost.start("garlarel://detail/01/101");
        assertTrue(AppHost.current() instanceof OnBoardingActivity);
        // Showing onboarding stores its version, 1.
        assertEquals(1, AppPreferences.loadOnboardingVersion());

        AppHost.click("次へ");
        // After one 次へ the pager is not yet on its last page, so はじめる is absent. A second 次へ
        // reaches page 2, which the finish event records as reached_max_page=2.
        assertFalse(AppHost.texts().contains("はじめる"));
        AppHost.click("次へ");
        AppHost.click("はじめる");

        assertTrue(AppHost.current() instanceof TopActivity);
        // The region must be chosen before the pending link opens the detail.
        AppHost.click("東京都・首都圏");
        assertTrue(AppHost.fragments().get(0) instanceof RentDetailFragment);
        assertTrue(AppHost.texts().contains("光の入る角部屋、打ちっぱなしの1LDK"));
        assertTrue(events.contains("onboarding action=finish category=onboarding label=reached_max_page=2"));
    }
}
