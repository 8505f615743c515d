/*
 * Opens room 101's detail with RentDetailFragmentTest's helpers and taps its map area. It then
 * checks MapsActivity: the texts, the marker on the Google map and the link handed to an outside
 * maps app. The map arrives through a callback, so the map is collected into a list and read only
 * after AppHost.settle.
 */
package jp.garlarel.activity;

import static jp.garlarel.fragment.RentDetailFragmentTest.openDetail;
import static jp.garlarel.fragment.RentDetailFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(AppTestRunner.class)
public class MapsActivityTest {

    @Test
    public void mapShowsTheRentPinAndOpensTheMapsApp() throws Exception {
        openDetail("101");

        tap(null, R.id.mapLayer);

        Activity maps = AppHost.current();
        assertTrue(maps instanceof MapsActivity);
        assertTrue(AppHost.texts().containsAll(List.of("光の入る角部屋、打ちっぱなしの1LDK", "地図アプリ", "来店・内覧する")));
        List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) ((MapsActivity) maps).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::add);
        AppHost.settle();
        // The first marker's latitude must match to within 1e-4.
        assertEquals(35.6565, map.get(0).getMarkers().get(0).getPosition().latitude, 1e-4);

        // The device has a browser that opens https links.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        ShadowPackageManager packages = shadowOf(maps.getPackageManager());
        // The activity is registered with a VIEW, DEFAULT and https filter, so the shadow package
        // manager resolves an https view intent to it.
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
        // The header button is looked up in MapsActivity's decor view, not in the detail screen.
        tap(maps.getWindow().getDecorView(), R.id.header_btn);

        // The link is a Google Maps search URL whose query is the room's latitude and longitude,
        // checked to two decimals each.
        String opened = AppHost.outsideIntents.get(0).getDataString();
        assertTrue(opened, opened.startsWith("https://www.google.com/maps/search/?api=1&query=35.65"));
        assertTrue(opened, opened.contains(",139.69"));
    }
}
