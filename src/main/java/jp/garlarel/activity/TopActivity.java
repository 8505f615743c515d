/*
 * Top tab whose root is TopPageFragment; each resume clears the push-prompt-pending flag and logs
 * an open_top event.
 */
package jp.garlarel.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.garlarel.MainApplication;
import jp.garlarel.api.MainTab;
import jp.garlarel.fragment.TopPageFragment;
import jp.garlarel.util.AnalyticsTracker;

public class TopActivity extends GoodroomActivity {

    @NonNull
    @Override
    public MainTab getMainTab() {
        return MainTab.TOP;
    }

    @Override
    public Fragment createRootFragment() {
        return new TopPageFragment();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so any code in the superclass's onResume already sees the
        // flag as false.
        MainApplication.setPushPromptPending(false);
        super.onResume();
        AnalyticsTracker.getInstance().logEvent("open_top", "open_top", "");
    }

}
