/*
 * Robolectric tests of a room's detail screen, opened by deep link for a user past onboarding.
 * Static helpers find the detail fragment, tap views inside it, read the URL handed to WebActivity
 * and close the top activity; other test classes may call them too. The tests cover the sections
 * and related lists, history, the panorama and share buttons with the intents they send, contact
 * by phone and by web, a Tag Manager event, story expansion, and the placeholder in a reused
 * related-room card.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tagmanager.TagManager;

import java.util.List;
import java.util.Map;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.adapter.RentListAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.data.LargeArea;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class RentDetailFragmentTest {

    /** Starts the app as a returning Tokyo user with a link to the rent's detail. */
    public static void openDetail(String rentId) {
        // Marking onboarding done and saving the default large area lets the deep link go straight
        // to the detail instead of onboarding or area choice.
        AppPreferences.markOnboardingVersion();
        AppPreferences.saveLargeArea(LargeArea.makeDefaultLargeArea());
        AppHost.start("garlarel://detail/01/" + rentId);
    }

    public static RentDetailFragment detail() {
        // It returns the first detail fragment AppHost lists, or null when none is shown; callers
        // that then read its view fail with a NullPointerException.
        for (Fragment fragment : AppHost.fragments()) {
            if (fragment instanceof RentDetailFragment) {
                return (RentDetailFragment) fragment;
            }
        }
        return null;
    }

    /** Taps the view with the id inside the given view (the detail when null) and settles. */
    public static void tap(View within, int id) {
        View view = (within == null ? detail().getView() : within).findViewById(id);
        // The tap asserts the view is shown, so a hidden or collapsed button fails the test
        // instead of being clicked unseen.
        assertTrue(view.isShown());
        view.performClick();
        AppHost.settle();
    }

    public static String openedUrl() {
        Activity activity = AppHost.current();
        assertTrue(activity instanceof WebActivity);
        // It first asserts the top activity is a WebActivity, then returns the URL it was started
        // with from its "URL" extra.
        return activity.getIntent().getStringExtra("URL");
    }

    /** Closes the top activity (the back button) and settles. */
    public static void back() {
        // Finishing the activity closes it directly rather than going through back handling.
        AppHost.current().finish();
        AppHost.settle();
    }

    @Test
    public void detailShowsEverySectionThenTheRelatedListsAndRecordsTheView() {
        openDetail("101");

        List<String> texts = AppHost.texts();
        for (String text : new String[]{"光の入る角部屋、打ちっぱなしの1LDK", "128,000", "管理費 8,000", "空室状況を問い合わせる",
                "朝の光が壁のコンクリートを柔らかく照らす部屋です。", "東京都渋谷区神泉町1-2", "徒歩8分", "オートロック",
                "グッドルーム不動産 渋谷店", "常駐管理", "Facebook", "来店・内覧する",
                "同じ建物内の他のお部屋", "渋谷コンクリートハウス201", "この部屋に似たお部屋", "この部屋を見た人が他に見ているお部屋"}) {
            assertTrue(text, texts.contains(text));
        }
        // The liked count: other tests may like 101 on the shared stand-in.
        assertTrue(texts.stream().anyMatch(text -> text.matches("\\d+人")));
        // Opening the detail records room 101 in the viewing history.
        assertTrue(AppPreferences.loadHistory().contains("101"));

        // The first card of the same-building list opens room 102, whose detail must appear and
        // also be recorded in history.
        RecyclerView same = detail().getView().findViewById(R.id.detail_same_list_area).findViewById(R.id.list_recycler_view);
        same.getChildAt(0).performClick();
        AppHost.settle();

        assertTrue(AppHost.texts().contains("同じ建物のコンパクトな1K"));
        assertTrue(AppPreferences.loadHistory().contains("102"));
    }

    @Test
    public void thetaButtonOpensThePanoramaPageOfTheDetailUrl() {
        openDetail("204");

        tap(null, R.id.thetaBtn);

        // The panorama URL carries the region segment and area code 03 of room 204, although
        // openDetail saved the default area and the link used code 01.
        assertTrue(openedUrl(), openedUrl().endsWith("/osaka/detail/03/204/theta/"));
        assertTrue(AppHost.texts().contains("360°写真"));
    }

    @Test
    public void shareChooserAndAppButtonsSendTheRentLink() {
        openDetail("101");
        // The expected share text is the title, a fixed suffix, a line break and the web detail
        // URL of 101.
        String link = "光の入る角部屋、打ちっぱなしの1LDK by Nestwise\n" + ApiEndpoints.webBaseUrl + "/detail/01/101";

        tap(null, R.id.shareBtn);
        tap(null, R.id.facebookBtn);
        tap(null, R.id.twitterBtn);
        tap(null, R.id.lineBtn);

        List<Intent> sent = AppHost.outsideIntents;
        // Four taps give four outside intents in order: a chooser wrapping a send intent with the
        // full text, then three intents each aimed at one app's package.
        assertEquals(4, sent.size());
        Intent chosen = sent.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, sent.get(0).getAction());
        assertEquals(link, chosen.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.facebook.katana", sent.get(1).getPackage());
        // The second app's intent carries only the URL, while the fourth carries the same
        // title-and-URL text as the chooser.
        assertEquals(ApiEndpoints.webBaseUrl + "/detail/01/101", sent.get(1).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.twitter.android", sent.get(2).getPackage());
        assertEquals("jp.naver.line.android", sent.get(3).getPackage());
        assertEquals(link, sent.get(3).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactByPhoneViewingAndQuestion() {
        openDetail("101");
        View footer = detail().getView().findViewById(R.id.footer);

        tap(footer, R.id.telBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The phone dialog lists opening hours, closing day and number.
        assertTrue(AppHost.texts().containsAll(List.of("営業時間", "10:00〜19:00", "水曜日", "03-0000-1111")));
        TextView agency = dialog.findViewById(R.id.agencyName);
        // The agency name must have at least the width of its measured text, so the name is not
        // cut short.
        assertTrue(agency.getWidth() >= agency.getPaint().measureText(agency.getText().toString()));
        dialog.findViewById(R.id.telBtn).performClick();
        AppHost.settle();
        Intent dial = AppHost.outsideIntents.get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-0000-1111", dial.getDataString());
        // Dialling fires an ACTION_DIAL intent with the number and dismisses the dialog.
        assertTrue(!dialog.isShowing());

        tap(footer, R.id.reservationBtn);
        assertTrue(openedUrl().endsWith("/tokyo/inquiry/login/?rent_id=101&agency_rep_plan_type=1"));
        // The web page is closed before the next tap, since tap looks inside the detail fragment.
        back();
        tap(null, R.id.contact_visit_info);
        assertTrue(openedUrl().endsWith("/tokyo/contact/login?rent_id=101&agency_rep_plan_type=1&inquiry_content_select=2"));
        assertTrue(AppHost.texts().contains("お問い合わせ"));
    }

    @Test
    public void agencyAndManagementCompanyPagesOpenWithTheTagManagerEvent() {
        openDetail("101");
        List<Map<String, Object>> pushed = TagManager.getInstance(null).getDataLayer().getPushed();
        // The data layer's pushed list is shared, so the count before the tap marks where the new
        // event lands.
        int before = pushed.size();

        tap(null, R.id.realView);
        assertTrue(openedUrl().endsWith("/agency/11/"));
        assertEquals(before + 1, pushed.size());
        // Exactly one event is pushed, at the index held in before, with this event name and
        // label.
        assertEquals("goAgencyBranchPage", pushed.get(before).get("event"));
        assertEquals("roomDetail", pushed.get(before).get("label"));
        back();

        tap(null, R.id.manageView);
        assertTrue(openedUrl().endsWith("/company/1/"));
        assertTrue(AppHost.texts().contains("管理会社"));
    }

    @Test
    public void storyExpandsAndShowsItsWriter() {
        openDetail("204");

        assertTrue(AppHost.texts().containsAll(List.of("中村 陽介", "大阪在住。街と部屋の関係を書いています。", "続きを読む")));
        TextView story = detail().getView().findViewById(R.id.storyText);
        // The story's first link span is taken before the story is expanded; clicking it
        // afterwards must still open the journal URL.
        ClickableSpan link = ((Spanned) story.getText()).getSpans(0, story.length(), ClickableSpan.class)[0];
        tap(null, R.id.BtnStoryMore);

        // Once expanded, the read-more text is no longer shown.
        assertTrue(!AppHost.texts().contains("続きを読む"));
        link.onClick(story);
        AppHost.settle();
        assertEquals("https://www.rentapp.example/journal/?p=12", openedUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRelatedRoomWithoutPhotoReboundShowsThePlaceholder() throws Exception {
        AppHost.startOn(MainTab.TOP, null);
        List<Rent> rooms = AppHost.twoRooms();
        // The related-list adapter reads the sp image path, so only the second room loses its
        // photo.
        rooms.get(1).setSp_image_path("");
        RecyclerView.Adapter adapter = new RentListAdapter(ApiRequest.SIMILAR, AppHost.current(), rooms, null);
        // One holder bound to room 0 and then room 1 must end with the placeholder, not the first
        // room's photo.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(AppHost.current()), 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertEquals(R.drawable.img_placeholder, shadowOf(((ImageView) card.itemView.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }
}
