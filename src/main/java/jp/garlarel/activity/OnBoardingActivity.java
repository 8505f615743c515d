/*
 * Three-page onboarding pager. Each page change updates three indicator views and shows the footer
 * only on the last page; the next button advances, while skip or the footer finishes. The
 * onboarding version is marked as soon as the screen is created, not when it is completed.
 * finishOnboarding routes the same way the launcher does, using the intent data as the deep link,
 * and onDestroy logs whether the user finished and how far they got.
 */
package jp.garlarel.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import jp.garlarel.adapter.OnboardingPagerAdapter;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.DeepLinkHandler;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private OnboardingPagerAdapter adapter;
    private ViewPager pager;
    private View counter1, counter2, counter3, footer;
    /**
     * Highest page selected so far; it starts at 0 because the first page is not reported through
     * onPageSelected. Reaching the last page gives "reached_max_page=2".
     */
    private int maxPageReached = 0;
    /**
     * Set only by finishOnboarding; it separates a finish by the user from any other exit in the
     * analytics event.
     */
    private boolean finishedByUser;

    private void goToNextPage() {
        final int nextPage = pager.getCurrentItem() + 1;
        // On the last page, next does nothing; leaving goes through the footer or skip.
        if (nextPage < adapter.getCount()) {
            pager.setCurrentItem(nextPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        maxPageReached = Math.max(maxPageReached, position);
        Resources resources = getResources();
        // All three indicators are reset first, then the one for the current page is switched on;
        // positions outside 0 to 2 leave all of them off.
        counter1.setBackground(resources.getDrawable(R.drawable.bg_off_counter));
        counter2.setBackground(resources.getDrawable(R.drawable.bg_off_counter));
        counter3.setBackground(resources.getDrawable(R.drawable.bg_off_counter));
        switch (position) {
            case 0:
                counter1.setBackground(resources.getDrawable(R.drawable.bg_on_counter));
                footer.setVisibility(View.GONE);
                break;
            case 1:
                counter2.setBackground(resources.getDrawable(R.drawable.bg_on_counter));
                footer.setVisibility(View.GONE);
                break;
            case 2:
                counter3.setBackground(resources.getDrawable(R.drawable.bg_on_counter));
                footer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Skip and the footer share the same exit path.
            case R.id.skipBtn:
            case R.id.launcherFooter:
                finishOnboarding();
                break;
            case R.id.nextBtn:
                goToNextPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        pager = findViewById(R.id.onBoardingPager);
        counter1 = findViewById(R.id.counter1);
        counter2 = findViewById(R.id.counter2);
        counter3 = findViewById(R.id.counter3);
        footer = findViewById(R.id.launcherFooter);
        pager.setAdapter(adapter = new OnboardingPagerAdapter(getLayoutInflater()));
        pager.setOnPageChangeListener(this);
        footer.setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        findViewById(R.id.skipBtn).setOnClickListener(this);

        AppPreferences.markOnboardingVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // "finish" when the user completed or skipped onboarding, "terminate" for any other
        // destruction.
        final String action = finishedByUser ? "finish" : "terminate";
        final String label = "reached_max_page=" + maxPageReached;
        AnalyticsTracker.getInstance().logEvent("onboarding", action, label);
    }

    public void finishOnboarding() {
        finishedByUser = true;
        Intent intent = new Intent();
        Class<? extends GoodroomActivity> nextActivityClass;
        // Missing intent data is treated as "", which routes to the last saved tab.
        final String targetUrl = getIntent().getData() == null ? "" : getIntent().getData().toString();
        if (!targetUrl.equals("")) {
            nextActivityClass = DeepLinkHandler.resolveActivity(targetUrl);
        } else {
            nextActivityClass = AppPreferences.loadLastTab().getActivityClass();
        }
        intent.setClass(this, nextActivityClass);
        // Every extra and the data are forwarded, so the next screen receives the same deep-link
        // input the launcher passed in.
        intent.putExtras(getIntent());
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();

    }
}
