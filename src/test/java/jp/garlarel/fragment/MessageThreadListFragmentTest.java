/*
 * Covers the message tab with and without a login. Logged out, it shows MessageFragment asking the
 * user to log in, and the login button opens WebActivity. After logging in and going to the
 * message list through the profile tab, the thread list shows the latest text and an unread count
 * of 2; tapping the thread opens its details. A link with a message_thread_id opens that thread
 * directly.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.api.MainTab;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MessageThreadListFragmentTest {

    private static Object top() {
        return ((GoodroomActivity) AppHost.current()).getCurrentFragment();
    }

    @Test
    public void loggedOutAsksToLogInThenListsThreadsAndOpensOne() {
        AppHost.startOn(MainTab.MESSAGE, null);
        assertTrue(top() instanceof MessageFragment);
        assertTrue(AppHost.texts().contains("メッセージを見るにはログインが必要です"));

        AppHost.tap("ログイン");
        assertTrue(AppHost.current() instanceof WebActivity);
        // Finishing WebActivity returns to the app without logging in; the login is then done
        // through AppHost.login.
        AppHost.current().finish();
        AppHost.settle();

        AppHost.login("ken@example.com", "secret99", false);
        AppHost.tap("プロフィール");
        AppHost.tap("メッセージ");
        assertTrue(top() instanceof MessageThreadListFragment);
        assertTrue(AppHost.texts().contains("302は2LDKで追焚つきです。"));
        // findViewById returns the first unread badge in the list, which belongs to the thread
        // whose text is checked above.
        android.widget.TextView badge = AppHost.current().findViewById(R.id.messageList).findViewById(R.id.unreadCount);
        assertEquals("2", badge.getText().toString());

        AppHost.tap("心斎橋アートフラット");
        assertTrue(top() instanceof MessageDetailFragment);
        assertTrue(AppHost.texts().contains("302は2LDKで追焚つきです。"));
    }

    @Test
    public void threadIdInLinkOpensThatThread() {
        AppHost.login("mari@example.com", "pass1234", false);
        // The link names thread 502, so the app opens its detail even though it starts on the TOP
        // tab.
        AppHost.startOn(MainTab.TOP, "garlarel://message/?message_thread_id=502");
        assertTrue(top() instanceof MessageDetailFragment);
        assertTrue(AppHost.texts().contains("上野パークサイド 801"));
    }
}
