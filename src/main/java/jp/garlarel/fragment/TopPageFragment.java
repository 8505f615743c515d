/*
 * Shows the app's top page by fetching top-page content and search flags through the activity,
 * then building one section view per TopPage.SORT into contentsArea at the child index equal to
 * that sort's ordinal. onResume drives loading, and onResult parses each response by request type
 * and calls showContents once both parts are present. Sections are added or refreshed through
 * posted Handler tasks in enum order. The recommendation section follows its own chain:
 * loadRecommendations, then handleRecommendResponse, then possibly a favourites fetch or
 * favourite-based related rooms, ending in showRecommendWithoutLogin. Carousel and page scroll
 * positions are saved on pause, on rent taps and on view destruction, and are reapplied when the
 * views are rebuilt.
 */
package jp.garlarel.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import jp.garlarel.MainApplication;
import jp.garlarel.adapter.CategoryAdapter;
import jp.garlarel.adapter.ColumnAdapter;
import jp.garlarel.adapter.RentAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.data.EditingMessagesHolder;
import jp.garlarel.data.Fav;
import jp.garlarel.data.History;
import jp.garlarel.data.Search;
import jp.garlarel.data.SearchSort;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.Rents;
import jp.garlarel.model.SearchFlags;
import jp.garlarel.model.TopPage;
import jp.garlarel.network.ApiClient;
import jp.garlarel.network.ApiClient.ApiCallback;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.EndlessScrollListener;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;
import jp.garlarel.view.BannerSlider;
import jp.garlarel.widjet.ScrollDetectorView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トップページ
 */
public class TopPageFragment extends BaseFragment implements
        RentAdapter.OnRentActionListener,
        ColumnAdapter.OnColumnClickListener,
        ApiCallback {
    /**
     * Tags passed to sendRequestWithTag for the two startup requests. Each tag joins this class
     * name and the request enum name with an underscore, so the two requests get distinct tags.
     */
    public static final String TOP_PAGE_KEY = TopPageFragment.class.getName() + "_" + ApiRequest.TOP_PAGE.name();
    public static final String SEARCH_FLAGS_KEY = TopPageFragment.class.getName() + "_" + ApiRequest.SEARCH_FLAGS.name();

    /**
     * Banner helper bound to the current root view. It is created in onCreateView and set to null
     * in onDestroyView. onPause cancels its timer and onResume starts its banner.
     */
    private BannerSlider viewHelper;

    /**
     * Parsed responses. showContents runs only once both are non-null. topPage is reset to null
     * when its request fails, so the next loadDataIfReady requests it again.
     */
    private TopPage topPage;
    private SearchFlags searchFlags;

    private View rootView;
    private LinearLayout loadingArea;
    private LinearLayout contentsArea;

    /**
     * Vertical scroll container. Its scroll Y is captured in onDestroyView and reapplied by
     * restoreScrollPosition after the last section is added.
     */
    private ScrollDetectorView scrollArea;
    /**
     * Kept so that setupScrollDetection can remove the listener it registered on an earlier layout
     * pass before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener;

    /**
     * Page scroll offset in pixels, written in onDestroyView and read only by
     * restoreScrollPosition.
     */
    private int savedScrollY;

    /**
     * Section building and refreshes are posted to this handler, so each section runs as its own
     * message, in posting order, after the current callback returns.
     */
    private Handler handler = new Handler();

    /**
     * Mirrors the stored overwrite-favourites flag. It is read in onCreate and on every favourites
     * response, and cleared when favourite-based recommendations are requested.
     */
    private boolean favoriteSyncPending = false;
    /**
     * Set just before opening a rent detail so that onPause keeps the positions recorded by
     * onRentClick instead of saving again. It is reset in onResume.
     */
    public boolean returningFromRent = false;
    /**
     * True once recommendation rents have been bound. From then on, setupSectionRecycler builds a
     * new RECOMMEND adapter instead of only notifying the old one.
     */
    private boolean recommendReady = false;
    /**
     * True while a favourites request started by requestFavorites is outstanding. It keeps
     * handleRecommendResponse from issuing a second one, and the FAVORITE branch of onResult
     * clears it.
     */
    private boolean favoriteRequested = false;
    /**
     * Set when the recommendation section has nothing to show and must wait for favourites before
     * choosing between the fallback and favourite-based recommendations.
     */
    private boolean awaitingFavorites = false;
    /**
     * Computed in showContents as logged in and RECOMMEND displayed. While it is true and no rents
     * exist, bindRecommendSection shows the loading view rather than the favourite prompt.
     * loadFavoriteRecommendations does nothing while it is false.
     */
    private boolean recommendEnabled = false;
    /**
     * True when the recommendation list is the favourite-based fallback. bindRecommendSection then
     * hides the more link.
     */
    private boolean recommendFallback = false;

    /**
     * Registered only for the carousel sorts listed in setupSectionRecycler.
     * saveSectionScrollState reads the first two maps. The position and offset maps are read back
     * when a carousel's recycler is rebuilt.
     */
    private HashMap<TopPage.SORT, RecyclerView> sectionRecyclers = new HashMap<>();
    private HashMap<TopPage.SORT, LinearLayoutManager> sectionLayoutManagers = new HashMap<>();
    private HashMap<TopPage.SORT, Integer> sectionScrollOffsets = new HashMap<>();
    public HashMap<TopPage.SORT, Integer> sectionScrollPositions = new HashMap<>();
    /**
     * Layout manager of the category list, kept so onPause can save its state into
     * categoryScrollState for setupCategoryList to restore.
     */
    private LinearLayoutManager categoryLayoutManager;

    private Parcelable categoryScrollState;

    /**
     * Records, for each registered carousel, the first visible item index and the first attached
     * child's top minus the recycler's top padding. The pair feeds scrollToPositionWithOffset
     * later. For example, a child top of 24 with padding 16 stores offset 8.
     */
    public void saveSectionScrollState() {
        for (TopPage.SORT sort : TopPage.SORT.values()) {
            RecyclerView recyclerView = sectionRecyclers.get(sort);
            LinearLayoutManager layoutManager = sectionLayoutManagers.get(sort);
            if (recyclerView != null && layoutManager != null) {
                int position = layoutManager.findFirstVisibleItemPosition();
                sectionScrollPositions.put(sort, position);
                View firstChild = recyclerView.getChildAt(0);
                // With no attached child, for example before the first layout, the offset falls
                // back to 0.
                int offset = (firstChild == null) ? 0 : firstChild.getTop() - recyclerView.getPaddingTop();
                sectionScrollOffsets.put(sort, offset);
            }
        }
    }

    /**
     * Builds the horizontal category list. Saved state is restored into the new layout manager
     * before it is attached. The adapter receives the search flags and the root view width. A tap
     * reads the flag at the tapped index, starts a fresh Search sorted by recommendation, applies
     * that flag's value and name, logs the tap and opens the search screen.
     */
    public void setupCategoryList(View view) {
        RecyclerView categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);
        categoryLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // categoryScrollState is null on first build. It is filled only by onPause.
        if (categoryScrollState != null) {
            categoryLayoutManager.onRestoreInstanceState(categoryScrollState);
        }
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        CategoryAdapter categoryAdapter = new CategoryAdapter(searchFlags, rootView.getWidth(), getContext());
        categoryAdapter.setCategoryClickListener(index -> {
            SearchFlags.Flag category = searchFlags.getFlags().get(index);
            String query = category.getCategory_value();
            String categoryName = category.getCategory_name();
            // A new Search replaces the activity's current one, so conditions from an earlier
            // search are not carried into the category search.
            activity.setSearch(new Search());
            Search search = activity.getSearch();
            search.setTempSort(SearchSort.RECOMMENDED_DESC);
            search.setStronglyConditionsOrCategory(query, categoryName);
            AnalyticsTracker.getInstance().logEvent(
                    "top_category_condition", "tap", "condition=" + query);
            Navigator.showSearchFragment(getFragmentManager(), search);
        });
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public void onRentClick(TopPage.SORT sort, int position, Rent rent) {
        PageType pageType = PageType.NONE;
        saveSectionScrollState();
        boolean isRec = false;
        switch (sort) {
            case NEW_PICKUP:
            case RECOMMEND:
            case RENOVATION:
            case DESIGNERS:
            case TOMOS:
            case EXPOSED_CONCRETE:
            case INSTAGRAM:
            case ROOF_BALCONY:
            case MAISONETTE:
                sectionScrollPositions.put(sort, position);
                if (sort == TopPage.SORT.RECOMMEND) {
                    pageType = PageType.recAlsoLooked;
                    isRec = true;
                }
                break;
            default:
                break;
        }

        // Must be set before navigating: the detail screen pauses this fragment, and onPause would
        // otherwise overwrite the tapped position with a fresh snapshot.
        returningFromRent = true;
        Navigator.showRentDetailFragment(getFragmentManager(), rent.getRent_id(), rent.getRent_name(), isRec, pageType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状態フラグの復元
        favoriteSyncPending = AppPreferences.loadOverwriteFav();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_top, container, false);
        contentsArea = rootView.findViewById(R.id.contents_area);
        contentsArea.setVisibility(View.GONE);
        loadingArea = rootView.findViewById(R.id.loading_area);
        scrollArea = rootView.findViewById(R.id.scroll_area);
        rootView.findViewById(R.id.menu_journal).setOnClickListener(v -> {
            String columnTitle = (topPage != null) ? topPage.getRentsTitle(TopPage.SORT.COLUMNS) : "暮らしのコラム";
            Navigator.openWebPageWithKey(activity, "", columnTitle, "right_header_menu");
        });

        viewHelper = new BannerSlider(this, activity, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (scrollArea == null) {
            scrollArea = rootView.findViewById(R.id.scroll_area);
        }
        savedScrollY = scrollArea.getScrollY();
        viewHelper = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeNoticeFragment();
        removeMessageFragment();
        Timer timer = viewHelper.timer;
        if (timer != null) {timer.cancel();}
        if (!returningFromRent) {
            saveSectionScrollState();
        }
        if (categoryLayoutManager != null) {
            categoryScrollState = categoryLayoutManager.onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        removeNoticeFragment();
        removeMessageFragment();
        // 地域設定完了メッセージ
        if (activity.isAreaSelected()) {
            showMessageFragment("地域を"+AppPreferences.loadLargeArea().getLarge_area_detail_name()+"に設定しました。");
            activity.clearAreaSelected();
        }
        EditingMessagesHolder.getInstance().clear();
        returningFromRent = false;
        loadDataIfReady();

        AnalyticsTracker.getInstance().logScreenOpen(activity, "/");
        // 検索条件初期化
        activity.setSearch(new Search());
        activity.reloadTab();

        viewHelper.initBanner(activity);
    }

    /**
     * Requests only the parts that are missing. When both are already held, for example after
     * returning with the same fragment instance, contents are shown at once. Otherwise onResult
     * calls showContents after the second response arrives.
     */
    private void loadDataIfReady() {
        if (topPage == null) {
            loadTopPage();
        }
        if (searchFlags == null) {
            loadSearchFlags();
        }
        if (topPage != null && searchFlags != null) {
            showContents();
        }
    }

    /**
     * Fetches server-side browsing history for the stored user and area. The HISTORY branch of
     * onResult saves the ids and then asks for related rooms.
     */
    private void loadHistory() {
        String userId = AppPreferences.loadUser().getUser_id();
        String areaCd = AppPreferences.loadLargeAreaCode();
        String path = ApiEndpoints.historyPath(userId, areaCd);
        ApiClient.ApiRequest req = new ApiClient.ApiRequest(path, ApiRequest.HISTORY);
        req.setCallback(this);
        req.send();
    }

    /**
     * Requests rooms related to recent history. It uses this fragment as the callback, so the
     * result lands in the RELATED_ROOMS branch of onResult and fills the related-rooms section.
     */
    private void loadRelatedRoomsFromIds() {
        List<String> ids = new ArrayList<>();
        List<String> historyIds = AppPreferences.loadHistory().getIds();
        // 閲覧履歴の先頭5件まで
        for (String id : historyIds) {
            // indexOf returns an id's first position. With distinct ids the loop stops at the
            // sixth, so [a,b,c,d,e,f] sends [a,b,c,d,e].
            if (historyIds.indexOf(id) >= 5) {
                break;
            }
            ids.add(id);
        }
        String areaCd = AppPreferences.loadLargeAreaCode();
        String path = ApiEndpoints.relatedRoomsPath(ids, areaCd);
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(path, ApiRequest.RELATED_ROOMS);
        request.setCallback(this);
        request.send();
    }

    public void loadTopPage() {
        // Tagged with TOP_PAGE_KEY. The response returns through onResult as TOP_PAGE.
        activity.sendRequestWithTag(ApiEndpoints.topPagePath(AppPreferences.loadLargeArea().getLarge_area_cd()), null, this, ApiRequest.TOP_PAGE, TOP_PAGE_KEY);
    }

    public void loadSearchFlags() {
        // Tagged with SEARCH_FLAGS_KEY. The response returns through onResult as SEARCH_FLAGS.
        activity.sendRequestWithTag(ApiEndpoints.searchFlagsPath(AppPreferences.loadLargeArea().getLarge_area_cd(), true), null, this, ApiRequest.SEARCH_FLAGS, SEARCH_FLAGS_KEY);
    }

    public void requestFavorites(String user_id) {
        // Asks for the first page, offset 0, of liked rents, most recent first. The flag is set
        // after sending and cleared in the FAVORITE branch of onResult.
        String path = ApiEndpoints.likedRentsPath(user_id, 0, "new_like_recent_desc");
        activity.sendRequest(path, null, this, ApiRequest.FAVORITE);
        favoriteRequested = true;
    }


    public void loadRecommendations() {
        // Called from showContents only when recommendEnabled is true. The response is passed to
        // handleRecommendResponse.
        String userId = AppPreferences.loadUser().getUser_id();
        String areaCd = AppPreferences.loadLargeArea().getLarge_area_cd();
        String path = ApiEndpoints.recommendPath(userId, areaCd);
        activity.sendRequest(path, null, this, ApiRequest.RECOMMEND);
    }

    public void bindSectionHeader(SectionViewHolder holder, TopPage.SORT sort) {
        // Colours the section from the sort's colour resources and sets its title and description,
        // hiding the description when it is empty. The more link is wired and tinted only for
        // sorts with hasMore, and hidden for the rest.
        Resources resources = activity.getResources();
        holder.container.setBackgroundColor(resources.getColor(sort.backColor));
        String title = topPage.getRentsTitle(sort);
        String description = topPage.getRentsText(sort);

        holder.titleView.setText(title);
        if (sort == TopPage.SORT.TOMOS) {
            // The listener removes itself on first run, so it fires once, after layout, when the
            // line count is known. If the title wraps, fixed two-line text replaces it. Returning
            // false skips that draw so the new text is drawn on the next pass.
            holder.titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override public boolean onPreDraw() {
                    holder.titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (holder.titleView.getLineCount() > 1) {
                        holder.titleView.setText("TOMOS\n暮らしを灯す部屋");
                    }
                    return false;
                }
            });
        }
        holder.textView.setText(description);
        if (AppUtils.isEmpty(description)) {holder.textView.setVisibility(View.GONE);}
        holder.titleView.setTextColor(resources.getColor(sort.headerColor));
        if (sort.hasMore) {
            holder.moreArea.setOnClickListener(v -> onSectionMoreClicked(sort));
            if (sort == TopPage.SORT.HOTEL_PASS) {
                holder.moreText.setText("サブスくらしで探す");
            }
            holder.moreText.setTextColor(resources.getColor(sort.headerColor));
            holder.moreImage.setColorFilter(resources.getColor(sort.headerColor));
        } else {
            holder.moreArea.setVisibility(View.GONE);
        }
    }

    private void onSectionMoreClicked(TopPage.SORT sort) {
        // Three sorts (RECOMMEND, NEW_PICKUP and RELATED_ROOMS) fill a fresh Search and fall
        // through to the search screen at the end. The others open their own screen or a web page
        // and return. Sorts not listed do nothing.
        activity.setSearch(new Search());
        Search search = activity.getSearch();
        switch (sort) {
            case RECOMMEND:
                search.setTempSort(SearchSort.RECOMMENDED_DESC);
                String recQuery = "recommended=1&strongly_desired_condition=is_recommend";
                search.setCategory_query(recQuery);
                search.setCategory_name(topPage.getRentsTitle(sort));
                search.setSearch_key("category");
                break;
            case NEW_PICKUP:
                search.setTempSort(SearchSort.NEW_RENT_DESC);
                search.setOnlyRecommended(true);
                break;
            case RENOVATION:
                Navigator.showStronglyDesiredRents(getFragmentManager(), activity, StronglyDesiredCondition.Key.RENOVATED);
                return;
            case DESIGNERS:
                Navigator.showStronglyDesiredRents(getFragmentManager(), activity, StronglyDesiredCondition.Key.DESIGNERS);
                return;
            case TOMOS:
                Navigator.showStronglyDesiredRents(getFragmentManager(), activity, StronglyDesiredCondition.Key.TOMOS);
                return;
            case EXPOSED_CONCRETE:
                Navigator.showNewRents(getFragmentManager(), activity, "exposed_concrete", topPage.getRentsTitle(sort));
                return;
            case INSTAGRAM:
                Navigator.showNewRents(getFragmentManager(), activity, "instagram", topPage.getRentsTitle(sort));
                return;
            case ROOF_BALCONY:
                Navigator.showNewRents(getFragmentManager(), activity, "roof_balcony", topPage.getRentsTitle(sort));
                return;
            case MAISONETTE:
                Navigator.showNewRents(getFragmentManager(), activity, "maisonette", topPage.getRentsTitle(sort));
                return;
            case RELATED_ROOMS:
                // Uses up to the first five history ids, joined with "-" into the related_rents
                // query, marked as a category search under the section's title.
                List<String> relatedIds = ListUtils.subListSafe(AppPreferences.loadHistory().getIds(), 0, 5);
                search.setTempSort(SearchSort.RECOMMENDED_DESC);
                String query = "related_rents=1&rent_id=" + ListUtils.join("-", relatedIds);
                search.setCategory_query(query);
                search.setCategory_name(topPage.getRentsTitle(sort));
                search.setSearch_key("category");
                break;
            case HOTEL_PASS:
                openUrl(ApiEndpoints.livingPassBaseUrl + "?utm_source=goodroom&utm_medium=referral&utm_campaign=android_app_top");
                return;
            case COLUMNS:
                Navigator.openWebPageWithKey(activity, "", topPage.getRentsTitle(sort), "journal_cell_read_more");
                return;
            default:
                return;
        }
        Navigator.showSearchFragment(getFragmentManager(), search);
    }



    private void openUrl(String url) {
        // Opens the URL with a VIEW intent. If no app can handle it, or a NullPointerException
        // occurs, a long toast is shown through the application context instead.
        try{
            Uri uri	  = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch(NullPointerException e){
            Toast.makeText(MainApplication.getAppContext(), "ブラウザが開けませんでした", Toast.LENGTH_LONG).show();
        } catch(ActivityNotFoundException e){
            Toast.makeText(MainApplication.getAppContext(), "ブラウザが開けませんでした", Toast.LENGTH_LONG).show();
        }
    }

    public void handleRecommendResponse(JSONObject response) {
        // Chooses how to fill the recommendation section. With rents, it shows them and marks the
        // section ready. With none and a favourites request outstanding, it waits for it. With
        // none and no local favourites, it waits and requests favourites from the server. With
        // local favourites, it tries favourite-based recommendations. A parse failure also goes to
        // that last path.
        try {
            Gson json = new Gson();
            Rents rents = json.fromJson(String.valueOf(response), Rents.class);
            if (rents.getRents().size() > 0) {
                recommendEnabled = false;
                recommendFallback = false;
                recommendReady = true;
                topPage.setRecommendRentsDisplay(rents.getRents());
                refreshSection(TopPage.SORT.RECOMMEND);
            } else if (favoriteRequested) {
                awaitingFavorites = true;
            } else if (AppPreferences.loadFav().getIds().isEmpty()) {
                awaitingFavorites = true;
                requestFavorites(AppPreferences.loadUser().getUser_id());

            } else {
                loadFavoriteRecommendations();
            }
        } catch (Exception e) {
            loadFavoriteRecommendations();
        }
    }

    public void showRecommendWithoutLogin() {
        // Switches the section into fallback mode: the more link is hidden, waiting stops and the
        // section is rebound. If no recommendation rents are held, bindRecommendSection shows the
        // favourite prompt, because recommendEnabled is false here.
        recommendEnabled = false;
        recommendFallback = true;
        awaitingFavorites = false;
        recommendReady = true;
        refreshSection(TopPage.SORT.RECOMMEND);
    }


    public void bindRelatedRooms() {
        // Finds the section by ordinal and hides its cell area when no related rents are held. The
        // more link appears only with five or more rents. A new layout manager and adapter are
        // attached on each call.
        View container = contentsArea.getChildAt(TopPage.SORT.RELATED_ROOMS.ordinal());
        SectionViewHolder holder = new SectionViewHolder(container);
        List<Rent> rentsDisplay = topPage.getRentsDisplay(TopPage.SORT.RELATED_ROOMS);
        if (rentsDisplay.size() <= 0) {
            holder.cellArea.setVisibility(View.GONE);
            return;
        }

        holder.cellArea.setVisibility(View.VISIBLE);
        holder.titleView.setText(topPage.getRentsTitle(TopPage.SORT.RELATED_ROOMS));
        if (rentsDisplay.size() < 5) {
            holder.moreArea.setVisibility(View.GONE);
        } else {
            holder.moreArea.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        RentAdapter rentAdapter = new RentAdapter(rentsDisplay, TopPage.SORT.RELATED_ROOMS, this);
        holder.recyclerView.setAdapter(rentAdapter);
    }

    private void loadFavoriteRecommendations() {
        // Proceeds only while recommendEnabled is true and local favourites exist, sending up to
        // the first ten favourite ids. A dedicated callback is used so the result fills the
        // recommendation list rather than going through the related-rooms branch of onResult.
        if (!recommendEnabled) {return;}

        List<String> ids = AppPreferences.loadFav().getIds();
        if (ids.isEmpty()) {return;}

        String areaCd = AppPreferences.loadLargeAreaCode();
        String path = ApiEndpoints.relatedRoomsPath(ListUtils.subListSafe(ids, 0, 10), areaCd);
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(path, ApiRequest.RELATED_ROOMS);
        request.setCallback(new ApiCallback() {
            @Override public void onResult(JSONObject response, ApiRequest type) {
                // The response can arrive after the fragment has left the screen. Binding views
                // then is skipped.
                if (!isActive()) {
                    return;
                }
                try {
                    Gson json = new Gson();
                    List<Rent> rents = json.fromJson(response.get("related_rooms").toString(), new TypeToken<ArrayList<Rent>>() {}.getType());
                    topPage.setRecommendRentsDisplay(rents);
                    showRecommendWithoutLogin();
                } catch (Exception ignore) {
                }
            }
        });
        request.send();
    }

    private void openLoginPage() {
        // Opens the account selection page in the app's web view with a GET request.
        Navigator.openWebPage(this, ApiEndpoints.accountSelectUrl, "ログイン", "get", "");
    }

    public void refreshSection(TopPage.SORT sort) {
        // Finds the section by ordinal and returns if it has not been added yet. RECOMMEND is
        // rebound from current state. RELATED_ROOMS refetches from local history, from server
        // history when logged in, or else is hidden. Other sorts only notify their existing
        // adapter.
        View container = contentsArea.getChildAt(sort.ordinal());
        if (container == null) return;
        SectionViewHolder holder = new SectionViewHolder(container);

        if (sort == TopPage.SORT.RECOMMEND) {
            bindRecommendSection(holder);
        } else if (sort == TopPage.SORT.RELATED_ROOMS) {
            if (AppPreferences.loadHistory().getIds().size() > 0) {
                loadRelatedRoomsFromIds();
            } else if (MainApplication.isLoggedIn()) {
                loadHistory();
            } else {
                holder.cellArea.setVisibility(View.GONE);
            }
        } else {
            if (holder.recyclerView != null && holder.recyclerView.getAdapter() != null) {
                holder.recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void refreshAllSections() {
        // Each refresh is posted, so all run after the current event, for example a favourite
        // toggle, has finished.
        for (TopPage.SORT type : TopPage.SORT.values()) {
            handler.post(() -> refreshSection(type));
        }
    }

    public void bindRecommendSection(SectionViewHolder holder) {
        // Shows one of three states. Logged out, it shows the login prompt. Logged in with rents,
        // it shows the list, with the more link hidden in fallback mode. Logged in without rents,
        // it shows a spinner while recommendEnabled is true and the favourite prompt otherwise.
        if (!MainApplication.isLoggedIn()) {
            holder.loggedInArea.setVisibility(View.GONE);
            holder.loggedOutArea.setVisibility(View.VISIBLE);
            holder.loginButton.setOnClickListener(v -> {
                openLoginPage();
            });
            return;
        }

        if (topPage.getRentsDisplay(TopPage.SORT.RECOMMEND).size() > 0) {
            holder.loggedInArea.setVisibility(View.VISIBLE);
            holder.loggedOutArea.setVisibility(View.GONE);
            if (recommendFallback) {
                holder.moreArea.setVisibility(View.GONE);
            } else {
                holder.moreArea.setVisibility(View.VISIBLE);
            }
            holder.loadingView.setVisibility(View.GONE);
            holder.promptFavArea.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            RentAdapter rentAdapter = new RentAdapter(topPage.getRentsDisplay(TopPage.SORT.RECOMMEND), TopPage.SORT.RECOMMEND, this);
            holder.recyclerView.setAdapter(rentAdapter);
        } else {
            holder.loggedInArea.setVisibility(View.VISIBLE);
            holder.loggedOutArea.setVisibility(View.GONE);
            holder.moreArea.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
            if (recommendEnabled) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.promptFavArea.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
                holder.promptFavArea.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setupSectionRecycler(SectionViewHolder holder, TopPage.SORT sort) {
        // An existing adapter is only notified for non-RECOMMEND sorts, and for RECOMMEND until
        // recommendReady is true, after which RECOMMEND gets a new adapter on each call. RANKING
        // lists run vertically and every other sort horizontally. COLUMNS uses a ColumnAdapter
        // over column articles.
        RecyclerView recyclerView = holder.recyclerView;
        boolean standardExists = (recyclerView.getAdapter() != null && sort != TopPage.SORT.RECOMMEND);
        boolean recommendPendingExists = (recyclerView.getAdapter() != null && sort == TopPage.SORT.RECOMMEND && !recommendReady);
        if (standardExists || recommendPendingExists) {
            recyclerView.getAdapter().notifyDataSetChanged();
            return;
        }

        int orientation = (sort == TopPage.SORT.RANKING) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, orientation, false);
        recyclerView.setLayoutManager(layoutManager);
        final RecyclerView.Adapter adapter = (sort == TopPage.SORT.COLUMNS)
                ?   new ColumnAdapter(topPage.getColumnDisplay(), sort, this)
                :   new RentAdapter(topPage.getRentsDisplay(sort), sort, this);
        switch (sort) {
            case NEW_PICKUP:
            case RECOMMEND:
            case RENOVATION:
            case DESIGNERS:
            case TOMOS:
            case EXPOSED_CONCRETE:
            case INSTAGRAM:
            case ROOF_BALCONY:
            case MAISONETTE:
                // Only these carousel sorts are registered for position saving, and they get their
                // saved position and offset back when both exist.
                sectionRecyclers.put(sort, recyclerView);
                sectionLayoutManagers.put(sort, layoutManager);
                Integer savedPosition = sectionScrollPositions.get(sort);
                Integer savedOffset = sectionScrollOffsets.get(sort);
                if (savedPosition != null && savedOffset != null) {
                    layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
                }
                // Removes listeners from an earlier build so scroll events are not logged more
                // than once.
                recyclerView.clearOnScrollListeners();
                // snake_case を camelCase に変換
                String scrollName = sort.name().toLowerCase();
                // Turns the lower-cased enum name into camelCase for the event name. For example,
                // EXPOSED_CONCRETE becomes exposed_concrete, then exposedConcrete, giving
                // complete_top_exposedConcrete_rightEnd. NEW_PICKUP is replaced by "new".
                int pos; while ((pos = scrollName.indexOf("_")) > 0) {
                    scrollName = scrollName.substring(0, pos) + String.valueOf(scrollName.charAt(pos+1)).toUpperCase() + scrollName.substring(pos+2);
                }
                if (sort == TopPage.SORT.NEW_PICKUP) scrollName = "new";
                final String finalScroll = scrollName;
                recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                    @Override
                    public void loadMore() {
                        AnalyticsTracker.getInstance().logEvent("complete_top_" + finalScroll + "_rightEnd","scroll", "");
                    }
                });
                break;
            default:
                break;
        }
        recyclerView.setAdapter(adapter);
    }

    public void addSection(TopPage.SORT sort) {
        // Adds one section at child index equal to its ordinal. Hidden sorts get a placeholder so
        // later ordinals still line up. This relies on sorts being added in ascending order, which
        // the posted loop in showContents provides. Adding the last ordinal triggers scroll
        // restoration and scroll detection.
        if (!isActive()) {return;}
        if (!topPage.isDisplay(sort)) {
            View placeholder = View.inflate(activity, R.layout.dammy, null);
            contentsArea.addView(placeholder, sort.ordinal());
            return;
        }

        View container = View.inflate(activity, sort.layoutId, null);
        SectionViewHolder holder = new SectionViewHolder(container);

        if (sort == TopPage.SORT.CATEGORY) {
            setupCategoryList(container);
        } else {
            bindSectionHeader(holder, sort);
            setupSectionRecycler(holder, sort);
        }
        if (sort == TopPage.SORT.RECOMMEND) {
            bindRecommendSection(holder);
        }
        if (sort == TopPage.SORT.RELATED_ROOMS) {
            RecyclerView recyclerView = holder.recyclerView;
            // The related-rooms cell stays hidden until bindRelatedRooms receives a non-empty
            // list.
            if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() < 1) {
                holder.cellArea.setVisibility(View.GONE);
            }
            if (AppPreferences.loadHistory().getIds().size() > 0) {
                loadRelatedRoomsFromIds();
            } else if (MainApplication.isLoggedIn()) {
                loadHistory();
            }
        }

        contentsArea.addView(container, sort.ordinal());
        // The last enum value means every section is now in place, so the page height is final
        // enough to restore scroll and measure thresholds.
        if (sort.ordinal() == TopPage.SORT.values().length -1) {
            restoreScrollPosition();
            setupScrollDetection();
        }
    }

    public void restoreScrollPosition() {
        // Posting defers the scroll until after layout, when section heights exist. Scrolling
        // earlier could be clamped to a shorter page.
        scrollArea.post(new Runnable() {
            @Override
            public void run() {
                scrollArea.scrollTo(0, savedScrollY);
            }
        });
    }

    /**
     * トップページの内容を表示
     */
    public void showContents() {
        // Decides whether recommendations are needed, then posts one task per sort that adds the
        // section if its index is empty or refreshes it otherwise. A repeat call, for example on
        // resume, therefore reuses existing views. For logged-in users, it refetches favourites
        // when the app's notify flag is set, or settles a pending favourites wait.
        loadingArea.setVisibility(View.GONE);
        contentsArea.setVisibility(View.VISIBLE);
        recommendEnabled = (MainApplication.isLoggedIn() && topPage.isDisplay(TopPage.SORT.RECOMMEND));
        if (recommendEnabled) {loadRecommendations();}

        scrollArea = rootView.findViewById(R.id.scroll_area);

        for (TopPage.SORT k : TopPage.SORT.values()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (contentsArea.getChildAt(k.ordinal()) == null) {
                        addSection(k);
                    } else {
                        refreshSection(k);
                    }
                }
            });
        }

        // viewHelper is null after onDestroyView. The banner touch handling is attached only while
        // a view exists.
        if (viewHelper != null) {
            viewHelper.attachTouchListener(contentsArea);
            contentsArea.setOnTouchListener(viewHelper.touchListener);
        }

        if (!MainApplication.isLoggedIn()) return;

        if (MainApplication.getInstance().getNotify()) {
            requestFavorites(AppPreferences.loadUser().getUser_id());
        } else if (awaitingFavorites) {
            // Mirrors the end of the FAVORITE branch in onResult. With no local favourites it
            // shows the fallback; otherwise it requests favourite-based recommendations and clears
            // the overwrite flag.
            if (AppPreferences.loadFav().getIds().isEmpty()) {
                showRecommendWithoutLogin();
            } else {
                loadFavoriteRecommendations();
                favoriteSyncPending = false;
                AppPreferences.setOverwriteFav(false);
            }
        }
    }

    private void setupScrollDetection() {
        if (scrollArea == null) {
            return;
        }

        // Nothing is registered once the search popup has been shown. The listener added for an
        // earlier view is removed first, so a rebuilt view does not add another one.
        ViewTreeObserver vto = scrollArea.getViewTreeObserver();
        if (scrollLayoutListener != null) {vto.removeOnGlobalLayoutListener(scrollLayoutListener);}
        if (AppPreferences.hasShownSearchPopup()) {return;}

        vto.addOnGlobalLayoutListener(scrollLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (scrollArea == null) {
                    return;
                }
                if (contentsArea == null) return;
                // カルーセルから TOMOS の手前までの高さをしきい値にする
                int scrollHeight = 0;
                // The threshold is the carousel height plus the heights of every section before
                // TOMOS. If any of those is not yet added, this pass stops and the listener
                // computes again on the next layout.
                scrollHeight += scrollArea.findViewById(R.id.carousel).getHeight();
                for (int i=0; i<TopPage.SORT.TOMOS.ordinal(); i++) {
                    View view = contentsArea.getChildAt(i);
                    if (view == null) return;
                    scrollHeight += view.getHeight();
                }
                scrollArea.setScrollInOutThreshold(scrollHeight);
                // The listener stays registered, so each layout pass recomputes the threshold and
                // replaces this scroll listener.
                scrollArea.setScrollInOutListener(new ScrollDetectorView.OnScrollInOutListener() {
                    @Override
                    public void onThresholdCrossedUp(ScrollDetectorView view, int vpHeight) {
                        // 何もしない
                    }

                    @Override
                    public void onThresholdCrossedDown(ScrollDetectorView view, int vpHeight) {
                        // 何もしない
                    }

                    @Override
                    public void onViewportBottomCrossed(ScrollDetectorView view, int vpHeight) {
                        // Only crossing the viewport bottom acts, and only while the fragment is
                        // active.
                        if (isActive()) showNoticeFragment();
                    }
                });
            }
        });
    }

    private void showMessageFragment(String message) {
        // Adds the message popup to content_frame, tagged with its class name so
        // removeMessageFragment can find it. A RuntimeException, such as committing after state is
        // saved, is logged rather than thrown.
        try {
            if (getFragmentManager() != null) {
                ProfilePopupFragment fragment = ProfilePopupFragment.newInstance(message);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add (R.id.content_frame, fragment, ProfilePopupFragment.class.getName());
                transaction.commit();
            }
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }
    public void removeMessageFragment() {
        // Uses commitAllowingStateLoss so the popup can be removed from onPause, after state may
        // already be saved.
        try {
            if (getFragmentManager() != null) {
                ProfilePopupFragment fragment = (ProfilePopupFragment) getFragmentManager().findFragmentByTag(ProfilePopupFragment.class.getName());
                if (fragment != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }

    private void showNoticeFragment() {
        // Shows the search popup at most once. The preference is set after commit, and both this
        // method and setupScrollDetection check it first.
        if (AppPreferences.hasShownSearchPopup()) {return;}

        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                SearchPopupFragment fragment = SearchPopupFragment.newInstance();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_frame, fragment, SearchPopupFragment.class.getName());
                transaction.commit();
                AppPreferences.setHasShownSearchPopup(true);
            }
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }
    public void removeNoticeFragment() {
        // Finds the search popup by its class-name tag and removes it with
        // commitAllowingStateLoss, so it also works from onPause.
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                SearchPopupFragment fragment = (SearchPopupFragment) fragmentManager.findFragmentByTag(SearchPopupFragment.class.getName());
                if (fragment != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onResult(JSONObject response, ApiRequest request) {
        if (!isActive()) {return;}

        boolean success = false;
        if (ApiResponseChecker.isSuccess(response)) {
            success = true;
            try {
                Gson json = new Gson();
                switch (request) {
                    case TOP_PAGE:
                        topPage = json.fromJson(response.toString(), TopPage.class);
                        if (topPage != null && searchFlags != null) showContents();
                        break;
                    case SEARCH_FLAGS:
                        searchFlags = json.fromJson(response.toString(), SearchFlags.class);
                        if (topPage != null && searchFlags != null)showContents();
                        break;
                    case FAVORITE:
                        // Server favourite ids form the new Fav. When the overwrite flag is
                        // stored, each local id, walked in reverse, is posted as a separate save
                        // request to the main looper and merged into fav. The result is saved, and
                        // any pending recommendation wait is settled.
                        Rents rents = json.fromJson(response.toString(), Rents.class);
                        Fav fav = new Fav(rents.getIds());
                        Fav localFav = AppPreferences.loadFav();

                        String userId = AppPreferences.loadUser().getUser_id();
                        favoriteSyncPending = AppPreferences.loadOverwriteFav();
                        if (favoriteSyncPending) {
                            Handler syncHandler = new Handler(Looper.getMainLooper());
                            List<String> locals = new ArrayList<>(localFav.getIds());
                            Collections.reverse(locals);
                            for (String rentId : locals) {
                                // Each save is posted to the main looper, so the requests go out
                                // one per message after this callback returns.
                                syncHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("user_id", userId);
                                        params.put("rent_id", rentId);
                                        String likePath = ApiEndpoints.saveLikePath(userId, rentId);
                                        activity.sendRequest(likePath, params, null, ApiRequest.FAVORITE_SAVE);
                                    }
                                });
                                fav.update(rentId, true, true);
                            }
                        }
                        AppPreferences.saveFav(fav);
                        MainApplication.getInstance().setNotify(false);
                        favoriteRequested = false;
                        // Favourites are now current, so a waiting recommendation section can
                        // choose between the fallback and favourite-based recommendations.
                        if (awaitingFavorites) {
                            if (AppPreferences.loadFav().getIds().isEmpty()) {
                                showRecommendWithoutLogin();
                            } else {
                                loadFavoriteRecommendations();
                                favoriteSyncPending = false;
                                AppPreferences.setOverwriteFav(false);
                            }
                        }
                        break;
                    case HISTORY:
                        Rents history = json.fromJson(response.toString(), Rents.class);
                        // An empty server history leaves the section as it is. Otherwise ids are
                        // stored locally so the next refresh can use them without asking the
                        // server.
                        if (history.getIds().size() > 0) {
                            AppPreferences.saveHistory(new History(history.getIds()));
                            loadRelatedRoomsFromIds();
                        }
                        break;
                    case RELATED_ROOMS:
                        // A missing related_rooms key makes response.get throw JSONException,
                        // which is logged below.
                        List<Rent> relatedRooms = json.fromJson(response.get("related_rooms").toString(), new TypeToken<ArrayList<Rent>>() {}.getType());
                        topPage.setRelatedRentsDisplay(relatedRooms);
                        bindRelatedRooms();
                        break;
                    case RECOMMEND:
                        handleRecommendResponse(response);
                        break;
                }
            } catch (JSONException e) {
                Logger.logException(e);
                success = false;
            }
        } else {
            success = false;
        }
        // The loading area stays visible with a failure message. Clearing topPage makes the next
        // loadDataIfReady request it again.
        if (!success && request.equals(ApiRequest.TOP_PAGE)) {
            ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            TextView statusTv = rootView.findViewById(R.id.statusTv);
            progressBar.setVisibility(View.GONE);
            statusTv.setText("読み込みに失敗しました");
            topPage = null;
        }
    }

    @Override public void onColumnClick(TopPage.SORT sort, int position, TopPage.ColumnArticle column) {
        // Opens the tapped column's article, titled with the COLUMNS section title.
        String title = topPage.getRentsTitle(TopPage.SORT.COLUMNS);
        Navigator.openWebPageWithKey(activity, column.getColumnId(), title, "journal_cell_column_detail");
    }

    /**
     * お気に入りボタン処理
     * @param sort  RecyclerViewのSORT区分
     * @param rent  Rentオブジェクト
     * @param favorite 状態
     */
    @Override
    public void onFavoriteToggle(TopPage.SORT sort, Rent rent, ToggleButton favorite) {
        // When the activity rejects the update, the toggle is switched back so it matches the
        // stored state. All sections are then refreshed so their adapters rebind.
        boolean isChecked = favorite.isChecked();
        if (activity.updateFavorite(rent, isChecked, PageType.TOP_PAGE)) {
            rent.setLiked(isChecked);
        } else {
            favorite.setChecked(!isChecked);
        }

        refreshAllSections();
    }

    /**
     * Looks up a section's views by id. Fields stay null when a layout lacks that id. A new holder
     * is built from the container on each use, and it keeps no state between uses.
     */
    private static class SectionViewHolder {
        public View container;
        public TextView titleView;
        public TextView moreText;
        public TextView textView;
        public ImageView moreImage;
        public RecyclerView recyclerView;
        public View loadingView;
        public LinearLayout promptFavArea;
        /**
         * Cell area of the related-rooms layout, used to hide or show that section's content.
         */
        private View cellArea;

        public LinearLayout moreArea;
        public RelativeLayout loggedInArea;
        public LinearLayout loggedOutArea;
        public View loginButton;

        SectionViewHolder(View container) {
            this.container = container.findViewById(R.id.contents_container);
            titleView = container.findViewById(R.id.contents_title);
            textView = container.findViewById(R.id.contents_text);
            moreArea = container.findViewById(R.id.more_area);
            moreText = container.findViewById(R.id.more);
            moreImage = container.findViewById(R.id.more_image);
            recyclerView = container.findViewById(R.id.recycler_view);
            loadingView = container.findViewById(R.id.loading);
            promptFavArea = container.findViewById(R.id.prompt_fav);

            loggedInArea = container.findViewById(R.id.logined_area);
            loggedOutArea = container.findViewById(R.id.logouted_area);
            loginButton = container.findViewById(R.id.login_btn);
            cellArea = container.findViewById(R.id.relativeCell);

            ImageView columnImage = container.findViewById(R.id.column_image);
            TextView columnTitle = container.findViewById(R.id.column_title);
            TextView columnText = container.findViewById(R.id.column_text);
            container.findViewById(R.id.column_area);
        }
    }
}
