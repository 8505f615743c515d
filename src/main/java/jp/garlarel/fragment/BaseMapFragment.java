/*
 * Base fragment that lazily sets up a Google map from a child SupportMapFragment with id map.
 * Setup runs on resume, but only until a map has been received. The callback then disables indoor
 * maps and centers the camera on the saved area at the saved zoom before calling the subclass
 * hook.
 */
package jp.garlarel.fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import jp.garlarel.api.AppConstants;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.goodroom_android.R;

public abstract class BaseMapFragment extends BaseFragment {

    private GoogleMap map;

    @Override
    public void onResume() {
        super.onResume();
        initMap();
    }

    private void initMap() {
        // Once a map is held, later resumes skip setup, so the camera is not moved back to the
        // area center.
        if (isMapReady()) {
            return;
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map may arrive after the fragment is detached; in that case map stays null
                // and the subclass hook is not called.
                if (!isActive()) {
                    return;
                }
                map = googleMap;

                map.setIndoorEnabled(false);

                // An area code with no entry in prefectureLocations yields null, which falls back
                // to the fixed coordinates below.
                LatLng largeAreaCenter = AppConstants.prefectureLocations.get(AppPreferences.loadLargeAreaCode());
                // 東京駅
                if (largeAreaCenter == null) {
                    largeAreaCenter = new LatLng(35.681236, 139.767125);
                }
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(largeAreaCenter, AppPreferences.loadFavoriteMapZoom()));

                // Subclasses can rely on getMap being non-null once this hook runs.
                BaseMapFragment.this.onMapReady();
            }
        });
    }

    public abstract void onMapReady();

    public GoogleMap getMap() {
        return map;
    }

    public boolean isMapReady() {
        return map != null;
    }

}
