/*
 * Robolectric tests of the list of full (no longer vacant) liked rooms reached from the My Room
 * tab. Each test seeds an account through the MyroomFragmentTest helpers, opens the tab with
 * AppHost and drives the screens by tapping visible texts, settling the main looper after each
 * step. One test follows a card into a same-building search and back, unlikes a card and checks
 * the My Room summary. Another listens on the ApiClient's Volley queue to count page requests. A
 * third binds the adapter directly to check how a reused card shows a missing photo.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.adapter.RentDetailAdapter;
import jp.garlarel.api.MainTab;
import jp.garlarel.api.PageType;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The 3000dp-tall screen qualifier below lets the RecyclerView lay out every card at once, which
 * the loop over its children in the first test relies on.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MyroomFullFragmentTest {

    @Test
    public void listsAllFullFavouritesUnlikesAndOpensSameBuilding() throws IOException {
        // Six liked ids are seeded, but the list below shows a header and five titles, so the full
        // list does not simply echo the liked ids.
        MyroomFragmentTest.newAccountLiking("101", "104", "108", "111", "112", "203");
        AppHost.startOn(MainTab.MYROOM, null);
        AppHost.tap("満室のお部屋をすべて見る");
        assertTrue(MyroomFragmentTest.current() instanceof MyroomFullFragment);
        MyroomFragmentTest.inOrder("満室のお部屋", "本町駅直結のワンルーム", "池袋の満室ワンルーム", "満室になった1階の1K",
                "浅草の屋上付き1LDK", "学芸大学の小さなワンルーム");
        // The link text carries the count of other rooms in the same building, here 2, and tapping
        // it opens a search result screen.
        AppHost.tap("同じ建物の別部屋(2)");
        assertTrue(MyroomFragmentTest.current() instanceof SearchResultFragment2);
        assertTrue(AppHost.texts().contains("同じ建物のコンパクトな1K"));
        // Back returns to the full list, and settle lets the fragment transaction finish before
        // the list is read.
        AppHost.current().onBackPressed();
        AppHost.settle();

        // Only cards the RecyclerView has laid out are children, so the title match depends on the
        // tall screen set on the class.
        RecyclerView list = AppHost.current().findViewById(R.id.rentList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if ("池袋の満室ワンルーム".equals(((TextView) card.findViewById(R.id.titleView)).getText().toString())) {
                card.findViewById(R.id.favBtn).performClick();
            }
        }
        // After the unlike settles, back leaves the full list for My Room, whose header count
        // falls from five to four, and the unliked title is gone.
        AppHost.settle();
        AppHost.current().onBackPressed();
        AppHost.settle();
        assertTrue(AppHost.texts().contains("満室のお部屋4件"));
        assertFalse(AppHost.texts().contains("池袋の満室ワンルーム"));
    }

    @Test
    public void asksForNoFurtherPageOnceAllAreLoaded() throws Exception {
        MyroomFragmentTest.newAccountLiking("101", "104", "108", "111", "112", "203");
        AppHost.startOn(MainTab.MYROOM, null);
        // The Volley queue is private to the ApiClient singleton, so reflection reads it to attach
        // a listener.
        Field field = ApiClient.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        List<String> pages = new CopyOnWriteArrayList<>();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Only queued requests for the full-only listing are recorded, so each page asked for
            // counts once, whatever its later events.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("only_full_select=1")) {
                pages.add(request.getUrl());
            }
        };
        RequestQueue queue = (RequestQueue) field.get(ApiClient.getInstance());
        queue.addRequestEventListener(listener);
        try {
            AppHost.tap("満室のお部屋をすべて見る");
            assertTrue(AppHost.texts().contains("学芸大学の小さなワンルーム"));
            // Opening the list fetches one page holding all five full rooms, so no second page may
            // be queued; the message lists the URLs if more were.
            assertEquals(pages.toString(), 1, pages.size());
        } finally {
            // The listener is removed even on failure so it does not stay attached to the queue
            // for later tests.
            queue.removeRequestEventListener(listener);
        }
    }

    @Test
    public void aCardReboundToARoomWithoutPhotoShowsThePlaceholder() throws Exception {
        AppHost.startOn(MainTab.MYROOM, null);
        List<Rent> rooms = AppHost.twoRooms();
        // The second room gets an empty list photo path while the first keeps its photo.
        rooms.get(1).setList_image_path_1("");
        RentDetailAdapter adapter = new RentDetailAdapter(rooms, null, PageType.MYROOM_FULL);
        // One holder is created and bound to room 0 and then to room 1, as recycling does, so the
        // placeholder must replace the first room's photo rather than fall back to it.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(AppHost.current()), 1);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertEquals(R.drawable.img_placeholder, shadowOf(((ImageView) card.itemView.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }
}
