/*
 * Robolectric tests of the map view of search results, where markers and a pager of cards stay in
 * step. The selected card's marker is raised to z-index 1 and the camera follows it, and clicking
 * a marker selects its card. The tests also change conditions, search again within the visible
 * area and open a detail from a card. A second test favourites a card while the map is still
 * reloading its markers.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SearchResultMapTest {

    @Test
    public void pinsAndCardsMoveTogetherConditionsChangeAndThisAreaIsSearched() {
        AppHost.returningUser();
        // The deep link limits rent to 100000, which gives three rooms on the map.
        AppHost.start("garlarel://search/estate_list?rental_fee=-100000");
        AppHost.tap("地図で見る");

        SearchResultMapFragment fragment = (SearchResultMapFragment) TopPageTest.shown();
        GoogleMap map = fragment.getMap();
        ViewPager cards = fragment.getView().findViewById(R.id.viewPager);
        List<Marker> pins = map.getMarkers();
        assertEquals(3, pins.size());
        assertEquals(3, cards.getAdapter().getCount());
        assertNotNull(pins.get(0).getIcon());
        // The first card starts selected, so its marker sits above the others at z-index 1.
        assertEquals(1f, pins.get(0).getZIndex(), 0);

        // Moving to the third card lowers the first marker back to 0, raises the third, and pans
        // the camera to it.
        cards.setCurrentItem(2, true);
        AppHost.settle();
        assertEquals(0f, pins.get(0).getZIndex(), 0);
        assertEquals(1f, pins.get(2).getZIndex(), 0);
        assertEquals(pins.get(2).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        map.clickMarker(pins.get(1));
        AppHost.settle();
        assertEquals(1, cards.getCurrentItem());

        AppHost.tap("条件を変更");
        assertTrue(TopPageTest.shown() instanceof SearchChangeFragment);
        AppHost.tap("クリア");
        // The button text changes with the count, so it is found by its suffix; applying returns
        // to the same map fragment, now with all 8 rooms.
        AppHost.tap(AppHost.texts().stream().filter(t -> t.endsWith("件のお部屋を表示")).findFirst().get());
        assertEquals(fragment, TopPageTest.shown());
        assertEquals(8, map.getMarkers().size());

        // Moving the camera by gesture over a smaller area and searching again leaves one marker,
        // whose tag is the room id 107.
        map.moveCameraByGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(35.70, 139.65), 14));
        AppHost.settle();
        AppHost.tap("このエリアで再検索");
        assertEquals(1, map.getMarkers().size());
        assertEquals("107", map.getMarkers().get(0).getTag());

        AppHost.tap("高円寺のメゾネット、アトリエにも");
        assertTrue(TopPageTest.shown() instanceof RentDetailFragment);
    }

    @Test
    public void favoriteOnACardWhileThePinsOfAReloadAreStillComing() throws Exception {
        AppHost.returningUser();
        AppHost.start("garlarel://search/estate_list?rental_fee=-100000");
        AppHost.tap("地図で見る");
        SearchResultMapFragment fragment = (SearchResultMapFragment) TopPageTest.shown();
        ViewPager cards = fragment.getView().findViewById(R.id.viewPager);

        // The change screen's result reloads; the looper runs only until the old pins are gone.
        fragment.onActivityResult(0, Activity.RESULT_OK, null);
        // Tasks run one at a time, 10ms apart and at most 500 times (about 5 seconds), stopping as
        // soon as the old markers are gone, so the tap below lands mid-reload.
        for (int i = 0; i < 500 && !fragment.markers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(fragment.markers.isEmpty());
        cards.getChildAt(0).findViewById(R.id.favBtn).performClick();
        AppHost.settle();

        // After settling, all three markers come back and the card's heart stays checked.
        assertEquals(3, fragment.getMap().getMarkers().size());
        assertTrue(((ToggleButton) cards.getChildAt(0).findViewById(R.id.favBtn)).isChecked());
    }
}
