/*
 * My-room tab whose root is MyroomFragment sorted by registration, newest first, and which skips
 * showMainFragment when the root is already showing.
 */
package jp.garlarel.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.garlarel.api.MainTab;
import jp.garlarel.data.MyroomSort;
import jp.garlarel.fragment.MyroomFragment;

public class MyroomActivity extends GoodroomActivity {

    @NonNull
    @Override
    public MainTab getMainTab() {
        return MainTab.MYROOM;
    }

    @Override
    public void showMainFragment() {
        // When isRootFragment() is true, the inherited showMainFragment is not run at all.
        if (isRootFragment()) {
            return;
        }
        super.showMainFragment();
    }

    @Override
    public Fragment createRootFragment() {
        return MyroomFragment.newInstance(MyroomSort.REGISTRATION_DESC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
