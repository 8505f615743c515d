/*
 * Message tab: the root fragment depends on login, a thread list for logged-in users and
 * MessageFragment otherwise. Each resume consumes a "message_thread_id" extra once and, if the
 * user is logged in, shows a thread list for that id.
 */
package jp.garlarel.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.garlarel.MainApplication;
import jp.garlarel.api.MainTab;
import jp.garlarel.api.Navigator;
import jp.garlarel.fragment.MessageFragment;
import jp.garlarel.fragment.MessageThreadListFragment;

public class MessageActivity extends GoodroomActivity {

    @NonNull
    @Override
    public MainTab getMainTab() {
        return MainTab.MESSAGE;
    }

    @Override
    public Fragment createRootFragment() {
        if (MainApplication.isLoggedIn()) {
            return  MessageThreadListFragment.newInstance(null);
        } else {
            return MessageFragment.newInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null && getIntent().getStringExtra("message_thread_id") != null) {
            String messageId = getIntent().getStringExtra("message_thread_id");
            // The extra is removed before acting, so later resumes do not reopen the thread; a
            // logged-out user simply loses the id.
            getIntent().removeExtra("message_thread_id");
            if (MainApplication.isLoggedIn()) {
                Navigator.showFragment(getSupportFragmentManager(), MessageThreadListFragment.newInstance(messageId));
            }
        }
    }
}
