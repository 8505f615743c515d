/*
 * Shows the user's favorite rents that are flagged full in a grid, and fills in each one's
 * same-building count. On resume it reads favorite ids from preferences. It then either filters
 * the current list in place or rebuilds it: logged-in users page through the server, and guests
 * load details for their stored ids and keep only full rents. Every load ends with a same-building
 * count request, and its reply or failure clears the loading flag and settles the trailing
 * placeholder item. The rents list is handed to the grid adapter by reference, so each change is
 * followed by notifyDataSetChanged.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.garlarel.MainApplication;
import jp.garlarel.adapter.RentDetailAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.data.Fav;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Realestates;
import jp.garlarel.model.Rent;
import jp.garlarel.model.Rents;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.EndlessScrollListener;
import jp.garlarel.util.RentBatchLoader;
import jp.garlarel.util.ScreenUtils;
import jp.garlarel.view.RentActionListener;
import jp.garlarel.view.TitleHeader;

import org.json.JSONObject;

public class MyroomFullFragment extends BaseFragment implements ApiClient.ApiCallback, RentActionListener {

    private RecyclerView recyclerView;

    private String userId = "";
    /**
     * Favorite rent ids as last read from preferences; server pages merge their ids into it, and
     * the result is saved back.
     */
    private List<String> favoriteIds = new ArrayList<>();
    /**
     * Backing list of the grid adapter, passed by reference in onCreateView; it may end with
     * placeholderRent.
     */
    private List<Rent> rents = new ArrayList<>();
    /**
     * True while the server reports more favorites than are held; it decides whether the
     * placeholder is kept and whether scrolling requests another page.
     */
    private boolean hasMore = false;
    /**
     * Set when a page or batch load starts, and cleared only when the count request is answered,
     * fails or is skipped.
     */
    private boolean loading = false;
    /**
     * A single instance compared by reference, so it can be removed and re-added without touching
     * real rents.
     */
    private Rent placeholderRent = new Rent();
    private GridLayoutManager layoutManager;
    private RentDetailAdapter adapter;

    public MyroomFullFragment() {
        // 一覧の末尾に置くプレースホルダー
        placeholderRent.setContents_key(1);
    }

    public static MyroomFullFragment newInstance() {

        MyroomFullFragment fragment = new MyroomFullFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With an empty id list no request is sent, so the load is finished here instead; otherwise
     * loading would stay true and block further paging.
     */
    private void requestSameBuildingCounts(List<String> rentIds) {
        if (rentIds.isEmpty()) {
            loading = false;
            removePlaceholder();
            return;
        }

        String url = ApiEndpoints.sameBuildingCountPath(rentIds);
        activity.sendRequest(url, null, this, ApiRequest.SAME_BUILDING_COUNT);
    }

    /**
     * The offset counts only held rents whose ids are still in favoriteIds; for example, 30 held
     * rents of which 2 are no longer favorites give offset 28.
     */
    public void loadMoreFavorites() {

        loading = true;

        int offset = 0;
        for (Rent r : rents) {
            if (favoriteIds.contains(r.getRent_id())) {
                offset++;
            }
        }

        String path = ApiEndpoints.favoriteFullPath(userId, offset);
        activity.sendRequestWithTag(path, null, this, ApiRequest.FAVORITE_FULL, getClass().getName());
    }

    /**
     * 気になる物件一覧を読み込む
     */
    public void loadFavoritesLocally() {

        loading = true;
        // A guest's ids all load in one batch, so hasMore is false and the later removePlaceholder
        // drops the placeholder, and the scroll listener never pages.
        hasMore = false;

        // 気になる物件 物件別の物件詳細ロード
        RentBatchLoader loader = new RentBatchLoader(favoriteIds, activity, new RentBatchLoader.RentsCallback() {

            @Override
            public void onRentsLoaded(@NonNull ArrayList<Rent> rents) {

                // When isActive() reports false the batch is dropped, so a late result neither
                // changes the list nor sends a count request.
                if (!isActive()) {
                    return;
                }

                ArrayList<String> rentIds = new ArrayList<>();
                for (Rent rent : rents) {
                    // Only rents flagged full are kept; the map screen shows the ones that are
                    // not.
                    if (rent.getIs_full()) {
                        // The outer-class qualifier is needed because the callback parameter rents
                        // hides the field.
                        MyroomFullFragment.this.rents.add(rent);
                        rentIds.add(rent.getRent_id());
                    }
                }

                requestSameBuildingCounts(rentIds);
            }
        });
    }

    /**
     * The list is emptied first, so a logged-in load starts at offset 0 and a guest load covers
     * every stored id.
     */
    public void reloadRents() {
        rents.clear();

        if (MainApplication.isLoggedIn()) {
            loadMoreFavorites();
        } else {
            loadFavoritesLocally();
        }
    }

    /**
     * Brings the list in line with favorites changed elsewhere: it drops rents that are no longer
     * favorites, then loads only the favorite ids with no held rent and appends the full ones.
     */
    public void refreshRents() {

        // 絞り込みの間はplaceholderを外しておく
        boolean hasPlaceholder = rents.contains(placeholderRent);
        if (hasPlaceholder) {
            rents.remove(placeholderRent);
        }

        Iterator<Rent> iterator = rents.iterator();
        while (iterator.hasNext()) {
            Rent rent = iterator.next();
            if (!favoriteIds.contains(rent.getRent_id())) {
                iterator.remove();
            }
        }
        // The placeholder is put back after filtering so it stays the last item.
        if (hasPlaceholder) {
            rents.add(placeholderRent);
        }
        adapter.notifyDataSetChanged();

        List<String> absents = new ArrayList<>();
        for (String id : favoriteIds) {
            boolean present = false;
            for (Rent rent : rents) {
                // The placeholder is skipped by reference before its id is read.
                if (rent != placeholderRent && rent.getRent_id().equals(id)) {
                    present = true;
                    break;
                }
            }

            if (!present) {
                absents.add(id);
            }
        }

        // Missing rents load in a batch, as on the guest path; with none missing,
        // removePlaceholder still refreshes the grid and keeps the placeholder only while hasMore
        // is true.
        if (absents.size() > 0) {
            loading = true;

            RentBatchLoader loader = new RentBatchLoader(absents, activity, new RentBatchLoader.RentsCallback() {

                @Override
                public void onRentsLoaded(@NonNull ArrayList<Rent> rents) {

                    if (!isActive()) {
                        return;
                    }

                    ArrayList<String> rentIds = new ArrayList<>();
                    for (Rent rent : rents) {
                        if (rent.getIs_full()) {
                            MyroomFullFragment.this.rents.add(rent);
                            rentIds.add(rent.getRent_id());
                        }
                    }

                    requestSameBuildingCounts(rentIds);
                }
            });

        } else {
            removePlaceholder();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_myroom_fav_full, container, false);

        new TitleHeader(layout,"満室のお部屋", getContext(), this);

        recyclerView = layout.findViewById(R.id.rentList);

        int spanCount = 2;
        if (ScreenUtils.isTablet(activity)) {
            spanCount = 3;
        }

        int panelWidth = ScreenUtils.getScreenSize(activity).x;
        // Each cell leaves 16 at both edges and between columns: a width of 1080 with two columns
        // gives (1080 - 3 × 16) / 2 = 516.
        int spanWidth = (panelWidth - (spanCount + 1) * 16) / spanCount;

        layoutManager = new GridLayoutManager(activity, spanCount);
        adapter = new RentDetailAdapter(rents, this, PageType.MYROOM_FULL);
        adapter.setItemWidth(spanWidth);
        layoutManager.setSpanSizeLookup(new RentDetailAdapter.RentSpanSizeLookup(spanCount, adapter));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Any earlier listener is removed first, so recreating the view never leaves two listeners
        // that both start loads.
        recyclerView.clearOnScrollListeners();

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                    @Override
                    public void loadMore() {
                        // This stops a second page request while one is still in flight, and any
                        // request once no further page exists, as for a guest's list, loaded whole.
                        if (loading || !hasMore) {
                            return;
                        }

                        loadMoreFavorites();
                    }
                }
        );

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainApplication.getInstance().setMyroomUpdated(false);
        activity.onPageResumed();

        // Ids are re-read first because both the refresh and reload paths check rents against
        // them.
        loadFavoriteIds();

        String newUserId = AppPreferences.loadUser().getUser_id();
        // A different user id, or an adapter with no items, leads to a full reload; otherwise the
        // held list is filtered and topped up.
        boolean sameUser = userId.equals(newUserId);
        userId = newUserId;

        if (sameUser && adapter.getItemCount() >= 1) {
            refreshRents();
        } else {
            reloadRents();
        }

        AnalyticsTracker.getInstance().logScreenOpen(activity, "/mylist/");
    }

    /**
     * Takes the placeholder out and re-adds it at the end only when real rents exist and hasMore
     * is true, then refreshes the grid in either case.
     */
    public void removePlaceholder() {
        rents.remove(placeholderRent);
        if (rents.size() > 0 && hasMore) {
            rents.add(placeholderRent);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces, rather than merges, the held ids with those stored in preferences.
     */
    public void loadFavoriteIds() {
        favoriteIds.clear();
        Fav fav = AppPreferences.loadFav();
        favoriteIds.addAll(fav.getIds());
    }

    /**
     * Logs the tap with a label such as rent_id=123&same_building_count=4.
     */
    protected void trackSameBuildingTap(Rent rent) {
        int value = rent.getSame_building_count();
        AnalyticsTracker.getInstance().logEvent("search_same_building_list", "tapped", "rent_id=" + rent.getRent_id() + "&same_building_count=" + value);
    }

    /**
     * ApiCallback
     */
    @Override
    public void onResult(JSONObject body, ApiRequest apiRequest) {

        if (!isActive()) {
            return;
        }

        // A failed page or count request still ends the load, so the list is not left waiting.
        if (!ApiResponseChecker.isSuccess(body)) {
            if (apiRequest == ApiRequest.SAME_BUILDING_COUNT || apiRequest == ApiRequest.FAVORITE_FULL) {
                loading = false;
                removePlaceholder();
            }
            return;
        }

        Rents rents_obj = Rents.Companion.fromJson(body);

        switch (apiRequest) {
            case FAVORITE_FULL:
                // The placeholder comes out first, so the new rents go before it and rents.size()
                // below counts only real rents.
                rents.remove(placeholderRent);
                rents.addAll(rents_obj.getRents());

                // The page's ids are merged without duplicates and saved, so later offsets and
                // refreshes see them.
                for (String id : rents_obj.getIds()) {
                    if (!favoriteIds.contains(id)) {
                        favoriteIds.add(id);
                    }
                }

                // For example, found = 50 with 30 rents held gives true and the placeholder goes
                // back at the end; found = 30 gives false.
                hasMore = (rents_obj.getFound() > rents.size() ? true : false);

                Fav fav = new Fav(favoriteIds);
                AppPreferences.saveFav(fav);

                if (hasMore) {
                    rents.add(placeholderRent);
                } else {
                    if (rents.contains(placeholderRent)) {
                        rents.remove(placeholderRent);
                    }
                }

                // The load is not over yet: loading stays true until this count request is
                // answered.
                requestSameBuildingCounts(rents_obj.getIds());
                break;

            case SAME_BUILDING_COUNT:
                Realestates result = Realestates.Companion.fromJson(body);
                // Each returned entry is matched to a held rent by id; entries with no match are
                // ignored.
                for (Rent raw : result.getRealestates()) {
                    for (Rent r : rents) {
                        if (raw.getId().equals(r.getRent_id())) {
                            r.setSame_building_count(raw.getSame_building_count());
                            break;
                        }
                    }
                }
                loading = false;
                removePlaceholder();
                break;
        }
    }

    /**
     * RentActionListener
     */
    @Override
    public void showPhotos(Rent rent) {
    }

    /**
     * お気に入りボタン
     */
    @Override
    public void onFavoriteToggled(Rent rent, ToggleButton likeButton, PageType pageType) {

        boolean isChecked = likeButton.isChecked();

        // 登録に失敗したらチェック状態を戻す
        boolean success = activity.updateFavorite(rent, isChecked, pageType);
        // Ids are re-read from preferences whether or not the update succeeded, so the next
        // refresh checks against the stored state.
        loadFavoriteIds();
        if (!success) {
            likeButton.setChecked(!isChecked);
            return;
        }

        // Only the liked flag changes here; an unliked rent stays visible until the next refresh
        // filters it out.
        rent.setLiked(isChecked);
    }

    @Override
    public void showDetail(Rent rent, PageType pageType) {
        Navigator.showRentDetailFragment(getFragmentManager(), rent.getRent_id(), rent.getTitle_by_gr(), false, pageType);
    }

    /**
     * Opens a category search for rents in the same building, keyed by this rent's id, then logs
     * the tap together with the rent's count.
     */
    @Override
    public void onMapClicked(Rent rent) {
        Search search = new Search();
        search.setCategory_query("same_building=" + rent.getRent_id());
        search.setSearch_key("category");
        SearchResultFragment2 fragment = SearchResultFragment2.newInstance(search);
        Navigator.showFragment(getFragmentManager(), fragment);
        trackSameBuildingTap(rent);
    }
}
