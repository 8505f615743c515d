/*
 * Works with one message thread of a logged-in user, opened from the message tab by its title. The
 * tests cover loading older messages, sending, opening an attachment and keeping a draft per
 * thread. They also cover putting text back after a failed send, the room and agency menu, and two
 * quick sends each appearing once. A 4000dp tall screen gives the chat list room to lay out many
 * rows at once, so texts() can see them.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MessageDetailFragmentTest {

    private static void openThread(String title) {
        AppHost.login("mari@example.com", "pass1234", false);
        AppHost.startOn(MainTab.MESSAGE, null);
        AppHost.tap(title);
    }

    /**
     * The fragment GoodroomActivity reports as current, used to check what a menu choice opened.
     */
    private static Object top() {
        return ((GoodroomActivity) AppHost.current()).getCurrentFragment();
    }

    /**
     * Sets the input box and presses send in one step; it does not wait for the reply.
     */
    private static void send(String text) {
        ((EditText) AppHost.current().findViewById(R.id.inputBox)).setText(text);
        AppHost.current().findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void readsOlderPagesSendsAndKeepsDraft() throws Exception {
        openThread("渋谷コンクリートハウス 301");
        List<String> texts = AppHost.texts();
        assertTrue(texts.contains("5/12(日)"));
        assertTrue(texts.contains("本日はありがとうございました。"));
        assertTrue(texts.contains("わかりました。"));
        // The thread's first message is not on the first page, so it only appears after older
        // messages load.
        assertFalse(texts.contains("渋谷コンクリートハウス301について質問です。"));

        SwipeRefreshLayout pull = AppHost.current().findViewById(R.id.chatContainer);
        // The pull-to-refresh listener is private in SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        AppHost.settle();
        assertTrue(AppHost.texts().contains("渋谷コンクリートハウス301について質問です。"));
        assertTrue(AppHost.texts().contains("5/10(金)"));
        // Once the older page is in, the refresh layout is disabled, so it cannot be pulled again.
        assertFalse(pull.isEnabled());

        AppHost.tap("見積書.pdf");
        // The attachment opens outside the app, so the newest outside intent holds its file URL.
        Intent file = AppHost.outsideIntents.get(AppHost.outsideIntents.size() - 1);
        assertTrue(file.getDataString().endsWith("/images/room1.png"));

        ListView list = AppHost.current().findViewById(R.id.chatView);
        send("駐車場はありますか。");
        // While a send is in flight the list shows one footer, and it is removed once the reply is
        // handled.
        assertEquals(1, list.getFooterViewsCount());
        AppHost.settle();
        assertEquals(0, list.getFooterViewsCount());
        assertTrue(AppHost.texts().contains("駐車場はありますか。"));

        ((EditText) AppHost.current().findViewById(R.id.inputBox)).setText("下書き");
        AppHost.current().findViewById(R.id.toolbar_back).performClick();
        AppHost.settle();
        AppHost.tap("上野パークサイド 801");
        assertEquals("", ((EditText) AppHost.current().findViewById(R.id.inputBox)).getText().toString());
        AppHost.current().findViewById(R.id.toolbar_back).performClick();
        AppHost.settle();
        AppHost.tap("渋谷コンクリートハウス 301");
        assertEquals("下書き", ((EditText) AppHost.current().findViewById(R.id.inputBox)).getText().toString());
    }

    @Test
    public void failedSendPutsTheTextBack() throws Exception {
        openThread("上野パークサイド 801");
        // Logging out on the server with the stored token makes the next send fail while the app
        // still thinks it is logged in.
        HttpURLConnection logout = (HttpURLConnection) new URL(System.getProperty("goodroom.api.host") + "/users/logout").openConnection();
        logout.setRequestProperty("Rooms-Api-Token", AppPreferences.loadToken());
        logout.getInputStream().close();

        send("明日伺えますか。");
        AppHost.settle();
        // After the failure the text is back in the input box and no sending footer is left.
        assertEquals("明日伺えますか。", ((EditText) AppHost.current().findViewById(R.id.inputBox)).getText().toString());
        assertEquals(0, ((ListView) AppHost.current().findViewById(R.id.chatView)).getFooterViewsCount());
    }

    @Test
    public void roomMenuOpensTheRoomOrAsksWhichAndAgencyPage() {
        openThread("渋谷コンクリートハウス 301");
        AppHost.current().findViewById(R.id.menuBtnDown).performClick();
        AppHost.settle();
        AppHost.tap("お部屋の情報を見る");
        assertTrue(top() instanceof RentDetailFragment);

        AppHost.current().onBackPressed();
        AppHost.settle();
        AppHost.current().findViewById(R.id.menuBtnDown).performClick();
        AppHost.settle();
        AppHost.tap("不動産会社の店舗情報");
        assertTrue(AppHost.current() instanceof WebActivity);
        // The agency page opens in WebActivity with the agency's URL as its extra.
        assertTrue(AppHost.current().getIntent().getStringExtra("URL").endsWith("/agency/11/"));
        AppHost.current().finish();
        AppHost.settle();

        AppHost.current().findViewById(R.id.toolbar_back).performClick();
        AppHost.settle();
        AppHost.tap("上野パークサイド 801");
        AppHost.current().findViewById(R.id.menuBtnDown).performClick();
        AppHost.settle();
        // This thread offers more than one room, so the menu first asks which room before the
        // detail opens.
        AppHost.tap("お部屋の情報を見る");
        AppHost.tap("門前仲町の家具付きロフト 301号室");
        assertTrue(top() instanceof RentDetailFragment);
    }

    @Test
    public void twoQuickSendsShowEachMessageOnce() throws Exception {
        openThread("上野パークサイド 801");
        send("一つ目です。");
        send("二つ目です。");
        // Both answers arrive before either is handled, so both fetches ask from the same message.
        Thread.sleep(1000);
        AppHost.settle();
        List<String> texts = AppHost.texts();
        // Each message appears exactly once, though both fetches started from the same last
        // message.
        assertEquals(1, Collections.frequency(texts, "一つ目です。"));
        assertEquals(1, Collections.frequency(texts, "二つ目です。"));
    }
}
