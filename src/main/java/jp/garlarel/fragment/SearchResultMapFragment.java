/*
 * Shows search results as map pins, with a swipeable card pager under the map. The rents list
 * feeds both the pager and the markers. A background MarkerLoader fills markers in the same order,
 * and moveToMarker keeps one pin drawn as selected as the user swipes cards or taps pins. A camera
 * gesture by the user reveals a button that searches the visible area through buildLatLngCondition
 * and loadRents. The reply replaces the rents in place, and the markers are then rebuilt.
 */
package jp.garlarel.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.garlarel.adapter.RentMapPagerAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.LatLngCondition;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.Rents;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.GeoDistance;
import jp.garlarel.util.Logger;
import jp.garlarel.util.RentImageRenderer;
import jp.garlarel.util.UiUtils;
import jp.garlarel.widjet.PinIcon;

import org.json.JSONObject;

public class SearchResultMapFragment extends BaseMapFragment implements ViewPager.OnPageChangeListener, RentMapPagerAdapter.RentMapListener, GoogleMap.OnCameraMoveStartedListener {
    private View rootView;
    private ViewPager viewPager;
    private View moreLoadButton;
    private View noMapLabel;

    private Timer fadeTimer;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Button visibility saved in onPause and reapplied in onCreateView, so a rebuilt view still
     * shows the button if it was showing before.
     */
    private int moreLoadVisibility = View.GONE;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it;
     * MarkerLoader uses it to run map calls there.
     */
    Handler handler = new Handler();

    /**
     * Search conditions for this screen, taken from activity.getSearch().clone() in onAttach; the
     * more button and SearchChangeFragment work on this object.
     */
    Search search;

    private PinIcon selectedIcon;
    private PinIcon unselectedIcon;

    Rents rents;

    /**
     * One marker per rent, in the same order, so an index means the same rent in both; filled by
     * MarkerAdder and emptied on reload.
     */
    List<Marker> markers = new ArrayList<>();
    /**
     * Index of the marker currently drawn as selected.
     */
    private int currentIndex;
    /**
     * Card to show first, read from ARGS_PAGER_INDEX; MarkerFinisher resets it to 0 after the
     * first load.
     */
    int pagerIndex;

    private RentMapPagerAdapter pagerAdapter;

    private Point topPoint;
    private Point centerPoint;
    private Point leftPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search_result_maps, container, false);

        rootView.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        rootView.findViewById(R.id.searchChangeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });


        moreLoadButton = rootView.findViewById(R.id.moreLoadBtn);

        showAnimator = ObjectAnimator.ofFloat(moreLoadButton, "alpha", 0f, 1f).setDuration(200);
        hideAnimator = ObjectAnimator.ofFloat(moreLoadButton, "alpha", 1f, 0f).setDuration(200);

        moreLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreButton();
                search.resetLocation();
                // The condition is the visible map area, so the search follows where the user has
                // moved the map.
                search.setLatLngCondition(buildLatLngCondition());
                AnalyticsTracker.getInstance().logSearch(search);
                // false: when the markers are rebuilt the camera stays where the user left it,
                // because MarkerFinisher gets animate false and passes moveCamera false to
                // moveToMarker.
                loadRents(false);
            }
        });
        moreLoadButton.setVisibility(moreLoadVisibility);

        noMapLabel = rootView.findViewById(R.id.noMapLabel);

        viewPager = rootView.findViewById(R.id.viewPager);
        // rents comes from the arguments read in onCreate; loadRents clears and refills
        // rents.getRents(), and refreshMarkers then calls notifyDataSetChanged.
        pagerAdapter = new RentMapPagerAdapter(this, rents.getRents());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        Context context = getContext();
        selectedIcon = new PinIcon(context, true);
        unselectedIcon = new PinIcon(context, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logScreenOpen(activity, "/search/estate_list/map");
        activity.hideTabs();
        // Skips the pager update until the map is available and the view has been built.
        if (getMap() == null || pagerAdapter == null) {
            return;
        }

        boolean visible = rents.size() >= 1;
        viewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads with camera movement when the returning activity reports success.
        if (resultCode == Activity.RESULT_OK) {
            loadRents(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.showTabs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        search = activity.getSearch().clone();
    }

    @Override
    public void onPause() {
        super.onPause();
        moreLoadVisibility = moreLoadButton.getVisibility();
        // Cancels pending requests tagged with this class name, which is the tag loadRents sets.
        ApiClient.getInstance().cancelRequest(SearchResultMapFragment.class.getName());
    }

    private void showSearchDialog() {
        Navigator.showFragment(getFragmentManager(), SearchChangeFragment.newInstance(search, this, 0));
    }

    public static SearchResultMapFragment newInstance(Rents rents, int position) {
        SearchResultMapFragment fragment = new SearchResultMapFragment();
        Bundle bundle = new Bundle();
        // onCreate reads these keys back; MarkerFinisher later overwrites ARGS_PAGER_INDEX with 0.
        bundle.putSerializable("ARGS_RENTS", rents);
        bundle.putInt("ARGS_PAGER_INDEX", position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                rents = (Rents) getArguments().getSerializable("ARGS_RENTS");
                pagerIndex = getArguments().getInt("ARGS_PAGER_INDEX");
            } catch (RuntimeException e) {
                // A failed read is only logged; rents then stays null and pagerIndex stays 0.
                Logger.logException(e);
            }
        }
    }

    /**
     * Works out three screen points over the map area left above the pager. They are computed on
     * the first call only and reused afterwards. Example: a 1080x1920 root at (0,0), a 400 px
     * pager and a 100 px pin give center (540, 810), topPoint (540, 100) and leftPoint (0,
     * 810).
     */
    private void computeMapPoints() {
        // Cached after the first call, so later changes to the view's size are not picked up.
        if (centerPoint != null) {
            return;
        }

        float left = rootView.getX();
        float right = rootView.getX() + rootView.getWidth();
        float center = (left + right)/2;

        float top = rootView.getY();
        float bottom = rootView.getY() + rootView.getHeight() - viewPager.getHeight();

        float middle = (bottom + (top + selectedIcon.getHeight()))/2;

        centerPoint = new Point((int)center, (int)middle);
        topPoint = new Point((int)center, (int)(top + selectedIcon.getHeight()));
        leftPoint = new Point((int)left, centerPoint.y);
    }

    private LatLngCondition buildLatLngCondition() {
        computeMapPoints();

        Projection projection = getMap().getProjection();

        LatLng topCenterLoLa = projection.fromScreenLocation(topPoint);
        LatLng centerLeftLoLa = projection.fromScreenLocation(leftPoint);
        LatLng centerLoLa = projection.fromScreenLocation(centerPoint);

        double centerLatitude = centerLoLa.latitude;
        double centerLongitude = centerLoLa.longitude;

        // Both scopes come from GeoDistance: the horizontal one from the center and top-center
        // latitudes, the vertical one from the left-edge and center longitudes at the center
        // latitude.
        double horizontalSearchScope = GeoDistance.longitudeDistanceKm(centerLoLa.latitude, topCenterLoLa.latitude);
        double verticalSearchScope = GeoDistance.longitudeDistanceKmAtLatitude(centerLeftLoLa.longitude, centerLongitude, centerLatitude);

        LatLngCondition condition = new LatLngCondition();

        condition.setLatitude(centerLatitude);
        condition.setLongitude(centerLongitude);
        condition.setHorizontalSearchScope(horizontalSearchScope);
        condition.setVerticalSearchScope(verticalSearchScope);
        // The zoom is kept with the condition so that moveToMarker can zoom back to it.
        condition.setZoomLevel(getMap().getCameraPosition().zoom);

        return condition;
    }

    final Bitmap createMarkerBitmap(Rent rent, boolean selected) {
        // Liked state is read from the stored favorites on every call; MarkerLoader calls this
        // from its background thread.
        boolean liked = AppPreferences.loadFav().getIds().contains(rent.getRent_id());
        PinIcon pinIcon = selected ? selectedIcon : unselectedIcon;
        return RentImageRenderer.renderRentView(pinIcon, rent, liked);
    }

    private void loadRents(final boolean moveToPrimaryArea) {
        // Requests the first page, with paging arguments 0 and 50, for the current user and
        // search.
        String path = ApiEndpoints.rentsPath(AppPreferences.loadUser().getUser_id()) + ApiEndpoints.searchQueryWithPaging(search, 0, 50);
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(path, ApiRequest.SEARCH);
        request.setTag(SearchResultMapFragment.class.getName());
        request.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onResult(JSONObject res, ApiRequest type) {
                // A reply that arrives after the fragment is inactive, or when there is no map, is
                // dropped.
                if (!isActive() || getMap() == null) {
                    return;
                }

                if (ApiResponseChecker.isSuccess(res)) {
                    Rents moreRents = Rents.Companion.fromJson(res);
                    // An empty result keeps the previous rents and markers and only shows a toast.
                    if (moreRents.size() >= 1) {
                        // Replaced in place, so the pager adapter and later reads of rents see the
                        // new list.
                        rents.getRents().clear();
                        rents.getRents().addAll(moreRents.getRents());
                        refreshMarkers(false, moveToPrimaryArea);
                    } else {
                        UiUtils.showToast("物件が見つかりませんでした");
                    }
                } else {
                    UiUtils.showToast("読み込みに失敗しました");
                }

                // The camera listener is registered again whatever the outcome, because
                // onCameraMoveStarted removes it after the first gesture.
                getMap().setOnCameraMoveStartedListener(SearchResultMapFragment.this);
            }
        });
        activity.retryWhenOnline(request);
    }

    final void moveToMarker(int index, boolean moveCamera, boolean zoom) {
        // While MarkerLoader is still adding markers, the index may not exist yet; these checks
        // skip the move until markers matches rents one to one.
        if (index >= markers.size()) {
            return;
        }

        if (markers.size() != rents.size()) {
            return;
        }

        try {
            // Redraws the previous pin as unselected. After a reload to a shorter list,
            // currentIndex can be past the end, e.g. 30 with 10 rents; the exception is ignored
            // and only the new pin is drawn.
            Marker pastMarker = markers.get(currentIndex);
            Rent pastRent = rents.getRent(currentIndex);

            // A rent with no coordinates has no marker on the map because MarkerAdder removed it,
            // so its icon is left alone.
            if (!pastRent.hasEmptyLatLng()) {
                pastMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(pastRent, false)));
                pastMarker.setZIndex(0.0f);
            }
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }

        Marker marker = markers.get(index);
        Rent rent = rents.getRent(index);
        if (rent.hasEmptyLatLng()) {
            // The card's rent has no pin, so the label is shown instead of moving the camera.
            noMapLabel.setVisibility(View.VISIBLE);
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(rent, true)));
            marker.setZIndex(1.0f);

            noMapLabel.setVisibility(View.GONE);

            if (moveCamera && zoom) {
                // Only MarkerFinisher asks for zoom, and only when the search has an area
                // condition; the level used is the one saved with that condition.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), search.getLatLngCondition().getZoomLevel());
                getMap().animateCamera(cu, 300, null);

            } else if (moveCamera) {
                CameraUpdate cu = CameraUpdateFactory.newLatLng(marker.getPosition());
                getMap().animateCamera(cu, 300, null);
            }
        }

        currentIndex = index;
    }

    private void refreshMarkers(boolean initial, boolean moveCamera) {
        boolean visible = rents.size() >= 1;

        if (!visible) {
            UiUtils.showToast("物件が見つかりませんでした");
            viewPager.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
        }



        // initial is true only from onMapReady. A reload instead removes the old markers first and
        // updates the pager.
        if (!initial) {
            // Removes every marker from the map before markers is emptied, so old pins and their
            // list entries go together.
            getMap().clear();

            markers.clear();
            pagerAdapter.notifyDataSetChanged();
        }

        // Shows the card at pagerIndex: the initial position on the first load, and 0 once
        // MarkerFinisher has run.
        viewPager.setCurrentItem(pagerIndex);
        // Icons are rendered off the main thread, and the markers arrive through handler posts.
        new Thread(new MarkerLoader(this, moveCamera)).start();
    }

    @Override
    public void onMapReady() {
        getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    int index = markers.indexOf(marker);
                    viewPager.setCurrentItem(index);
                    moveToMarker(index, true, false);
                } catch (RuntimeException e) {

                }

                return false;
            }
        });

        getMap().getUiSettings().setMapToolbarEnabled(false);

        // With initial true the map and markers are not cleared; once the markers are added, the
        // camera moves to the starting card's pin, zooming only when the search has an area
        // condition.
        refreshMarkers(true, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Camera moved by a user gesture: offer a search of the visible area
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            showMoreButton();
            // Removed after the first gesture so the button is shown once; the loadRents callback
            // and MarkerFinisher register the listener again.
            getMap().setOnCameraMoveStartedListener(null);
        }
    }

    @Override
    public void onPageSelected(int position) {
        moveToMarker(position, true, false);
    }

    @Override
    public void onRentSelected(Rent rent) {
        Navigator.showRentDetailFragment(getFragmentManager(), rent.getRent_id(), rent.getTitle_by_gr(), false, PageType.NONE);
    }

    @Override
    public void onFavoriteToggled(Rent rent, ToggleButton view) {
        boolean liked = view.isChecked();

        // When the update is refused, the toggle is switched back and nothing else changes.
        if (!activity.updateFavorite(rent, liked, PageType.MYROOM_MAP)) {
            view.setChecked(!liked);
            return;
        }

        rent.setLiked(liked);

        // The toggled marker is redrawn as selected because the card shown is the current one. A
        // marker that a reload has not added yet is left to the loader.
        int index = rents.getRents().indexOf(rent);
        if (!rent.hasEmptyLatLng() && index < markers.size()) {
            Marker marker = markers.get(index);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(rent, true)));
            marker.setZIndex(1.0f);

            noMapLabel.setVisibility(View.GONE);

            CameraUpdate cu = CameraUpdateFactory.newLatLng(marker.getPosition());
            getMap().animateCamera(cu, 300, null);
        }
    }

    public void showMoreButton() {
        // Made clickable again because hideMoreButton turns clicks off while the button fades.
        moreLoadButton.setClickable(true);
        moreLoadButton.setVisibility(View.VISIBLE);
        showAnimator.start();
    }

    public void hideMoreButton() {
        moreLoadButton.setClickable(false);
        hideAnimator.start();

        // Cancels a previous fade timer, so only the latest pending hide runs.
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }

        fadeTimer = new Timer();

        final Handler uiHandler = new Handler();
        fadeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the visibility change is posted to
                // a Handler created on the calling thread; the 200 ms delay matches the fade
                // animation.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        moreLoadButton.setVisibility(View.GONE);
                    }
                });
            }
        }, 200);
    }
}
