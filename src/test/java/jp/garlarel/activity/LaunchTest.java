package jp.garlarel.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartShowsOnboarding() {
        Activity activity = AppHost.start(null);

        assertTrue(activity instanceof OnBoardingActivity);
        assertNotNull(activity.findViewById(R.id.onBoardingPager));
        assertTrue(AppHost.texts().contains("次へ"));
    }
}
