/*
 * Shows the paged list of rents for one search: pages load through tagged API requests each time
 * the list reaches its end, and every answer comes back through onResult, which dispatches on the
 * request type. A single or double category search first fetches flags that fill in fee, layout
 * and category fields, then continues with the normal page request. Once all rents are loaded, a
 * small result set gets a footer of removable condition tags and, below a lower count, extra rents
 * from a loose-condition search. Saving goes through a confirm dialog and, at the size limit, a
 * delete-then-add request pair. Editing the sort or a condition calls reloadSearch, which shows a
 * fresh instance for the edited search.
 */
package jp.garlarel.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garlarel.activity.SearchActivity;
import jp.garlarel.adapter.SearchResultAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.RateRemindInterval;
import jp.garlarel.api.Navigator;
import jp.garlarel.data.BuildType;
import jp.garlarel.data.Layouts;
import jp.garlarel.data.ListItem;
import jp.garlarel.data.Search;
import jp.garlarel.data.SearchHistories;
import jp.garlarel.data.SearchSort;
import jp.garlarel.data.SearchTag;
import jp.garlarel.data.Searches;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.dialog.FeeRangeDialog;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.CheckableConditionMember;
import jp.garlarel.model.Commute;
import jp.garlarel.model.LayoutType;
import jp.garlarel.model.Rent;
import jp.garlarel.model.RentalFee;
import jp.garlarel.model.Rents;
import jp.garlarel.model.RequiredConditions;
import jp.garlarel.model.RoomSpaces;
import jp.garlarel.model.SearchFlags;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.widjet.NoItemView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List state lives in fields rather than in the view, so a rebuilt view in onCreateView reuses
 * this instance's adapter, footer and load flags.
 */
public class SearchResultFragment2 extends BaseFragment implements AbsListView.OnScrollListener, ApiClient.ApiCallback {

    private TitleHeader resultHeader;
    private ListView listView;
    private SearchResultAdapter adapter;
    private NoItemView noItemView;
    private View mapFab;
    private View loadingFooter;
    private View tomosBanner;
    /**
     * Stored saved searches, reloaded from preferences in onCreateView and kept in step with the
     * server by the SAVED_SEARCH_ADD and SAVED_SEARCH_DELETE handlers.
     */
    private Searches savedSearches = new Searches();
    /**
     * Null until the SEARCH_FLAGS answer arrives; loadNextPage uses that null to decide whether a
     * single or double search must fetch flags before its first page.
     */
    private SearchFlags searchFlags;
    /**
     * Rents added from normal pages, in list order; openMap cuts its window from here, and
     * loose-search rents are never added.
     */
    private List<Rent> rents = new ArrayList<>();
    /**
     * Package-private so the tag and dismiss listeners read and edit the same search object that
     * reloadSearch passes on.
     */
    Search search;
    /**
     * True until the first page is parsed; it gates the count analytics event, the first-page
     * banner and save area, and whether onCreateView re-adds the banner.
     */
    private boolean firstLoad = true;
    /**
     * Blocks a second request while one is pending; it is cleared on the response paths and in
     * onPause.
     */
    private boolean loading = false;
    private boolean emptyResult = false;
    private boolean allLoaded = false;
    /**
     * Set by reloadSearch; onResume then clears the list and loads again from page 0.
     */
    private boolean needsRefresh = false;
    private int foundCount = 0;
    /**
     * Number of pages parsed so far; getSearchQuery passes it to ApiEndpoints, so it selects the
     * next page to fetch.
     */
    int pageCount = 0;
    private View rootView;
    /**
     * Whether the save action may be offered: recomputed from canSaveSearch, and cleared after a
     * save succeeds or when the result is empty.
     */
    boolean showSaveButton = false;
    /**
     * Whether the stored saved-search list is already at Searches.getSizeLimit(); when true,
     * saving overwrites the last stored entry.
     */
    boolean saveLimitReached = false;
    private View saveArea, saveAreaDivider;
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Index into SearchSort.values() picked in the sort dialog, held until the dialog's positive
     * button applies it.
     */
    private int sortIndex;
    /**
     * Remembers the save area state across view rebuilds, since setupViews shows or hides the
     * newly found views from this flag.
     */
    private boolean saveAreaVisible;

    /**
     * The search travels as a serializable argument under "ARGS_SEARCH" so onCreate can read it
     * back when the fragment is recreated.
     */
    public static SearchResultFragment2 newInstance(Search search) {
        SearchResultFragment2 fragment = new SearchResultFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS_SEARCH", search);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String getSearchQuery() {
        return ApiEndpoints.searchQuery(search, pageCount);
    }

    /**
     * Marks this instance for a refresh on its next onResume, hands the edited search to the
     * activity, and shows a new results fragment built from it.
     */
    final void reloadSearch() {
        setNeedsRefresh(true);
        activity.setSearch(search);
        Navigator.showFragment(getFragmentManager(), SearchResultFragment2.newInstance(search));
    }

    /**
     * Fetches rents for the same search with loose_condition=1 and paging arguments 0 and 100; the
     * answer is handled as LOOSE_SEARCH and appended by appendLooseRents.
     */
    private void loadLooseSearch() {
        loading = true;
        String path = ApiEndpoints.rentsPath(AppPreferences.loadUser().getUser_id())
                + ApiEndpoints.searchQueryWithPaging(search, 0, 100)
                + "&loose_condition=1";
        // The "SearchResultFragment" tag lets onPause cancel this request together with the page
        // requests.
        activity.sendRequestWithTag(path, null, this, ApiRequest.LOOSE_SEARCH, "SearchResultFragment");
    }

    /**
     * Builds the prompt from saveLimitReached: at the limit it shows the limit count and asks
     * whether to overwrite, otherwise it just asks whether to save.
     */
    private void showSaveDialog() {
        if (!showSaveButton) {
            return;
        }
        String msg = "";
        msg += saveLimitReached ? "保存できる検索条件は" : "";
        msg += saveLimitReached ? Searches.getSizeLimit() : "";
        msg += saveLimitReached ? "件までです。上書きしてもよろしいですか？" : "";
        msg = saveLimitReached ? msg : "検索条件を保存しますか？";

        final AlertDialogFragment.Builder b = new AlertDialogFragment.Builder();
        b.setMessage(msg);
        b.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.getInstance().logEvent("search_save", "add", "");
                // Below the limit the search is added directly; at the limit the last stored entry
                // is deleted first, and the SAVED_SEARCH_DELETE handler in onResult then adds the
                // current search.
                if (!saveLimitReached) {
                    saveSearch(search);
                } else {
                    Search deleting = savedSearches.getSearches().get(savedSearches.getSearches().size() - 1);
                    deleteSavedSearch(deleting);
                }
            }
        });
        b.setNegativeButton("キャンセル", null);
        b.show(getFragmentManager());
    }

    /**
     * Appends at most 20 loose-search rents not already shown, under one section header; for
     * example, 30 results of which 5 are already listed add the first 20 of the other 25.
     */
    private void appendLooseRents(Rents looseRents) {
        if (looseRents.size() <= 0) {
            loading = false;
            return;
        }
        // Ids of rents already in the adapter, used to skip duplicates of the strict results.
        List<String> ids = adapter.getRentIds();
        List<Rent> records = new ArrayList<>();
        for (Rent rent : looseRents.getRents()) {
            if (ids.contains(rent.getRent_id())) {
                continue;
            }
            records.add(rent);
            if (records.size() >= 20) {
                break;
            }
        }
        // When every loose rent was a duplicate, no header is added, so no empty section appears.
        if (records.size() <= 0) {
            loading = false;
            return;
        }
        adapter.add(ListItem.SECTION_HEADER);
        adapter.addAll(records);
        loading = false;
    }

    /**
     * Full request path: the user's rents path plus the query for the current search and
     * pageCount.
     */
    private String getRequestUrl() {
        return ApiEndpoints.rentsPath(AppPreferences.loadUser().getUser_id()) + getSearchQuery();
    }

    /**
     * Binds the header controls on each view creation, since rootView is new each time
     * onCreateView runs.
     */
    public void setupViews() {
        SearchSort currentSort = search.getSort();

        View menuHeader = rootView.findViewById(R.id.menu_header);
        View sortArea = rootView.findViewById(R.id.sort_area);
        View changeArea = rootView.findViewById(R.id.change_area);
        saveArea = rootView.findViewById(R.id.saveArea);
        saveAreaDivider = saveArea.findViewById(R.id.saveAreaDivider);

        TextView sortText = rootView.findViewById(R.id.sort_text);
        sortText.setText(currentSort.getLabel());
        sortArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        changeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchEdit();
            }
        });

        saveArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        // Restores the save area to the visibility recorded before the view was rebuilt.
        if (saveAreaVisible) {
            showSaveArea();
        } else {
            hideSaveArea();
        }

        // Hides the whole menu header for recommended, same-building and related listings, the
        // same cases that hide the map button.
        if (!isMapAvailable()) {
            menuHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Records the search in history unless it is an all search or a category search; the stored
     * copy gets an empty large area code when the search has no location condition, or the
     * preference value when it has one but no code of its own.
     */
    public void saveSearchHistory() {
        if (!search.isAll() && !search.getSearch_key().equals("category")) {
            // A clone is stored so changing its large area code leaves the live search untouched.
            Search saving = search.clone();
            String largeAreaCd;
            if (!search.hasLocationCondition()) {
                largeAreaCd = "";
                saving.setLargeAreaCd(largeAreaCd);
            } else if (TextUtils.isEmpty(search.getLargeAreaCd())) {
                largeAreaCd = AppPreferences.loadLargeAreaCode();
                saving.setLargeAreaCd(largeAreaCd);
            }
            SearchHistories histories = AppPreferences.loadSearchHistories();
            histories.add(saving);
            AppPreferences.saveSearchHistories(histories);
        }
    }

    /**
     * Adds the banner as a list header only when the result is not empty and
     * search.getStrongly_conditions().isOnlyTomos() holds; the view is inflated once and reused on
     * later calls.
     */
    public void addTomosBanner() {
        if (emptyResult || !search.getStrongly_conditions().isOnlyTomos()) {
            return;
        }
        if (tomosBanner == null) {
            tomosBanner = View.inflate(activity, R.layout.banner_tomos_list, null);
        }
        listView.addHeaderView(tomosBanner);
        tomosBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logPromotionBannerTap("rent_list");
                Navigator.openWebPage(SearchResultFragment2.this,
                        "https://lp.rental-service.example/", "TOMOSとは", "get", "");
            }
        });
    }

    /**
     * Moves the keyword to the front of the stored word history without duplicates; for example,
     * ["b", "a"] with keyword "a" becomes ["a", "b"].
     */
    public void saveRecentKeyword() {
        if (AppUtils.isEmpty(search.getQ())) {
            return;
        }
        String keyword = search.getQ();
        ArrayList<String> words = AppPreferences.loadWordHistory();
        int i = words.indexOf(keyword);
        if (i >= 0) {
            words.remove(i);
        }
        words.add(0, keyword);
        AppPreferences.saveWordHistory(words);
    }

    /**
     * True only for a non-empty, non-category, non-all search that is not yet in the saved list;
     * isExistIn returns an index, so -1 or below means absent.
     */
    public boolean canSaveSearch() {
        if (emptyResult) {
            return false;
        }
        if (search.getSearch_key().equals("category")) {
            return false;
        }
        if (search.isAll()) {
            return false;
        }

        List<Search> currentSaves = savedSearches.getSearches();
        return (search.isExistIn(currentSaves) <= -1);
    }

    /**
     * Opens the map with up to 50 rents around the centre of the visible rows, so the map starts
     * near what the user is looking at.
     */
    public void openMap() {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // Example: rows 40 to 50 visible with 60 rents loaded give center 45; 45 + 25 exceeds 59,
        // so start becomes 60 - 50 = 10 and the window is rents 10 to 59.
        int center = (first + last) / 2;
        int limit = 50;
        int range = 25;
        int start = center - range - 1;
        boolean over = center + range > (rents.size() - 1);
        if (over) {
            start = rents.size() - limit;
        }
        // With few rents start can go negative, for example 30 rents give 30 - 50 = -20, so it is
        // clamped to 0.
        if (start < 0) {
            start = 0;
        }
        List<Rent> mapList = new ArrayList<>();
        for (int i = start; i < rents.size(); i++) {
            mapList.add(rents.get(i));
            if (mapList.size() >= limit) {
                break;
            }
        }
        // selected defaults to 0; it becomes the centre rent's index in the window, or the last
        // window entry when the centre row is not a rent and the window was pinned to the end.
        int selected = 0;
        if (mapList.size() > 0) {
            // Adapter lookup failures are logged and the map opens with the default selection.
            try {
                Object item = adapter.getItem(center);
                if (item instanceof Rent) {
                    selected = mapList.indexOf(item);
                } else if (over && listView.getFirstVisiblePosition() < rents.size()) {
                    selected = mapList.size() - 1;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        Navigator.showFragment(getFragmentManager(),
                SearchResultMapFragment.newInstance(new Rents(mapList), selected));
    }

    /**
     * These three checks look for flags in the built query string rather than in fields of the
     * search.
     */
    public boolean isRecommended() {
        return getSearchQuery().contains("recommended=1");
    }

    public boolean isRelated() {
        return getSearchQuery().contains("related_rents=1");
    }

    public boolean isSameBuilding() {
        return getSearchQuery().contains("same_building=");
    }

    public void openSearchEdit() {
        Navigator.showFragment(getFragmentManager(), SearchChangeFragment.newInstance(search, this, 0));
    }

    public void onSaveClick() {
        showSaveDialog();
    }

    /**
     * The choice is held in sortIndex while the dialog is open and restored on cancel; the dialog
     * is not cancelable, so only its two buttons close it.
     */
    public void showSortDialog() {
        final int currentIndex = search.getSort().ordinal();
        sortIndex = currentIndex;
        final AlertDialogFragment.Builder b = new AlertDialogFragment.Builder();
        b.setItems(SearchSort.Companion.getLabels(), currentIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortIndex = which;
            }
        });
        b.setPositiveButton("並べ替え", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From SearchActivity without a temporary sort, the choice is saved as the default
                // sort preference; in every other case it becomes the search's temporary sort.
                final boolean isFromHome = activity instanceof SearchActivity;
                if (isFromHome) {
                    if (search.getTempSort() == null) {
                        AppPreferences.saveSearchSort(SearchSort.values()[sortIndex]);
                    } else {
                        search.setTempSort(SearchSort.values()[sortIndex]);
                    }
                } else {
                    search.setTempSort(SearchSort.values()[sortIndex]);
                }
                reloadSearch();
            }
        });
        b.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortIndex = currentIndex;
            }
        });
        b.setCancelable(false);
        b.show(getFragmentManager());
    }

    /**
     * Sends the save request keyed by user_id, or by device_id with a stored device id when the
     * user id is empty; the stored large area code is added to the payload.
     */
    public void saveSearch(Search search) {
        String id = AppPreferences.loadUser().getUser_id();
        String key = "user_id";

        if (TextUtils.isEmpty(id)) {
            id = AppPreferences.loadOneSignalPlayerId();
            key = "device_id";
        }

        Map data = search.toSearchSavedResult().getAddSendData();
        data.put(key, id);
        data.put("large_area_cd", AppPreferences.loadLargeAreaCode());

        String query = ApiEndpoints.savedSearchPath();
        activity.sendRequest(query, data, this, ApiRequest.SAVED_SEARCH_ADD);
    }

    /**
     * Deletes the given saved search on the server, using the same user_id or device_id fallback
     * as saveSearch.
     */
    public void deleteSavedSearch(Search search) {
        String user_id = AppPreferences.loadUser().getUser_id();
        String key = "user_id";

        if (TextUtils.isEmpty(user_id)) {
            user_id = AppPreferences.loadOneSignalPlayerId();
            key = "device_id";
        }

        String query = ApiEndpoints.savedSearchDeletePath(search.getSearch_id());
        Map<String, String> data = new HashMap<>();
        data.put(key, user_id);
        activity.sendRequest(query, data, this, ApiRequest.SAVED_SEARCH_DELETE);
    }

    /**
     * Dispatches every API answer by request type; answers are dropped once the fragment is
     * inactive or when the object is null.
     */
    @Override
    public void onResult(JSONObject object, ApiRequest type) {
        if (!isActive()) {
            return;
        }

        if (object == null) {
            return;
        }

        switch (type) {
            case SEARCH_FLAGS:
                if (ApiResponseChecker.isSuccess(object)) {
                    try {
                        searchFlags = SearchFlags.fromJSON(object);
                        // For single or double searches the flags set the fee cap, a layout, the
                        // category name and the category key; the fee is the flag value times
                        // 10000, so a flag of 7 becomes "70000".
                        if (search.isSingle()) {
                            int singleRent = searchFlags.getSingle_rent() * 10000;
                            search.setMax_fee(String.valueOf(singleRent));

                            LayoutType.addForSearchView(search.getLayouts(), 1);
                            search.setCategory_name(searchFlags.getSingleName());
                            search.setSearch_key("category");
                        }

                        if (search.isDouble()) {
                            int doubleRent = searchFlags.getDouble_rent() * 10000;
                            search.setMax_fee(String.valueOf(doubleRent));
                            LayoutType.addForSearchView(search.getLayouts(), 2);
                            search.setCategory_name(searchFlags.getDoubleName());
                            search.setSearch_key("category");
                        }

                        // loading is cleared first so the recursive loadNextPage is not blocked;
                        // with searchFlags now set it takes the normal page request path.
                        loading = false;
                        loadNextPage();
                        return;
                    } catch (com.google.gson.JsonSyntaxException e) {
                        Logger.logException(e);
                    }
                }
                // Reached on an unsuccessful answer or a parse failure; the footer shows the error
                // and loading is left set, so scrolling sends no new request until onPause clears
                // it.
                progressBar.setVisibility(View.GONE);
                statusText.setText("読み込みに失敗しました");
                break;

            case SEARCH:
                try {
                    if (object.get("result").equals("success")) {
                        parseSearchResult(object);
                        return;
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                progressBar.setVisibility(View.GONE);
                statusText.setText("読み込みに失敗しました");
                break;

            // Loose results are appended only on success; otherwise loading stays as
            // loadLooseSearch set it.
            case LOOSE_SEARCH:
                if (ApiResponseChecker.isSuccess(object)) {
                    Rents looseRents = Rents.Companion.fromJson(object);
                    appendLooseRents(looseRents);
                }
                break;

            // On success the search joins the local saved list, is persisted, and the save button
            // is turned off; on failure a toast is shown and the save area stays visible.
            case SAVED_SEARCH_ADD:
                boolean success = false;
                try {
                    if (object.get("result").equals("success")) {
                        UiUtils.showToast("保存しました");
                        savedSearches.add(search, activity);
                        AppPreferences.saveSearches(savedSearches);
                        showSaveButton = false;
                        success = true;
                        Navigator.showRateDialogIfDue(activity, RateRemindInterval.SEARCH_SAVE);
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                if (!success) {
                    UiUtils.showToast("保存に失敗しました");
                    return;
                }
                hideSaveArea();
                break;

            case SAVED_SEARCH_DELETE:
                try {
                    if (object.get("result").equals("success")) {
                        // Removes the last stored entry, the same one showSaveDialog chose for
                        // deletion.
                        savedSearches.delete(savedSearches.getSearches().size() - 1);
                        AppPreferences.saveSearches(savedSearches);
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }

                // The current search is saved after the delete answer, completing the overwrite
                // that showSaveDialog started.
                saveSearch(search);
                break;
        }
    }

    /**
     * Returns to the state before the first page: no rents, page 0, flags cleared and the loading
     * footer removed; callers must re-add the footer before loading again.
     */
    public void resetList() {
        firstLoad = true;
        pageCount = 0;
        adapter.clear();
        rents.clear();
        needsRefresh = false;
        allLoaded = false;
        loading = false;
        listView.removeFooterView(loadingFooter);
    }

    /**
     * Does nothing while a request is pending, after the last page, or before the footer exists;
     * the progress bar and status text are looked up in the footer here.
     */
    public void loadNextPage() {
        if (allLoaded || loading || loadingFooter == null) {
            return;
        }
        loading = true;
        progressBar = loadingFooter.findViewById(R.id.progressBar);
        statusText = loadingFooter.findViewById(R.id.statusTv);
        // A single or double search without flags fetches them first; the SEARCH_FLAGS handler
        // then calls back into this method.
        if (search.isSingleDouble() && searchFlags == null) {
            String query = ApiEndpoints.searchFlagsPath(AppUtils.resolveLargeAreaCd(search), false);
            activity.sendRequestWithTag(query, null, this, ApiRequest.SEARCH_FLAGS, "SearchResultFragment");
        } else {
            String query = getRequestUrl();
            activity.sendRequestWithTag(query, null, this, ApiRequest.SEARCH, "SearchResultFragment");
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText("物件を読み込んでいます");
        }
    }

    public void hideSaveIfAll() {
        if (search.isAll()) {
            hideSaveArea();
        }
    }

    public void hideSaveArea() {
        saveAreaVisible = false;
        if (saveArea != null) {
            saveArea.setVisibility(View.GONE);
        }
        if (saveAreaDivider != null) {
            saveAreaDivider.setVisibility(View.GONE);
        }
    }

    public void showSaveArea() {
        saveAreaVisible = true;
        if (saveArea != null) {
            saveArea.setVisibility(View.VISIBLE);
        }
        if (saveAreaDivider != null) {
            saveAreaDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A successful result from a started activity clears the list back to page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            resetList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            search = (Search) getArguments().getSerializable("ARGS_SEARCH");
        }
    }

    /**
     * Builds the view around retained state: the adapter and footer are created only once, and on
     * the first load the save area starts hidden until parseSearchResult shows it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setSearch(search);

        savedSearches = AppPreferences.loadSearches();
        showSaveButton = canSaveSearch();

        rootView = inflater.inflate(R.layout.fragment_search_result, container, false);

        resultHeader = new TitleHeader(rootView, "物件一覧", activity, this);
        resultHeader.setTitle(foundCount + " 部屋");

        listView = rootView.findViewById(R.id.rents_list);
        setupViews();
        // On the first load the banner is added by parseSearchResult once rents arrive; later
        // rebuilds add it here.
        if (!firstLoad) {
            addTomosBanner();
        }
        if (loadingFooter == null) {
            loadingFooter = View.inflate(activity, R.layout.loading, null);
        }
        // The footer, which holds the progress bar, is attached only while pages remain.
        if (!allLoaded) {
            listView.addFooterView(loadingFooter);
        }
        if (adapter == null) {
            adapter = new SearchResultAdapter(this, activity, new ArrayList<>());
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        if (!showSaveButton || firstLoad) {
            hideSaveArea();
        }

        noItemView = rootView.findViewById(R.id.noItemView);
        noItemView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.showFragment(getFragmentManager(),
                        SearchChangeFragment.newInstance(search, SearchResultFragment2.this, 0));
            }
        });

        mapFab = rootView.findViewById(R.id.mapFab);
        if (isMapAvailable()) {
            mapFab.setVisibility(View.VISIBLE);
            mapFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance().logEvent("show-rentList-map", "tap", "");
                    openMap();
                }
            });
        } else {
            mapFab.setVisibility(View.GONE);
        }

        // History and keyword records are written on every view creation.
        saveSearchHistory();
        saveRecentKeyword();
        return rootView;
    }

    /**
     * Cancels every pending request tagged "SearchResultFragment" and clears loading, so loading
     * can start again after resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ApiClient.getInstance().cancelRequests("SearchResultFragment");
        loading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logSearch(search);

        // The screen name uses the part of the current request path from "?" onward.
        int startPos = getRequestUrl().indexOf("?");
        AnalyticsTracker.getInstance().logScreenOpen(activity, "/search/estate_list/" + getRequestUrl().substring(startPos));

        hideSaveIfAll();
        List<Search> histories = AppPreferences.loadSearches().getSearches();
        // The flag follows the stored list on every resume, so deletions made elsewhere count.
        saveLimitReached = histories != null && histories.size() >= Searches.getSizeLimit();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // After reloadSearch the list is cleared and reloaded; resetList removed the footer, so it
        // is re-added and the adapter set again before loading.
        if (needsRefresh) {
            resetList();
            if (!allLoaded) {
                listView.addFooterView(loadingFooter);
                listView.setAdapter(adapter);
            }
            loadNextPage();
            needsRefresh = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }

    /**
     * Loads the next page when the last row is visible, that is when first visible plus visible
     * count equals the total, headers and footer included.
     */
    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (total == (first + visible)) {
            loadNextPage();
        }
    }

    /**
     * Parses one page with Gson, shows the found count in the header, and advances pageCount.
     */
    public void parseSearchResult(JSONObject object) {

        com.google.gson.Gson converter = new com.google.gson.Gson();
        Rents results = converter.fromJson(String.valueOf(object), Rents.class);
        foundCount = results.getFound();
        resultHeader.setTitle(foundCount + " 部屋");
        pageCount++;

        if (firstLoad) {
            int startPos = getRequestUrl().indexOf("?");
            AnalyticsTracker.getInstance().logEvent("searchCount", "searched", "count=" + foundCount + "&search_query=" + getRequestUrl().substring(startPos));
        }

        // On the first non-empty page the banner and, when saving is allowed, the save area
        // appear.
        if (results.getRents().size() > 0) {
            if (adapter.getCount() == 0 && firstLoad) {
                SearchResultFragment2.this.addTomosBanner();
                showSaveButton = canSaveSearch();
                if (showSaveButton) {
                    showSaveArea();
                }
            }
            adapter.addAll(results.getRents());
            rents.addAll(results.getRents());
            loading = false;
        } else if (foundCount == 0) {
            adapter.addAll(new ArrayList<ListItem>() {{
                add(ListItem.EMPTY);
            }});
            listView.removeHeaderView(tomosBanner);
            noItemView.setVisibility(View.VISIBLE);
            hideSaveArea();
            showSaveButton = false;
            emptyResult = true;
        }

        loading = false;
        firstLoad = false;

        // The footer stays until the adapter holds as many rents as the server reports; returning
        // here leaves the extras for the last page.
        if (adapter.getRentCount() >= foundCount) {
            listView.removeFooterView(loadingFooter);
            allLoaded = true;
        } else {
            return;
        }

        // Condition tags and loose results appear only for savable searches opened from
        // SearchActivity that are not category, recommended, same-building or related listings.
        if (!canSaveSearch() || !(activity instanceof SearchActivity) || search.hasCategoryCondition() || isRecommended() || isSameBuilding() || isRelated()) {
            return;
        }

        // Example: 15 found rents get the footer, the tags and a loose search; 50 get only the
        // footer and tags; 150 get neither.
        if (foundCount > 100) {
            return;
        }
        SearchTag[] tags = buildSearchTags();
        adapter.setTotalCount(foundCount);
        adapter.add(ListItem.SECTION_FOOTER);
        if (tags.length > 0) {
            adapter.add(buildSearchTags());
        }

        if (foundCount > 20) {
            return;
        }
        loadLooseSearch();
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean isMapAvailable() {
        return !isRecommended() && !isSameBuilding() && !isRelated();
    }

    /**
     * Builds one removable tag per active condition; tags passed 1 open an editor dialog, tags
     * passed 0 clear their condition at once, and each change ends in reloadSearch.
     */
    private SearchTag[] buildSearchTags() {
        List<SearchTag> tags = new ArrayList<>();
        if (search.hasKeywordCondition()) {
            String tagLabel = "キーワード:" + search.getQ();
            SearchTag tag = new SearchTag(0, tagLabel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.setQ("");
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        // Only one of station, area and commute gets a tag, checked in that order.
        if (search.hasStationCondition()) {
            List<String> stations = new ArrayList<>(search.getStation().getNames());
            String tagLabel;
            int count = stations.size();
            // Up to two names are listed in full; from three on, the first two plus the count, so
            // four stations A to D read "駅:A,B…(4)".
            if (0 < count && count < 3) {
                tagLabel = "駅:" + ListUtils.join(",", stations);
            } else if (3 <= count) {
                tagLabel = "駅:" + ListUtils.join(",", stations.subList(0, 2)) + "…(" + count + ")";
            } else {
                tagLabel = "駅:";
            }
            // The query is captured now so the dismiss listener can tell whether the dialog
            // changed the selection.
            String query = search.getStation().getQuery();
            SearchTag tag = new SearchTag(1, tagLabel, new StationTagListener(this, query));
            tags.add(tag);
        } else if (search.hasAreaCondition()) {
            List<String> areas = new ArrayList<>(search.getArea().getNames());
            String tagLabel;
            int count = areas.size();
            if (0 < count && count < 3) {
                tagLabel = "エリア:" + ListUtils.join(",", areas);
            } else if (3 <= count) {
                tagLabel = "エリア:" + ListUtils.join(",", areas.subList(0, 2)) + "…(" + count + ")";
            } else {
                tagLabel = "エリア:";
            }
            String query = search.getArea().getQuery();
            SearchTag tag = new SearchTag(1, tagLabel, new AreaTagListener(this, query));
            tags.add(tag);
        } else if (search.hasCommuteCondition()) {
            // Commute names are joined with trailing commas, and the last comma is cut off.
            String tagLabel = "通勤通学時間:";
            for (Commute c : search.getCommutes().getCommuteList()) {
                tagLabel += c.getJaShort() + ",";
            }
            tagLabel = tagLabel.substring(0, tagLabel.length() - 1);
            String query = search.getCommutes().getQuery();
            SearchTag tag = new SearchTag(1, tagLabel, new CommuteTagListener(this, query));
            tags.add(tag);
        }
        if (search.hasFeeCondition()) {
            String tagLabel = search.getJaRentalFee();
            SearchTag tag = new SearchTag(1, tagLabel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FeeRangeDialog feeDialog = FeeRangeDialog.newInstance(activity);
                    feeDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int minPos = feeDialog.getPicker1().getValue();
                            int maxPos = feeDialog.getPicker2().getValue();
                            // A minimum above the maximum is rejected with a toast and the picked
                            // values are not applied.
                            if (minPos > maxPos) {
                                UiUtils.showToast("正しい値を設定してください。");
                                return;
                            }
                            // Both the fee parameter value and its picker position are stored for
                            // each bound.
                            search.setMin_fee(RentalFee.FEE_MINS().get(minPos).get(RentalFee.PARAM));
                            search.setMinFeePos(minPos);
                            search.setMax_fee(RentalFee.FEE_MAXES().get(maxPos).get(RentalFee.PARAM));
                            search.setMaxFeePos(maxPos);
                            reloadSearch();
                        }
                    });
                    feeDialog.show(getFragmentManager(), FeeRangeDialog.class.getName());
                }
            });
            tags.add(tag);
        }
        Layouts layouts = this.search.getLayouts();
        // Layout tags follow Layouts.keySort order, one per checked layout.
        for (String key : Layouts.keySort) {
            final CheckableConditionMember condition = layouts.getLayouts().get(key);
            if (condition.getVal()) {
                SearchTag tag = new SearchTag(0, condition.getName_ja(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        condition.setVal(false);
                        reloadSearch();
                    }
                });
                tags.add(tag);
            }
        }
        final StronglyDesiredCondition strongly = search.getStrongly_conditions();
        if (strongly.getIs_renovated()) {
            SearchTag tag = new SearchTag(0, "リノベーション", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strongly.setIs_renovated(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (strongly.getIs_designers()) {
            SearchTag tag = new SearchTag(0, "デザイナーズ", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strongly.setIs_designers(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (strongly.getIs_customizable()) {
            SearchTag tag = new SearchTag(0, "カスタマイズ可", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strongly.setIs_customizable(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (strongly.getIs_tomos()) {
            SearchTag tag = new SearchTag(0, "TOMOS", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strongly.setIs_tomos(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (strongly.getIs_office()) {
            SearchTag tag = new SearchTag(0, "SOHO・オフィス", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strongly.setIs_office(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (search.isOnlyStory()) {
            SearchTag tag = new SearchTag(0, "ストーリーあり", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.setOnlyStory(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (search.isOnlyTheta()) {
            SearchTag tag = new SearchTag(0, "360°写真あり", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.setOnlyTheta(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (search.hasMinutesCondition()) {
            SearchTag tag = new SearchTag(0, search.getMinute() + "分以内", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.setMinute("");
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        // Space bounds get separate tags, each clearing only its own bound.
        if (AppUtils.isNotEmpty(search.getMin_space())) {
            SearchTag tag = new SearchTag(0, RoomSpaces.getJaMinOnly(search.getMin_space()) + "〜", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.setMin_space("");
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (AppUtils.isNotEmpty(search.getMax_space())) {
            SearchTag tag = new SearchTag(0, "〜" + RoomSpaces.getJaMinOnly(search.getMax_space()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.setMax_space("");
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        final RequiredConditions requiredConditions = search.getRequired_conditions();
        // Required-condition tags follow the order from getSort(), one per checked condition.
        for (String key : requiredConditions.getSort()) {
            final CheckableConditionMember condition = requiredConditions.getRequired_conditions().get(key);
            if (condition.getVal()) {
                SearchTag tag = new SearchTag(0, condition.getName_ja(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        condition.setVal(false);
                        reloadSearch();
                    }
                });
                tags.add(tag);
            }
        }
        final BuildType buildType = search.getBuild_type();
        if (buildType.getMansion()) {
            SearchTag tag = new SearchTag(0, "マンション", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildType.setMansion(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (buildType.getApartment()) {
            SearchTag tag = new SearchTag(0, "アパート", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildType.setApartment(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }
        if (buildType.getHouse()) {
            SearchTag tag = new SearchTag(0, "戸建て 他", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildType.setHouse(false);
                    reloadSearch();
                }
            });
            tags.add(tag);
        }

        // The tags come back in the order of the checks above.
        return tags.toArray(new SearchTag[tags.size()]);
    }
}
