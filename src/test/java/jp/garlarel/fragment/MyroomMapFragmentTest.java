/*
 * Robolectric tests of the My Room map, which shows only vacant liked rooms as markers with a
 * matching pager of cards. Tests seed liked rooms, open the map from the My Room tab and use the
 * map's test hooks for clicking markers and moving the camera. They check marker-to-card
 * selection, that a gesture zoom survives leaving and reopening the map, paging in steps of 30,
 * and that the map is left once nothing liked remains.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.util.ArrayList;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.api.PageType;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MyroomMapFragmentTest {

    @Test
    public void showsVacantFavouritesAsMarkersAndCardsAndKeepsTheZoom() throws IOException {
        // Of four liked rooms, three are vacant, so three markers are expected at the default zoom
        // of 11, and with fewer than 30 rooms no paging button appears.
        MyroomFragmentTest.newAccountLiking("105", "104", "109", "101");
        AppHost.startOn(MainTab.MYROOM, null);
        AppHost.tap("地図で見る");
        MyroomMapFragment map = (MyroomMapFragment) MyroomFragmentTest.current();
        GoogleMap google = map.getMap();
        assertEquals(3, google.getMarkers().size());
        assertEquals(11f, google.getCameraPosition().zoom, 0f);
        assertFalse(AppHost.texts().contains("さらに30件を表示"));

        // Clicking the second marker must select the second card and centre the camera on that
        // marker.
        google.clickMarker(google.getMarkers().get(1));
        AppHost.settle();
        assertEquals(1, ((ViewPager) AppHost.current().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(google.getMarkers().get(1).getPosition(), google.getCameraPosition().target);

        // The zoom is changed by a simulated gesture to 15. The test then opens a detail, backs
        // out twice (detail to map, map to My Room) and reopens the map, which must come back at
        // 15 rather than 11.
        google.moveCameraByGesture(CameraUpdateFactory.newLatLngZoom(google.getCameraPosition().target, 15));
        AppHost.tap("門前仲町の家具付きロフト");
        assertTrue(MyroomFragmentTest.current() instanceof RentDetailFragment);
        AppHost.current().onBackPressed();
        AppHost.settle();
        AppHost.current().onBackPressed();
        AppHost.settle();
        AppHost.tap("地図で見る");
        assertEquals(15f, ((MyroomMapFragment) MyroomFragmentTest.current()).getMap().getCameraPosition().zoom, 0f);
    }

    @Test
    public void moreButtonShowsTheNextThirty() throws IOException {
        // With 40 liked copies the map first shows 30 markers; the button adds the remaining 10,
        // giving 40, and then hides because nothing is left.
        MyroomFragmentTest.newAccountLikingCopies(40);
        AppHost.startOn(MainTab.MYROOM, null);
        AppHost.tap("地図で見る");
        GoogleMap google = ((MyroomMapFragment) MyroomFragmentTest.current()).getMap();
        assertEquals(30, google.getMarkers().size());

        AppHost.tap("さらに30件を表示");
        assertEquals(40, google.getMarkers().size());
        assertFalse(AppHost.texts().contains("さらに30件を表示"));
    }

    @Test
    public void returningAfterEveryLoadedRoomWasUnlikedElsewhereLeavesTheMap() throws IOException {
        MyroomFragmentTest.newAccountLikingCopies(40);
        AppHost.startOn(MainTab.MYROOM, null);
        AppHost.tap("地図で見る");
        // R101 is a room title from MyroomFragmentTest; tapping its card opens the room's detail
        // above the map.
        AppHost.tap(MyroomFragmentTest.R101);
        assertTrue(MyroomFragmentTest.current() instanceof RentDetailFragment);
        // Every room the map loaded is unliked there, as the detail's heart does.
        for (String id : new ArrayList<>(AppPreferences.loadFav().getIds())) {
            Rent rent = new Rent();
            rent.setRent_id(id);
            ((GoodroomActivity) AppHost.current()).updateFavorite(rent, false, PageType.RENT_DETAIL);
        }
        AppHost.settle();
        AppHost.current().onBackPressed();
        AppHost.settle();
        // Back from the detail must not land on the map, since every room it had loaded is now
        // unliked.
        assertFalse(MyroomFragmentTest.current() instanceof MyroomMapFragment);
    }
}
