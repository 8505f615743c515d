/*
 * Builds the search-condition screen: a condition editor, a search button showing a live result
 * count, and lists of saved searches and search history. Each condition change cancels the
 * previous count request and sends a new one; the reply updates the button. Saved searches are
 * fetched by user id or device id. When that list is empty, a logged-in user's list comes from a
 * second endpoint, otherwise from local preferences, and either is re-sent to the server. Tapping
 * a row checks its area against the app's area setting, then merges it into the activity's search
 * and opens results. If login state changed or loading failed, onResume detaches and re-attaches
 * the fragment to rebuild the screen.
 */
package jp.garlarel.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.garlarel.MainApplication;
import jp.garlarel.adapter.SearchListAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.Search;
import jp.garlarel.data.SearchHistories;
import jp.garlarel.data.SearchSort;
import jp.garlarel.data.Searches;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.LargeAreas;
import jp.garlarel.model.SearchSaved;
import jp.garlarel.model.SearchSavedResult;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.view.SearchConditionView;
import jp.garlarel.widjet.SearchButton;

import org.json.JSONObject;

/**
 * Receives API replies as ApiCallback, edit-toggle taps as OnClickListener, and condition edits
 * from SearchConditionView as ConditionsChangeListener.
 */
public class SearchConditionFragment extends BaseFragment
        implements ApiClient.ApiCallback, View.OnClickListener, ConditionsChangeListener{
    private View rootView;
    private Searches searches;
    private Search search;
    private SearchHistories searchHistories;
    private SearchListAdapter saveAdapter;
    private SearchListAdapter historyAdapter;
    private SearchConditionView searchConditionView;
    private ListView saveListView;
    private ListView historyListView;
    /**
     * True while a list is in delete mode; row taps are ignored then, and the flag is reset
     * whenever the list becomes empty.
     */
    private boolean saveEditing = false;
    private boolean historyEditing = false;
    /**
     * Login state captured in onCreateView; onResume compares it with the current state to decide
     * whether to rebuild the fragment.
     */
    private boolean wasLoggedIn = false;
    /**
     * Set when a saved-search load fails and cleared on a successful load; while true, each
     * onResume rebuilds the fragment, which reruns the load.
     */
    private boolean loadFailed = false;
    private TextView saveEditView;
    private TextView historyEditView;
    private SearchButton searchButton;

    /**
     * Attaches an empty arguments bundle; the fragment reads all its state from the activity and
     * preferences instead.
     */
    public static SearchConditionFragment newInstance() {
        SearchConditionFragment fragment = new SearchConditionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the activity's Search object when there is one, so edits made on this screen change
        // that same object; a new Search made here is held only by this fragment.
        search = activity.getSearch();
        if (search == null) {
            search = new Search();
        }
        // Clears the category and any temporary sort left on the search, so they do not carry into
        // this screen's conditions or count.
        search.resetCategory();
        search.setTempSort(null);
        wasLoggedIn = MainApplication.isLoggedIn();

        rootView = inflater.inflate(R.layout.fragment_search_condition, container, false);

        searchButton = rootView.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty key, executeSearch skips the saved/history merge and analytics and
                // searches with the conditions edited on this screen.
                if (searchButton.isClickable()) {
                    executeSearch(search, "");
                }
            }
        });

        // Passing this as the listener makes each edit in the condition view call
        // onConditionsChanged, which refreshes the result count.
        searchConditionView = new SearchConditionView(activity, search, this, rootView);

        saveListView = rootView.findViewById(R.id.list_search_save);
        // The load is asynchronous, so saveAdapter stays null until the reply arrives;
        // updateSaveEmptyState allows for that.
        loadSavedSearches();

        historyListView = rootView.findViewById(R.id.list_search_history);
        // History is read synchronously from preferences, so its list and empty state are ready
        // before the view is returned.
        searchHistories = AppPreferences.loadSearchHistories();
        historyAdapter = new SearchListAdapter(activity, this, searchHistories);
        historyListView.setAdapter(historyAdapter);
        historyAdapter.setOnItemActionListener(new SearchListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, View view) {
                // In delete mode a tap on a row does nothing, so only the delete action works.
                if (historyEditing) return;
                Search search = searchHistories.getSearchHistories().get(position);
                checkAreaAndSearch(search, "HISTORY");
            }

            @Override
            public void onItemDelete(int position, View view) {
                showDeleteConfirm(position, "HISTORY");
            }
        });
        updateHistoryEmptyState();

        saveEditView =  rootView.findViewById(R.id.edit_search_save);
        historyEditView =  rootView.findViewById(R.id.edit_search_history);
        saveEditView.setOnClickListener(this);
        historyEditView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending requests tagged with this class name, such as the saved-search loads
        // from loadSavedSearches.
        ApiClient.getInstance().cancelRequests(SearchConditionFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaching and re-attaching destroys and recreates the view, so onCreateView runs again.
        // That recaptures wasLoggedIn and reloads saved searches for the new login state. The
        // early return skips refreshing views that are being replaced.
        if (MainApplication.isLoggedIn() != wasLoggedIn || loadFailed) {
            // ログイン状態が変化した場合や読み込みに失敗した場合はfragmentを再生成する
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                transaction.detach(this);
                transaction.commitAllowingStateLoss();

                transaction = manager.beginTransaction();
                transaction.attach(this);
                transaction.commitAllowingStateLoss();
                return;
            }
        }

        AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/search_condition/top/");

        activity.getSearch();
        // A location condition that belongs to a different large area than the app's stored one is
        // dropped.
        if (AppUtils.isNotEmpty(search.getLargeAreaCd())
                && !TextUtils.equals(search.getLargeAreaCd(), AppPreferences.loadLargeAreaCode())) {
            search.resetLocation();
        }

        // The area code is then cleared in every case, so conditions edited here count and search
        // as belonging to the app's current area.
        search.setLargeAreaCd("");

        searchConditionView.setSearch(search);
        searchConditionView.refreshAll();

        // The count is requested on every resume, so it matches any conditions changed while the
        // screen was away.
        requestSearchCount();
    }

    @Override
    public void onConditionsChanged() {
        requestSearchCount();
    }

    /**
     * Uses a tag of its own so only the previous count request is cancelled. This way a fast run
     * of edits leaves just the latest count reply to update the button.
     */
    private void requestSearchCount() {
        searchButton.refreshCountText();
        String tag =  SearchConditionFragment.class.getName() + "_count";
        ApiClient.getInstance().cancelRequest(tag);
        // Both paging arguments are 0 because onResult reads only the "found" total from the
        // reply.
        String url = ApiEndpoints.rentsPath("") + ApiEndpoints.searchQueryWithPaging(search, 0, 0);
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(url, ApiRequest.SEARCH);
        request.setCallback(this);
        request.setTag(tag);
        request.send();
    }

    private void setSearchCountText(int count) {
        // Guards against a count reply arriving when no view has set the button.
        if (searchButton == null) return;

        searchButton.setCountText(count);
    }

    /**
     * A search without a location condition loses its area code and goes straight to
     * executeSearch. Only a location-bound search for a different area asks first. For example,
     * with the app set to Tokyo, an Osaka saved search with a station condition shows the dialog.
     */
    public void checkAreaAndSearch(Search search, String search_key) {
        if (!search.hasLocationCondition()) {
            search.setLargeAreaCd("");
        }

        String lrg_area_cd = AppPreferences.loadLargeArea().getLarge_area_cd();
        if (search.getLargeAreaCd().equals(lrg_area_cd) || TextUtils.isEmpty(search.getLargeAreaCd())) {
            // 選択したエリアはアプリの地域設定と変わっていない場合
            // def:東京 search:東京 → アプリ地域：東京
            // def:東京 search:未選択 → アプリ地域：東京
            // def:大阪 search:未選択 → アプリ地域：大阪
            executeSearch(search, search_key);
            return;
        }

        // 設定している地域と違う地域の検索条件です。
        // アプリの地域設定を「大阪」に変更して検索しますか？
        LargeAreas areas = AppPreferences.loadLargeAreas();
        // Without a stored area list the method returns silently and no search runs.
        if (areas == null) {
            return;
        }

        LargeArea largeArea = areas.getLargeAreaByCode(search.getLargeAreaCd());

        // 表示用： 都道府県名
        String showName = largeArea.getLarge_area_detail_name();
        // An empty display name also aborts silently, so the dialog never shows a blank area.
        if (AppUtils.isEmpty(showName)) {
            return;
        }

        String message = "設定している地域と違う地域の検索条件です。\n" +
                "アプリの地域設定を「" + showName + "」に変更して検索しますか？";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setMessage(message);
        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes stores the search's area as the app area and updates analytics before
                // searching; Cancel (null listener) only closes the dialog.
                AppPreferences.saveLargeArea(largeArea);
                AnalyticsTracker.getInstance().setLargeArea();
                executeSearch(search, search_key);
            }
        });
        builder.setNegativeButton("キャンセル", null);
        builder.show(getFragmentManager());
    }

    /**
     * For "SAVE" and "HISTORY", the chosen conditions are merged into the activity's shared
     * search; any other key, including the empty key, skips that step. Navigation uses the parent
     * fragment's manager (the tab fragment hosting this page). Without a parent or manager, the
     * method returns after the merge and does not log or navigate.
     */
    public void executeSearch(Search search, String search_key) {
        switch (search_key) {
            case "SAVE":
                activity.getSearch().mergeAll(search);
                AnalyticsTracker.getInstance().logEvent("search_save", "select", "");
                break;
            case "HISTORY":
                activity.getSearch().mergeAll(search);
                AnalyticsTracker.getInstance().logEvent("search_history", "select", "");
                break;
        }
        if (getParentFragment() == null || getParentFragment().getFragmentManager() == null) {
            return;
        }
        AnalyticsTracker.getInstance().logSearch(search);
        Navigator.showSearchFragment(getParentFragment().getFragmentManager(), search);
    }
    /**
     * The key is carried through to onDeleteConfirmed to pick which list loses the row at this
     * position.
     */
    private void showDeleteConfirm(int position, String search_key) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setMessage("検索条件を削除しますか？");
        builder.setPositiveButton("削除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeleteConfirmed(position, search_key);
            }
        });
        builder.setNegativeButton("キャンセル", null);
        builder.show(getFragmentManager());
    }

    /**
     * Only "SAVE" and "HISTORY" are handled. History deletion is local only: the list is saved to
     * preferences and redrawn, and the empty state is rechecked.
     */
    public void onDeleteConfirmed(int position, String search_key) {
        if (search_key.equals("SAVE")) {
            deleteSavedSearch(position);
        } else if (search_key.equals("HISTORY")) {
            searchHistories.delete(position);
            AppPreferences.saveSearchHistories(searchHistories);
            historyAdapter.notifyDataSetChanged();
            updateHistoryEmptyState();
            UiUtils.showToast("削除しました");
        }
    }

    private void deleteSavedSearch(int position) {
        // The row is read before removal so its search id is still available for the server
        // request.
        Search search = searches.getSearches().get(position);
        searches.delete(position);
        // Local storage and the UI are updated before the server request, and the local removal
        // stays in place whatever the server replies.
        AppPreferences.saveSearches(searches); // local save

        saveAdapter.notifyDataSetChanged(); // update ui
        updateSaveEmptyState();

        // Server delete
        String userId = AppPreferences.loadUser().getUser_id();
        // Logged-in users are identified by user_id; otherwise the OneSignal player id is sent as
        // device_id.
        String suffix = TextUtils.isEmpty(userId) ?
                "?device_id=" + AppPreferences.loadOneSignalPlayerId()
                : "?user_id=" + userId;
        String url = ApiEndpoints.savedSearchDeletePath(search.getSearch_id()) + suffix;
        activity.sendRequest(url, null, this, ApiRequest.SAVED_SEARCH_DELETE);
    }

    /**
     * Rebuilds the saved list from server items, inserting each at index 0, which reverses their
     * order: items A, B, C become C, B, A. The result is saved locally, and a fresh adapter and
     * click listener replace any earlier ones.
     */
    public void showSavedSearches(List<SearchSaved> items) {
        searches = new Searches();
        if (items.size() > 0) {
            List<Search> searchList = new ArrayList<>();
            for (SearchSaved item : items) {
                Search search = new Search();
                search.convertFromSearchSavedResult(item);
                searchList.add(0, search);
            }
            searches.setSearches(searchList);
        }

        AppPreferences.saveSearches(searches); // local save

        saveAdapter = new SearchListAdapter(activity,this, searches);
        saveListView.setAdapter(saveAdapter);
        saveAdapter.setOnItemActionListener(new SearchListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (saveEditing) return;
                Search search = searches.getSearches().get(position);
                // A saved search is always run with a temporary newest-rent-first sort, set before
                // the area check.
                search.setTempSort(SearchSort.NEW_RENT_DESC);
                checkAreaAndSearch(search, "SAVE");
            }

            @Override
            public void onItemDelete(int position, View view) {
                showDeleteConfirm(position, "SAVE");
            }
        });

        updateSaveEmptyState();
    }

    /**
     * When the list is empty, this also leaves delete mode and resets the label, so a later row
     * does not appear already in delete mode.
     */
    public void updateHistoryEmptyState() {
        // hasRows is true when the adapter has at least one row, which shows the edit button.
        boolean hasRows = historyAdapter.getCount() > 0;

        if (this.historyEditView == null) {
            historyEditView = rootView.findViewById(R.id.edit_search_history);
        }
        if (hasRows) {
            rootView.findViewById(R.id.history_no_item).setVisibility(View.GONE);
            rootView.findViewById(R.id.hr_history_no_item).setVisibility(View.GONE);
            historyEditView.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.history_no_item).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hr_history_no_item).setVisibility(View.VISIBLE);
            historyEditView.setVisibility(View.GONE);
            historyEditView.setText("削除");
            historyEditing = false;
        }
    }

    /**
     * Before the first saved-search reply saveAdapter is null, which counts as empty and shows the
     * placeholder.
     */
    public void updateSaveEmptyState() {
        boolean hasRows = (saveAdapter != null && saveAdapter.getCount() > 0);

        if (this.saveEditView == null) {
            saveEditView = rootView.findViewById(R.id.edit_search_save);
        }
        if (hasRows) {
            rootView.findViewById(R.id.save_no_item).setVisibility(View.GONE);
            rootView.findViewById(R.id.hr_save_no_item).setVisibility(View.GONE);
            saveEditView.setVisibility(View.VISIBLE);

        } else {
            rootView.findViewById(R.id.save_no_item).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hr_save_no_item).setVisibility(View.VISIBLE);
            saveEditView.setVisibility(View.GONE);
            saveEditView.setText("削除");
            saveEditing = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Each toggle flips the label between 削除 and 完了 along with the mode flag, then redraws the
        // rows. The edit buttons are visible only when their list has rows, so the adapters are
        // set whenever these cases run.
        switch (v.getId()) {
            case R.id.edit_search_save:
                if (saveEditing) {
                    saveEditView.setText("削除");
                    saveEditing = false;
                } else {
                    saveEditView.setText("完了");
                    saveEditing = true;
                }
                saveAdapter.notifyDataSetChanged();
                updateSaveEmptyState();
                break;
            case R.id.edit_search_history:
                if (historyEditing) {
                    historyEditView.setText("削除");
                    historyEditing = false;
                } else {
                    historyEditView.setText("完了");
                    historyEditing = true;
                }
                historyAdapter.notifyDataSetChanged();
                updateHistoryEmptyState();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * These getters expose the modes; both adapters are constructed with this fragment.
     */
    public boolean isSaveEditing() {
        return saveEditing;
    }

    public boolean isHistoryEditing() {
        return historyEditing;
    }

    /**
     * Chooses the device endpoint when no user id is stored, otherwise the user endpoint. The
     * reply comes back as SAVED_SEARCH_DEVICE_GET or SAVED_SEARCH_USER_GET. The class-name tag
     * lets onPause cancel it, and the placeholder is hidden while it loads.
     */
    private void loadSavedSearches() {
        String url;
        ApiRequest request;

        String userId = AppPreferences.loadUser().getUser_id();

        if (TextUtils.isEmpty(userId)) {
            url = ApiEndpoints.savedSearchByDevicePath(AppPreferences.loadOneSignalPlayerId());
            request = ApiRequest.SAVED_SEARCH_DEVICE_GET;
        } else {
            url = ApiEndpoints.savedSearchByUserPath(userId);
            request = ApiRequest.SAVED_SEARCH_USER_GET;
        }

        activity.sendRequestWithTag(url, null, this, request, SearchConditionFragment.class.getName());
        rootView.findViewById(R.id.save_no_item).setVisibility(View.GONE);
    }


    /**
     * Used only when a logged-in user's saved list comes back empty; its reply arrives as
     * SEARCH_SAVED.
     */
    private void requestSavedSearchList() {
        String url = ApiEndpoints.likedConditionPath(AppPreferences.loadUser().getUser_id());
        activity.sendRequestWithTag(url, null, this, ApiRequest.SEARCH_SAVED, SearchConditionFragment.class.getName());
        rootView.findViewById(R.id.save_no_item).setVisibility(View.GONE);
    }

    /**
     * Sends one add request per item, in reverse of the given order (A, B, C go out as C, B, A);
     * an empty list sends nothing. Each payload gets user_id, or device_id when no user id exists,
     * plus the app's current area code.
     */
    private void sendLocalSavedSearches(List<SearchSaved> items) {
        List<SearchSaved> reversed = new ArrayList<>(items);
        Collections.reverse(reversed);

        String id = AppPreferences.loadUser().getUser_id();
        String key = "user_id";
        if (TextUtils.isEmpty(id)) {
            key = "device_id";
            id = AppPreferences.loadOneSignalPlayerId();
        }

        for (SearchSaved savedItem : reversed) {
            Map<String, String> data = savedItem.getAddSendData();
            data.put(key, id);
            data.put("large_area_cd", AppPreferences.loadLargeAreaCode());
            String url = ApiEndpoints.savedSearchPath();
            activity.sendRequest(url, data, this, ApiRequest.SAVED_SEARCH_ADD);
        }
    }

    @Override
    public void onResult(JSONObject json, ApiRequest request) {
        // Replies that arrive after the fragment is no longer active are dropped.
        if (!isActive()) return;

        switch (request) {
            // On success the items are first sent to the server by sendLocalSavedSearches and then
            // shown.
            case SEARCH_SAVED: {
                if (ApiResponseChecker.isSuccess(json)) {
                    SearchSavedResult result = new com.google.gson.Gson().fromJson(json.toString(), SearchSavedResult.class);
                    List<SearchSaved> items = result.getSearch_conditions();
                    sendLocalSavedSearches(items);
                    showSavedSearches(items);
                    loadFailed = false;
                } else {
                    // Marking the load failed makes the next onResume rebuild the fragment and
                    // retry.
                    UiUtils.showToast("保存した条件の読み込みに失敗しました");
                    updateSaveEmptyState();
                    loadFailed = true;
                }
                break;
            }
            case SAVED_SEARCH_DEVICE_GET:
            case SAVED_SEARCH_USER_GET: {
                if (ApiResponseChecker.isSuccess(json)) {
                    SearchSavedResult result = new com.google.gson.Gson().fromJson(json.toString(), SearchSavedResult.class);
                    List<SearchSaved> items = result.getSearch_conditions();
                    // A non-empty server list is shown as is; an empty one falls back to the
                    // second endpoint for logged-in users, or to the locally saved list otherwise.
                    if (!items.isEmpty()) {
                        showSavedSearches(items);
                        loadFailed = false;
                    } else {
                        if (MainApplication.isLoggedIn()) {
                            requestSavedSearchList();
                        } else {
                            searches = AppPreferences.loadSearches();
                            saveAdapter = new SearchListAdapter(activity, this, searches);
                            saveListView.setAdapter(saveAdapter);
                            updateSaveEmptyState();

                            List<SearchSaved> sendItems = new ArrayList<>();

                            // Each locally stored Search is converted to the server's item form so
                            // it can be uploaded.
                            for (Search search : searches.getSearches()) {
                                sendItems.add(search.toSearchSavedResult());
                            }

                            // 作成したデータをAPIに送信する
                            sendLocalSavedSearches(sendItems);
                        }
                    }
                } else {
                    UiUtils.showToast("保存した条件の読み込みに失敗しました");
                    updateSaveEmptyState();
                    loadFailed = true;
                }
                break;
            }
            // Shows the same toast for any reply to a delete request; the reply is not examined.
            case SAVED_SEARCH_DELETE:
                UiUtils.showToast("削除しました");
                break;
            case SEARCH:
                try {
                    // A reply without an integer "found" field throws JSONException, which is
                    // caught, logged and reported with a toast.
                    setSearchCountText(json.getInt("found"));
                } catch (Exception e) {
                    Logger.logThrowable(e);
                    UiUtils.showToast("件数の取得に失敗しました");
                }
                break;
        }
    }
}
