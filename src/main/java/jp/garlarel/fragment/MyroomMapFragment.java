/*
 * Shows the user's favorite rents that are not flagged full as map markers, with a swipeable card
 * pager below that is linked to the markers by index. On resume it re-reads favorite ids, then
 * either filters and tops up the held rents or reloads them: logged-in users get pages from the
 * server, and guests get one batch of their stored ids. Each load sorts the rents by the chosen
 * MyroomSort and then draws markers, or defers drawing until onMapReady when the map is not ready.
 * Drawing renders icons on a worker thread and posts each marker back through the handler, in the
 * order the rents had when drawing began; selection code relies on that index match.
 */
package jp.garlarel.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.garlarel.MainApplication;
import jp.garlarel.adapter.RentMapPagerAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.data.Fav;
import jp.garlarel.data.MyroomSort;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.Rents;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.RentBatchLoader;
import jp.garlarel.util.RentImageRenderer;
import jp.garlarel.widjet.PinIcon;

import org.json.JSONException;
import org.json.JSONObject;

public class MyroomMapFragment extends BaseMapFragment implements ApiClient.ApiCallback, RentMapPagerAdapter.RentMapListener {

    private static final String ARGS_MYROOM_SORT = "ARGS_MYROOM_SORT";
    /**
     * Bound to the thread that constructs the fragment; marker additions are posted through it
     * because map objects are changed only on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * 地図にビューページャーのカードを出す関連
     */
    protected View rootView;
    private View noMapLabel;
    private TextView moreLoadButton;
    private RentMapPagerAdapter mapPagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the highlighted marker and card; after a redraw it may point past the lists, which
     * selectMarker tolerates.
     */
    private int selectedIndex;
    /**
     * Set when drawing is requested before the map is ready; onMapReady then draws.
     */
    private boolean pendingRedraw;
    /**
     * Card index to restore after a redraw or on resume.
     */
    private int savedPosition;
    private String userId = "";
    private PinIcon activeMarkerIcon;
    private PinIcon inactiveMarkerIcon;
    /**
     * The server's found count when logged in, or the number of non-full rents loaded as a guest;
     * drawMarkers reports no results when it is below 1.
     */
    private int totalCount;
    /**
     * Net number of unlikes on this screen since the last resume, subtracted from rents.size() to
     * get the next page offset; each like lowers it.
     */
    private int likedCount;

    /**
     * Replaced in onCreate by the sort passed in the arguments.
     */
    protected MyroomSort sort = MyroomSort.REGISTRATION_DESC;

    // 現在の地図に表示している物件(マーカー)
    private List<Marker> markers = new ArrayList<>();

    /**
     * The order matters: REGISTRATION_DESC sorting follows it, and newly liked ids are inserted at
     * the front.
     */
    private List<String> favoriteIds = new ArrayList<>();
    private List<Rent> rents = new ArrayList<>();
    private boolean loading = false;
    // もっと見るボタン用
    private boolean hasMore = false;

    public static MyroomMapFragment newInstance(MyroomSort sort) {
        MyroomMapFragment f = new MyroomMapFragment();
        Bundle b = new Bundle();
        b.putInt(ARGS_MYROOM_SORT, sort.ordinal());
        f.setArguments(b);
        return f;
    }

    /**
     * The zoom is stored only when the map is ready and the zoom is positive; drawMarkers reopens
     * the map at the stored zoom.
     */
    private void saveMapState() {
        if (!isMapReady()) {
            return;
        }
        float zoom = getMap().getCameraPosition().zoom;
        if (zoom > 0) {
            AppPreferences.saveFavoriteMapZoom(zoom);
        }
    }

    private void selectMarker(int position) {
        // Both lists are read at the same index, so nothing happens while markers are still being
        // added (the sizes differ) or when position is out of range.
        if (position >= markers.size() || markers.size() != rents.size()) {
            return;
        }

        Marker oldMarker = null;
        Rent oldRent = null;
        // After a reload has shrunk the lists, selectedIndex may be out of range; then only the
        // new selection is applied.
        try {
            oldMarker = markers.get(selectedIndex);
            oldRent = rents.get(selectedIndex);
        } catch (IndexOutOfBoundsException e) {
            // NOP
        }

        if (oldMarker != null && oldRent != null) {
            // 非選択中に戻す
            if (oldRent.hasEmptyLatLng()) {
                // 不動産マーカーが無ければ何もしない
            } else {
                // The previous marker gets the unselected icon and z-index 0; the new one gets
                // z-index 1 so it draws on top.
                BitmapDescriptor inactiveMarker = BitmapDescriptorFactory.fromBitmap(createMarkerIcon(oldRent, false));
                oldMarker.setIcon(inactiveMarker);
                oldMarker.setZIndex(0);
            }
        }

        // 選択個所のアイコンを変更
        Marker marker = markers.get(position);
        Rent rent = rents.get(position);
        if (rent.hasEmptyLatLng()) {
            // 緯度経度が無ければ地図なしラベルを出す
            noMapLabel.setVisibility(View.VISIBLE);
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(rent, true)));
            marker.setZIndex(1);
            noMapLabel.setVisibility(View.GONE);
            // newLatLng keeps the current zoom, and the camera pans over 300 ms.
            getMap().animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 300, null);
        }

        selectedIndex = position;
    }

    private void sortRents() {
        if (sort == MyroomSort.REGISTRATION_DESC) {
            // Rents follow the order of favoriteIds; a rent whose id is not in favoriteIds is left
            // out.
            List<Rent> sorted = new ArrayList<>();
            for (String id : favoriteIds) {
                for (Rent rent : rents) {
                    if (rent.getRent_id().equals(id)) {
                        sorted.add(rent);
                        break;
                    }
                }
            }
            rents.clear();
            rents.addAll(sorted);
        } else if (sort == MyroomSort.DISTANCE_STATION_ASC) {
            // Rents whose station_by is "バス" (bus) are sorted among themselves and placed after
            // all the others, with both groups using the same comparator.
            List<Rent> before = new ArrayList<>();
            List<Rent> laters = new ArrayList<>();
            for (Rent rent : rents) {
                if (rent.getStation_by().equals("バス")) {
                    laters.add(rent);
                } else {
                    before.add(rent);
                }
            }
            Collections.sort(before, sort.getMyroomComparator());
            Collections.sort(laters, sort.getMyroomComparator());

            rents.clear();
            rents.addAll(before);
            rents.addAll(laters);
        } else {
            // Every other sort applies the comparator to the whole list.
            Collections.sort(rents, sort.getMyroomComparator());
        }
    }

    public Bitmap createMarkerIcon(Rent rent, boolean isSelected) {
        // Also called from the drawing thread; the pin is drawn as favored when the rent's id is
        // in favoriteIds.
        boolean isFavored = favoriteIds.contains(rent.getRent_id());
        PinIcon pinIcon = isSelected ? activeMarkerIcon : inactiveMarkerIcon;
        return RentImageRenderer.renderRentView(pinIcon, rent, isFavored);
    }

    /**
     * RentMapPagerAdapter.RentMapListener
     */
    @Override
    public void onFavoriteToggled(Rent rent, ToggleButton likeButton) {
        boolean isChecked = likeButton.isChecked();

        // 登録に失敗したらチェック状態を戻す
        boolean success = activity.updateFavorite(rent, isChecked, PageType.MYROOM_MAP);
        if (!success) {
            likeButton.setChecked(!isChecked);
            return;
        }

        rent.setLiked(isChecked);

        String id = rent.getRent_id();

        // The id list changes only on a real change, and likedCount moves the opposite way: with
        // 30 rents held and 2 unlikes, the next offset is 30 - 2 = 28.
        if (isChecked && !favoriteIds.contains(id)) {
            favoriteIds.add(0, id);
            likedCount--;
        } else if (!isChecked && favoriteIds.contains(id)) {
            favoriteIds.remove(id);
            likedCount++;
        }
        // A rent without coordinates has no visible marker, so only the favorite state is updated.
        if (rent.hasEmptyLatLng()) {
            return;
        }
        // The marker at the rent's index is redrawn as selected, so it shows the new favored
        // state.
        int i = rents.indexOf(rent);
        Marker marker = markers.get(i);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(rent, true)));
        marker.setZIndex(1);
        noMapLabel.setVisibility(View.GONE);
        getMap().animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 300, null);
    }

    public void loadMoreVacancies() {
        loading = true;

        // The offset is the number of held rents minus the unlikes made on this screen, and the
        // sort's parameter chooses the server order.
        String path = ApiEndpoints.favoriteVacancyPath(userId, rents.size() - likedCount, sort.getParam());
        activity.sendRequestWithTag(path, null, this, ApiRequest.FAVORITE_VACANCY, getClass().getName());
    }

    /**
     * Guest path: loads details for every stored id in one batch, keeps the rents not flagged
     * full, and adds them to totalCount; hasMore is left unchanged.
     */
    public void loadLocalVacancies() {
        loading = true;

        // 気になる物件 物件別の物件詳細ロード
        RentBatchLoader loader = new RentBatchLoader(favoriteIds, activity, new RentBatchLoader.RentsCallback() {
            @Override
            public void onRentsLoaded(@NonNull ArrayList<Rent> result) {

                if (!isActive()) {
                    return;
                }

                for (Rent rent : result) {
                    if (!rent.getIs_full()) {
                        // INFO: 満室は表示しない
                        rents.add(rent);
                        ++totalCount;
                    }
                }
                sortRents();
                showMarkersOrDefer();
            }
        });
    }

    public void reloadVacancies() {
        rents.clear();
        totalCount = 0;
        likedCount = 0;

        if (MainApplication.isLoggedIn()) {
            // Logged-in users start with no ids, because each server page adds its ids and saves
            // them; guests keep the ids read from preferences.
            favoriteIds.clear();
            loadMoreVacancies();
        } else {
            loadLocalVacancies();
        }
    }

    /**
     * Drops rents that are no longer favorites and lowers totalCount for each one, then loads
     * details for favorite ids with no held rent and adds those not flagged full.
     */
    public void refreshVacancies() {
        Iterator<Rent> iterator = rents.iterator();
        while (iterator.hasNext()) {
            Rent r = iterator.next();
            if (!favoriteIds.contains(r.getRent_id())) {
                iterator.remove();
                totalCount--;
            }
        }
        mapPagerAdapter.notifyDataSetChanged();

        List<String> absentIds = new ArrayList<>();
        for (String id : favoriteIds) {
            boolean present = false;
            for (Rent rent : rents) {
                if (rent.getRent_id().equals(id)) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                absentIds.add(id);
            }
        }

        if (absentIds.size() > 0) {
            loading = true;

            // 詳細情報を取得
            RentBatchLoader loader = new RentBatchLoader(absentIds, activity, new RentBatchLoader.RentsCallback() {
                @Override
                public void onRentsLoaded(@NonNull ArrayList<Rent> result) {

                    if (!isActive()) {
                        return;
                    }

                    loading = false;
                    for (Rent rent : result) {
                        if (!rent.getIs_full()) {
                            rents.add(rent);
                            ++totalCount;
                        }
                    }
                    sortRents();
                    showMarkersOrDefer();
                }
            });
        } else {
            // Even with nothing missing, the list is re-sorted and redrawn, because removals may
            // have changed it.
            sortRents();
            showMarkersOrDefer();
        }
    }

    /**
     * Draws now when the map is ready; otherwise it marks a pending redraw for onMapReady.
     */
    public void showMarkersOrDefer() {
        if (!isMapReady()) {
            pendingRedraw = true;
        } else {
            drawMarkers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // The sort is passed as its ordinal; an index outside values() is logged, and
                // REGISTRATION_DESC stays.
                int index = getArguments().getInt(ARGS_MYROOM_SORT);
                sort = MyroomSort.values()[index];
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result_maps, container, false);
        rootView.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        viewPager = rootView.findViewById(R.id.viewPager);
        // mapPagerAdapter is null until the first drawMarkers, which attaches the adapter itself.
        viewPager.setAdapter(mapPagerAdapter);

        rootView.findViewById(R.id.searchChangeBtn).setVisibility(View.GONE);

        moreLoadButton = rootView.findViewById(R.id.moreLoadBtn);
        moreLoadButton.setText("さらに30件を表示");
        moreLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while a load runs or when there is no user id; otherwise the
                // button hides itself and requests a page only while hasMore is true.
                if (loading || AppUtils.isEmpty(userId)) {
                    return;
                }
                moreLoadButton.setVisibility(View.GONE);
                if (hasMore) {
                    loadMoreVacancies();
                }
            }
        });
        noMapLabel = rootView.findViewById(R.id.noMapLabel);

        // The two pin icons are built once per view and reused for every marker.
        activeMarkerIcon = new PinIcon(getContext(), true);
        inactiveMarkerIcon = new PinIcon(getContext(), false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the enterSubPage call in onResume.
        activity.exitSubPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the current card and zoom so that onResume and the next draw can restore them.
        savedPosition = viewPager.getCurrentItem();
        saveMapState();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.enterSubPage();
        MainApplication.getInstance().setMyroomUpdated(false);
        activity.onPageResumed();

        loadFavoriteIds();

        // Restores the card saved in onPause; drawMarkers later restores the same position after
        // redrawing.
        if (savedPosition > 0) {
            viewPager.setCurrentItem(savedPosition);
        }

        String newUserId = AppPreferences.loadUser().getUser_id();
        boolean sameUser = userId.equals(newUserId);
        userId = newUserId;
        // Unlikes counted on an earlier visit are dropped, so offsets count only the unlikes made
        // since this resume.
        likedCount = 0;

        // A different user, no adapter yet, or no cards forces a full reload; otherwise the held
        // rents are filtered and topped up.
        if (sameUser && mapPagerAdapter != null && mapPagerAdapter.getCount() >= 1) {
            refreshVacancies();
        } else {
            reloadVacancies();
        }

        AnalyticsTracker.getInstance().logScreenOpen(activity, "/mylist/map/");
    }

    public void drawMarkers() {
        pendingRedraw = false;
        // The more button is shown only while further pages exist.
        if (hasMore) {
            moreLoadButton.setVisibility(View.VISIBLE);
        } else {
            moreLoadButton.setVisibility(View.GONE);
        }
        // リロード前の状態を保持
        if (markers.isEmpty()) {
            savedPosition = 0;
        } else {
            savedPosition = viewPager.getCurrentItem();
            saveMapState();
        }
        // The map, the marker list and the pager are all emptied, so markers and cards are rebuilt
        // together starting from index 0.
        getMap().clear();
        markers.clear();
        viewPager.setAdapter(null);

        // With no rents there is nothing to draw, and rents.get(0) below would not be reached.
        // totalCount, the server's total when logged in, stays positive when every loaded rent
        // was unliked elsewhere.
        if (totalCount < 1 || rents.isEmpty()) {
            activity.onNoResults();
            return;
        }

        // マーカーを非同期描画
        // The thread draws a copy, since the main thread may change rents while it runs.
        final List<Rent> drawnRents = new ArrayList<>(rents);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Rent rent : drawnRents) {
                    // Icons are rendered off the main thread; only addMarker and the list change
                    // are posted back.
                    Bitmap iconBitmap = createMarkerIcon(rent, false);
                    final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            GoogleMap googleMap = getMap();

                            MarkerOptions marker = new MarkerOptions();
                            marker.position(rent.getLatLng());
                            marker.icon(icon);
                            // The icon is anchored at its horizontal center, 85% of the way down
                            // from its top, on the rent's position.
                            marker.anchor(0.5f, 0.85f);
                            Marker m = googleMap.addMarker(marker);
                            m.setTag(rent.getRent_id());
                            markers.add(m);
                            // A marker without coordinates is still added to the list and then
                            // removed from the map, so markers keep one entry per rent and their
                            // indexes match the cards.
                            if (rent.hasEmptyLatLng()) {
                                m.remove();
                            }
                        }
                    });
                    iconBitmap.recycle();
                }

                // 全マーカー追加後の処理
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // リロード前の状態に戻す
                            viewPager.setCurrentItem(savedPosition);
                            // This runnable is posted after every marker runnable, so selectMarker
                            // sees the full marker list; errors from a position that is out of
                            // range are logged.
                            selectMarker(savedPosition);
                        } catch (RuntimeException e) {
                            Logger.logThrowable(e);
                        }

                        // 表示状態を更新する
                        mapPagerAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

        // 下部スライドになってるViewPagerでカードスライド時にマーカー移動
        // The listener of an earlier draw is dropped, so each swipe selects once.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                selectMarker(position);
            }
        });

        // 下部スライドになってるViewPager作成
        mapPagerAdapter = new RentMapPagerAdapter(this, rents);
        mapPagerAdapter.notifyDataSetChanged();

        // カードを表示
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(mapPagerAdapter);
            // The camera jumps to the first rent at the stored zoom, and the restored selection
            // then pans to its card's marker.
            Rent firstRent = rents.get(0);
            if (!firstRent.hasEmptyLatLng()) {
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(firstRent.getLatLng(), AppPreferences.loadFavoriteMapZoom()));
            }
        } else {
            mapPagerAdapter.notifyDataSetChanged();
        }

        // マーカータップでカードスライド
        getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker's index is its card's index; returning false keeps the map's default
                // marker-click handling.
                int index = markers.indexOf(marker);
                viewPager.setCurrentItem(index);
                selectMarker(index);
                return false;
            }
        });

    }

    /**
     * Replaces the held ids with those stored in preferences.
     */
    public void loadFavoriteIds() {
        favoriteIds.clear();
        Fav fav = AppPreferences.loadFav();
        favoriteIds.addAll(fav.getIds());
    }

    /**
     * RentMapPagerAdapter.RentMapListener
     */
    @Override
    public void onRentSelected(Rent rent) {
        Navigator.showRentDetailFragment(getFragmentManager(), rent.getRent_id(), rent.getTitle_by_gr(), false, PageType.NONE);
    }

    @Override
    public void onMapReady() {
        // Runs a draw that showMarkersOrDefer deferred until the map was ready.
        if (pendingRedraw) {
            drawMarkers();
        }
    }

    /**
     * ApiCallback
     */
    @Override
    public void onResult(JSONObject body, ApiRequest apiRequest) {

        if (!isActive()) {
            return;
        }

        try {
            // A null body or a result other than "success" is ignored; a missing result key throws
            // a JSONException, which is logged.
            if (body != null && body.get("result").equals("success")) {
                com.google.gson.Gson helper = new com.google.gson.Gson();
                Rents rents_obj = helper.fromJson(body.toString(), Rents.class);

                switch (apiRequest) {
                    case FAVORITE_VACANCY:
                        rents.addAll(rents_obj.getRents());
                        favoriteIds.addAll(rents_obj.getIds());
                        // For example, found = 45 with 30 rents held gives true, and drawMarkers
                        // then shows the more button.
                        hasMore = rents_obj.getFound() > rents.size();

                        Fav fav = new Fav(favoriteIds);
                        AppPreferences.saveFav(fav);

                        // totalCount takes found, the total across all pages rather than only the
                        // held rents.
                        totalCount = rents_obj.getFound();

                        loading = false;
                        sortRents();
                        showMarkersOrDefer();
                        break;
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }
}
