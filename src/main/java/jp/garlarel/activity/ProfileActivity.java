/*
 * Profile tab whose root is a new ProfileFragment.
 */
package jp.garlarel.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.garlarel.api.MainTab;
import jp.garlarel.fragment.ProfileFragment;

public class ProfileActivity extends GoodroomActivity {

    @Override
    @NonNull
    public MainTab getMainTab() {
        return MainTab.PROFILE;
    }

    @Override
    public Fragment createRootFragment() {
        return new ProfileFragment();
    }

}
