/*
 * Shows one rental listing's detail screen: on the first resume it requests the listing by id, and
 * onResult then chains further requests, each sent with this fragment as callback and tagged with
 * its class name. The chain runs through an optional recommend-select step, the writer profile,
 * and the same-building, similar and also-looked lists, rendering each list as a horizontal
 * section. The fetched Rent is the shared state: renderRent binds it to section helpers created in
 * onCreateView, and the related lists are stored on it so a later resume can redraw without
 * refetching. An image pager auto-advances on a Handler until the user touches it, and its
 * positions are mapped to image indexes assuming one extra loop page at each end. onPause cancels
 * every request carrying the class-name tag.
 */
package jp.garlarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garlarel.MainApplication;
import jp.garlarel.activity.MapsActivity;
import jp.garlarel.adapter.RentImagePagerAdapter;
import jp.garlarel.adapter.RentListAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.Fav;
import jp.garlarel.dialog.TellDialog;
import jp.garlarel.fragment2.InitialCostFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.RentCompany;
import jp.garlarel.model.RentImagePaths;
import jp.garlarel.model.Writer;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.FixedDurationScroller;
import jp.garlarel.util.Logger;
import jp.garlarel.util.ShareHelper;
import jp.garlarel.util.TagManagerHelper;
import jp.garlarel.view.AccessSection;
import jp.garlarel.view.BackButtonHandler;
import jp.garlarel.view.CompanySection;
import jp.garlarel.view.ContactButtons;
import jp.garlarel.view.DetailListener;
import jp.garlarel.view.EquipmentSection;
import jp.garlarel.view.FeeSection;
import jp.garlarel.view.RentContactBar;
import jp.garlarel.view.SnsShareButtons;
import jp.garlarel.view.StorySection;
import jp.garlarel.widjet.DetailLoopPager;
import jp.garlarel.widjet.RentDetailToolbar;
import jp.garlarel.widjet.ScrollDetectorView;

import org.json.JSONException;
import org.json.JSONObject;

public class RentDetailFragment extends BaseMapFragment implements ApiClient.ApiCallback, DetailListener {

    /**
     * Created with the fragment, so it uses the looper of the constructing thread; the auto-scroll
     * task and the section refresh runnables are all posted to it.
     */
    Handler handler = new Handler();

    /**
     * Implemented by the host activity: onAttach casts the activity to it, and onPause calls
     * onPausing when that cast succeeded.
     */
    public interface PauseCallback {
        public void onPausing();
    }

    private RentDetailToolbar toolbar;
    private DetailLoopPager imagePager;
    private RentImagePagerAdapter imageAdapter;
    /**
     * Keyed by ApiRequest name; renderSection stores each list adapter here and refreshSections
     * looks them up to redraw.
     */
    HashMap<String, RentListAdapter> sectionAdapters = new HashMap<>();

    private View rootView;
    private View footer;

    private FeeSection feeSection;
    private AccessSection accessSection;
    private StorySection writerSection;
    private ContactButtons contactButtons;
    private EquipmentSection equipmentSection;
    private SnsShareButtons shareSection;
    private CompanySection companySection;
    private RentContactBar bottomBar;

    LinearLayout loadingArea;
    ProgressBar progressBar;
    TextView statusText;
    TextView captionText;
    View tomosBanner;

    private ScrollDetectorView scrollView;
    private PauseCallback activityCallback;

    private String rentId;
    private String rentTitle;
    private Rent rent;
    private Writer writer;
    private boolean fromRecommend = false;
    /**
     * Starts from the launch arguments, may be replaced by applyRecommendSelect, is passed to the
     * history entry, and is checked for "MYROOM" in onResume analytics.
     */
    private String transitionSource = "";

    private ShareHelper actionSheetHelper;
    /**
     * Computed once in renderRent from measured view heights and then reused; a value of zero or
     * less means not yet computed.
     */
    private int scrollThreshold;

    private Runnable autoScrollTask;
    /**
     * Times are in milliseconds: wait before the first automatic advance, wait between advances,
     * and animation length handed to FixedDurationScroller.
     */
    private long firstScrollDelay = 4000;
    private long scrollInterval = 4000;
    private int scrollDuration = 1000;
    /**
     * Cleared for good by a touch on the pager layer or the layout button; later renders then skip
     * all auto-scroll setup.
     */
    private boolean autoScrollEnabled = true;
    /**
     * Distinct image indexes the user has seen, counted in the onDestroy log; used as a set via
     * the contains check.
     */
    private ArrayList<Integer> visitedPages = new ArrayList<>();

    private void recordVisitedPage(int page) {
        if (!visitedPages.contains(page)) {
            visitedPages.add(page);
        }
    }

    /**
     * With no rent or an empty writer id it only hides the writer spinner; otherwise it shows the
     * spinner and fetches the writer, whose result arrives in onResult under the WRITER key.
     */
    private void requestWriter() {
        if (rent == null || AppUtils.isEmpty(rent.getWriter_id())) {
            writerSection.hideWriterLoading();
            return;
        }
        writerSection.showWriterLoading();
        String path = ApiEndpoints.writerPath(rent.getWriter_id());

        ApiRequest key = ApiRequest.WRITER;
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(path, key);
        request.setTag(getClass().getName() + "_" + key.name());
        request.setCallback(this);
        // The tag is the class name, the same one onPause passes to cancelRequests.
        request.setTag(RentDetailFragment.class.getName());
        request.send();
    }

    /**
     * Reads the saved favorites on every call, so it reflects changes made elsewhere; no saved
     * favorites counts as not favorite.
     */
    private boolean isFavorite(){
        Fav fav = AppPreferences.loadFav();
        if (fav != null && fav.contains(rentId)) {
            return true;
        }
        return false;
    }

    /**
     * areaType must not be null because its name() is stored; onCreate reads these four keys back
     * with defaults.
     */
    public static RentDetailFragment newInstance(String rentId, String titleByGr, boolean fromRecommend, PageType areaType) {
        RentDetailFragment fragment = new RentDetailFragment();
        Bundle args = new Bundle();
        args.putString("rentId", rentId);
        args.putString("titleByGr", titleByGr);
        args.putBoolean("fromRecommend", fromRecommend);
        args.putString("transitionSourceArea", areaType.name());
        fragment.setArguments(args);
        return fragment;
    }

    private void showWriter() {
        writerSection.bindWriter(activity, writer);
    }

    /**
     * Returns early when the requested state already matches saved favorites. If the activity
     * accepts the change, the rent's liked flag and count move by one, e.g. count 5 toggled on
     * becomes 6; if it refuses, isFav is flipped back so both widgets keep showing the previous
     * state.
     */
    @Override
    public void onFavoriteToggled(boolean isFav) {
        if (isFav == isFavorite()) {
            return;
        }

        if (activity.updateFavorite(rent, isFav, PageType.RENT_DETAIL)) {
            rent.setLiked(isFav);
            rent.setLiked_count(rent.getLiked_count() + (isFav ? 1 : -1));
            feeSection.changeLikeCount(isFav);
        } else {
            isFav = !isFav;
        }

        toolbar.setFav(isFav);
        feeSection.setFavorite(isFav);
    }

    @Override
    public void onThetaClicked() {
        Navigator.openTheta360(this, rent);

    }

    @Override
    public void onImageClicked() {
        Navigator.showFragment(getFragmentManager(), ExtendedImageFragment.newInstance(rent, PageType.RENT_DETAIL));
    }

    /**
     * accessSection is null after onDestroyView, so a late map callback is skipped.
     */
    @Override
    public void onMapReady() {
        if (accessSection != null) {
            accessSection.bindMap(getMap(), rent);
        }
    }

    @Override
    public void onInitialCostClicked() {
        InitialCostFragment dialog = InitialCostFragment.newInstance(rent);
        dialog.show(getFragmentManager(), InitialCostFragment.class.getName());
    }

    /**
     * Always adds a local history entry with the current transition source; the server post is
     * made only for a user with a non-empty id, and it carries no callback, so its result is not
     * handled here.
     */
    public void recordViewHistory() {
        activity.addHistory(rent, transitionSource);
        if (AppUtils.isEmpty(AppPreferences.loadUser().getUser_id())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPreferences.loadUser().getUser_id());
        params.put("large_area_cd", AppPreferences.loadLargeArea().getLarge_area_cd());
        params.put("realestates_id", rentId);
        ApiClient.ApiRequest request = new ApiClient.ApiRequest("/view_histories", ApiRequest.VIEW_HISTORIES);
        request.setParams(params);
        request.send();
    }

    /**
     * Needs a non-null rent and the views from onCreateView; called after the DETAIL response and
     * on every later resume. It reads the first image caption, so the listing must have at least
     * one image.
     */
    public void renderRent() {
        actionSheetHelper = new ShareHelper(getActivity(), rent);

        toolbar.setTitle(rent.getTitle_by_gr());

        feeSection.bind(rent);
        accessSection.bind(activity, getMap(), rent);
        writerSection.bindStory(activity, rent);
        contactButtons.bind(activity, rent);
        equipmentSection.bind(activity, rent);
        shareSection.setShareHandler(actionSheetHelper);
        companySection.bind(activity, rent);

        bottomBar.bind(rent);

        // TOMOSセレクトバナー
        if (rent.isTomosSelect()) {
            tomosBanner.setVisibility(View.VISIBLE);
            tomosBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.getInstance().logPromotionBannerTap("rent_detail");
                    Navigator.openWebPage(RentDetailFragment.this, "https://lp.select-brand.example/", "TOMOSとは", "get", "");
                }
            });
        } else {
            tomosBanner.setVisibility(View.GONE);
        }

        captionText = rootView.findViewById(R.id.image_text);
        List<RentImagePaths> imagePaths = rent.getImage_paths();
        captionText.setText(imagePaths.get(0).getCaption());

        // 画像
        imageAdapter = new RentImagePagerAdapter(activity, rent.getImage_paths(), this);
        imagePager.setAdapter(imageAdapter);

        // Skipped entirely once auto scroll has been disabled, so a resume after the user touched
        // the pager does not restart it.
        if (autoScrollEnabled) {
            // ViewPagerのスクローラーを差し替えてスクロール時間を変える
            try {
                Field mScroller;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedDurationScroller scroller = new FixedDurationScroller(imagePager.getContext(), scrollDuration);
                mScroller.set(imagePager, scroller);
            } catch (Exception e) {
            }

            // Moves one page forward and reschedules itself, relying on the loop pager to wrap
            // past the last image.
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    int nextItem = imagePager.getCurrentItem() + 1;
                    imagePager.setCurrentItem(nextItem);
                    handler.postDelayed(this, scrollInterval);
                }
            };
            handler.postDelayed(autoScrollTask, firstScrollDelay);

            // ACTION_DOWN on the overlay stops auto scroll permanently; returning false lets the
            // touch carry on to the pager so swiping still works.
            rootView.findViewById(R.id.pagerLayer).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        handler.removeCallbacks(autoScrollTask);
                        autoScrollEnabled = false;
                    }
                    return false;
                }
            });
        }

        //ページ変更時。ループ用の前後ページの位置を画像のインデックスに変換する
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager has one extra page before and after the images. With 3 images,
                // positions run 0 to 4: position 0 becomes -1 and maps to image 2, position 4
                // becomes 3 and maps to image 0, and position 2 maps to image 1.
                position = position - 1;
                if (position == -1) {
                    position = rent.getImage_paths().size() - 1;
                }
                if (position == rent.getImage_paths().size()) {
                    position = 0;
                }

                captionText.setText(rent.getImage_paths().get(position).getCaption());
                recordVisitedPage(position);
                // The caption and the visited list update in any state, but the page is saved onto
                // the rent only while the fragment is active.
                if (!isActive()) {
                    return;
                }

                rent.setCurrentImagePage(position);
            }
        });
        // Restores the saved page; after a fresh DETAIL load that value is 0, as set in onResult.
        imagePager.setCurrentItem(rent.getCurrentImagePage());
        recordVisitedPage(imagePager.getCurrentItem());

        //間取りボタン
        rootView.findViewById(R.id.layoutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logEvent("show_layout", "push", "current_screen=rent_detail");
                // Pager item 1 is what the page listener maps to image index 0; the button also
                // stops auto scroll for good.
                imagePager.setCurrentItem(1);
                handler.removeCallbacks(autoScrollTask);
                autoScrollEnabled = false;
            }
        });

        // ツールバーアニメーション
        if (scrollThreshold <= 0) {
            scrollThreshold = imagePager.getMeasuredHeight() - toolbar.getMeasuredHeight();
        }
        scrollView.setScrollInOutThreshold(scrollThreshold);
        scrollView.setScrollInOutListener(new ScrollDetectorView.OnScrollInOutListener() {
            @Override
            public void onThresholdCrossedUp(ScrollDetectorView scrollDetectorView, int i) {
                toolbar.hideToolbar();
            }

            @Override
            public void onThresholdCrossedDown(ScrollDetectorView scrollDetectorView, int i) {
                toolbar.showToolbar();
            }

            @Override
            public void onViewportBottomCrossed(ScrollDetectorView scrollDetectorView, int i) {
            }
        });
        // Posted so the check runs after layout with the real scroll position, e.g. a restored
        // scroll already past the threshold shows the toolbar contents at once.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView.getScrollY() > scrollThreshold) {
                    toolbar.showContents();
                } else {
                    toolbar.hideContents();
                }
            }
        });
        toolbar.setListener(this);

        // Draws the related-list sections from lists already stored on the rent; a list not yet
        // fetched leaves its section hidden until its response calls renderSection again.
        renderSection(ApiRequest.SAME_BUILDING);
        renderSection(ApiRequest.SIMILAR);
        renderSection(ApiRequest.ALSO_LOOKED);

        loadingArea.setVisibility(View.GONE);
        AnalyticsTracker.getInstance().logRentView(rent);
    }

    /**
     * Ignored unless the fragment is active. isError is cleared only when "result" equals
     * "success" and the branch finishes without a parse error; a missing "result" throws
     * JSONException and is logged.
     */
    @Override
    public void onResult(JSONObject response, ApiRequest key) {
        if (!isActive()) {
            return;
        }
        boolean isError = true;
        if (response != null) {
            try {
                if (response.get("result").equals("success")) {
                    String large_area_cd = AppPreferences.loadLargeArea().getLarge_area_cd();
                    Gson gson = new Gson();
                    String path;

                    switch (key) {
                        case DETAIL:
                            // A fresh parse resets the image page to 0, and the requested id is
                            // put on the rent.
                            rent = gson.fromJson(response.get("realestate").toString(), Rent.class);
                            rent.setRent_id(rentId);
                            rent.setCurrentImagePage(0);

                            // お気に入り済みなら「気になる」のカウントに1を足しておく
                            if (MainApplication.isLoggedIn() && isFavorite()) {
                                rent.setLiked_count(rent.getLiked_count() + 1);
                            }
                            renderRent();

                            // The writer is requested only for story-select listings with a writer
                            // id; otherwise the spinner is hidden.
                            if (rent.getWriter_id() != null && rent.isStory_select()) {
                                requestWriter();
                            } else {
                                writerSection.hideWriterLoading();
                            }

                            // For recommend launches the recommend-select response records history
                            // and starts the same-building request; otherwise both happen here
                            // directly.
                            if (fromRecommend) {
                                path = ApiEndpoints.recommendSelectPath(rentId, AppPreferences.loadUser().getUser_id(), large_area_cd);
                                activity.sendRequestWithTag(path, null, this, ApiRequest.RECOMMEND_SELECT, RentDetailFragment.class.getName());
                            } else {
                                recordViewHistory();

                                path = ApiEndpoints.sameBuildingPath(rentId);
                                activity.sendRequestWithTag(path, null, this, ApiRequest.SAME_BUILDING, RentDetailFragment.class.getName());
                            }
                            break;

                        case WRITER:
                            writer = Writer.Companion.fromJson(response.getString("writer"));
                            showWriter();
                            break;

                        case RECOMMEND_SELECT:
                            applyRecommendSelect(response);
                            recordViewHistory();

                            path = ApiEndpoints.sameBuildingPath(rentId);
                            activity.sendRequestWithTag(path, null, this, ApiRequest.SAME_BUILDING, RentDetailFragment.class.getName());
                            break;

                        case SAME_BUILDING:
                            // The next request is sent before this response's list is parsed, so a
                            // parse failure here still lets the chain continue to the following
                            // list.
                            path = ApiEndpoints.similarRentsPath(rentId, large_area_cd);
                            activity.sendRequestWithTag(path, null, this, ApiRequest.SIMILAR, RentDetailFragment.class.getName());

                            List<Rent> rents = gson.fromJson(response.get("rents").toString(), new TypeToken<ArrayList<Rent>>() {
                            }.getType());
                            rent.setRents_same((ArrayList<Rent>) rents);

                            renderSection(ApiRequest.SAME_BUILDING);
                            break;

                        case SIMILAR:
                            path = ApiEndpoints.alsoLookedPath(rentId, large_area_cd);
                            activity.sendRequestWithTag(path, null, this, ApiRequest.ALSO_LOOKED, RentDetailFragment.class.getName());

                            rents = gson.fromJson(response.get("rents").toString(), new TypeToken<ArrayList<Rent>>() {
                            }.getType());
                            rent.setRents_similar((ArrayList<Rent>) rents);

                            renderSection(ApiRequest.SIMILAR);
                            break;

                        case ALSO_LOOKED:
                            rents = gson.fromJson(response.get("rents").toString(), new TypeToken<ArrayList<Rent>>() {
                            }.getType());
                            rent.setRents_also((ArrayList<Rent>) rents);

                            renderSection(ApiRequest.ALSO_LOOKED);
                            break;
                    }
                    isError = false;
                }
            } catch (JSONException | JsonSyntaxException | NumberFormatException e) {
                Logger.logWarning("API response ERR! key:" + key);
                Logger.logException(e);
            }
        }

        if (isError) {
            // A failed DETAIL shows the error text and then falls through to the WRITER case, so
            // the writer section is also bound with a null writer; failures of other keys change
            // nothing on screen.
            switch (key) {
                case DETAIL:
                    progressBar.setVisibility(View.GONE);
                    statusText.setText("読み込みに失敗しました");
                    toolbar.showContents();
                    // pass through
                case WRITER:
                    writer = null;
                    showWriter();
                    break;
            }
        }
    }

    /**
     * Does nothing when the rent is null or the key is not one of the three list keys. A null or
     * empty list hides that area; otherwise a new adapter replaces the one stored for that key.
     */
    public void renderSection(ApiRequest key) {
        View view;
        List<Rent> rents;
        String title;

        if (rent == null) {
            return;
        }

        switch (key) {
            case SAME_BUILDING:
                view = rootView.findViewById(R.id.detail_same_list_area);
                rents = rent.getRents_same();
                title = "同じ建物内の他のお部屋";
                break;

            case SIMILAR:
                view = rootView.findViewById(R.id.detail_similar_list_area);
                rents = rent.getRents_similar();
                title = "この部屋に似たお部屋";
                break;

            case ALSO_LOOKED:
                view = rootView.findViewById(R.id.detail_also_list_area);
                rents = rent.getRents_also();
                title = "この部屋を見た人が他に見ているお部屋";
                break;

            default:
                return;
        }

        TextView titleTv = view.findViewById(R.id.rents_list_title);
        titleTv.setText(title);

        RecyclerView listRecyclerView = view.findViewById(R.id.list_recycler_view);
        // One row laid out horizontally, giving a sideways-scrolling strip of rentals.
        listRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        if (rents != null && rents.size() > 0) {
            view.setVisibility(View.VISIBLE);
            RentListAdapter rentListAdapter = new RentListAdapter(key, activity, rents, this);
            listRecyclerView.setAdapter(rentListAdapter);
            sectionAdapters.put(key.name(), rentListAdapter);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapClicked() {
        Intent intent = new Intent();
        intent.putExtra("RENT", rent);
        intent.putExtra("latitude", rent.getLatitude());
        intent.putExtra("longitude", rent.getLongitude());
        intent.setClass(MainApplication.getAppContext(), MapsActivity.class);
        startActivity(intent);
    }

    /**
     * Looks for the entry whose id equals this rent's id and has a non-empty recommend-select
     * value; the first match sets both the rent's value and transitionSource. Any exception,
     * including a null id in the list, is logged and the search ends.
     */
    public void applyRecommendSelect(JSONObject response) {
        if (rent == null) {
            return;
        }

        try {
            Gson gson = new Gson();
            List<Rent> rents = gson.fromJson(response.get("rents").toString(), new TypeToken<ArrayList<Rent>>() {
            }.getType());

            for (Rent item : rents) {
                if (item.getRent_id().equals(rentId) && !AppUtils.isEmpty(item.getRecommend_select())) {
                    rent.setRecommend_select(item.getRecommend_select());
                    transitionSource = item.getRecommend_select();
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Only when transitionSource is still empty after the search are both set to
        // recAlsoLooked.
        if (AppUtils.isEmpty(transitionSource)) {
            rent.setRecommend_select(PageType.recAlsoLooked.name());
            transitionSource = PageType.recAlsoLooked.name();
        }
    }

    /**
     * Each existing adapter is redrawn through a runnable posted on the handler; the adapter is
     * looked up again when the runnable runs.
     */
    public void refreshSections() {
        if (sectionAdapters.get(ApiRequest.SAME_BUILDING.name()) != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        sectionAdapters.get(ApiRequest.SAME_BUILDING.name()).notifyDataSetChanged();
                    }
                }
            );
        }

        if (sectionAdapters.get(ApiRequest.SIMILAR.name()) != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        sectionAdapters.get(ApiRequest.SIMILAR.name()).notifyDataSetChanged();
                    }
                }
            );
        }

        if (sectionAdapters.get(ApiRequest.ALSO_LOOKED.name()) != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        sectionAdapters.get(ApiRequest.ALSO_LOOKED.name()).notifyDataSetChanged();
                    }
                }
            );
        }
    }

    @Override
    public void onTelClicked() {
        // Query passed along with the call dialog, e.g. a rent id "abc" gives
        // rent_id=abc&current_screen= followed by the detail page's lower-case name.
        String query = "rent_id="+rent.getRent_id() + "&current_screen=" + PageType.RENT_DETAIL.getLowerName();
        TellDialog dialog = TellDialog.newInstance(rent.getCti_tel_number(), rent.getAgencyBranchName(), rent.getBusinessHours(), rent.getRegularHoliday(), query);
        dialog.show(activity.getSupportFragmentManager(), TellDialog.class.getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement PauseCallback the cast error is logged and
            // activityCallback stays null, which onPause checks.
            activityCallback = (PauseCallback)activity;
        } catch (ClassCastException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, args.getString throws NullPointerException; the catch leaves rentId
        // null and fromRecommend false. Missing keys fall back to an empty title and "none".
        Bundle args = getArguments();
        try {
            rentId = args.getString("rentId");
            rentTitle = args.getString("titleByGr", "");
            fromRecommend = args.getBoolean("fromRecommend", false);
            transitionSource = args.getString("transitionSourceArea", "none");
        } catch (NullPointerException e) {
            fromRecommend = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the loading state and builds the section helpers here; they are bound to data only
        // later, in renderRent.
        rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        new BackButtonHandler(rootView, this);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(rentTitle);
        toolbar.hideContents();

        imagePager = rootView.findViewById(R.id.imagePager);

        footer = rootView.findViewById(R.id.footer);

        loadingArea = rootView.findViewById(R.id.loading_area);
        scrollView = rootView.findViewById(R.id.scrollView);

        footer.setVisibility(View.GONE);

        progressBar = loadingArea.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        statusText = loadingArea.findViewById(R.id.statusTv);
        statusText.setText("物件を読み込んでいます");

        tomosBanner = rootView.findViewById(R.id.tomos_banner_area);
        tomosBanner.setVisibility(View.GONE);

        feeSection = new FeeSection(this, rootView);
        accessSection = new AccessSection(this, rootView);
        writerSection = new StorySection(activity, rootView);  //ストーリーセクション
        contactButtons = new ContactButtons(this, rootView);
        equipmentSection = new EquipmentSection(rootView);
        shareSection = new SnsShareButtons(rootView);
        companySection = new CompanySection(this, rootView);
        // The bottom contact bar lives in the footer, which stays hidden here.
        bottomBar = new RentContactBar(activity, PageType.RENT_DETAIL, footer);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rent != null) {
            // Logs how many distinct images were seen against the adapter's page count, e.g.
            // page=3/7; imageAdapter is set whenever rent was rendered.
            String log_ev = "rent_id=" + rent.getRent_id() + " page="+visitedPages.size()+"/" + imageAdapter.getCount();
            AnalyticsTracker.getInstance().logEvent("show-image", "close", log_ev);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the activity's tabs and drops references to the section helpers that hold onto
        // the destroyed views.
        activity.showTabs();
        // 各セクションの参照を破棄
        feeSection = null;
        accessSection = null;
        writerSection = null;
        equipmentSection = null;
        shareSection = null;
        companySection = null;
        bottomBar = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the pending auto-scroll task; once auto scroll is disabled the touch handler has
        // already removed it.
        if (autoScrollEnabled) {
            handler.removeCallbacks(autoScrollTask);
        }

        if (activityCallback != null) {
            activityCallback.onPausing();
        }
        // Cancels every in-flight request tagged with the class name, so a request chain cut short
        // here is not restarted; the next resume redraws from the stored rent instead.
        ApiClient.getInstance().cancelRequests(RentDetailFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favorite state is re-read each resume so changes made on other screens show here.
        activity.onFragmentResume();
        toolbar.setFav(isFavorite());
        feeSection.setFavorite(isFavorite());

        String params = "/detail/top/?rent_id=" + rentId;
        // A source such as MYROOM_ABC adds myroom_division=abc to the logged screen path.
        if (transitionSource.contains("MYROOM")) {
            String division = transitionSource.replace("MYROOM_", "").toLowerCase();
            params += ("&myroom_division=" + division);
        }

        AnalyticsTracker.getInstance().logScreenOpen(getContext(), params);

        // The first resume fetches the listing; later resumes redraw the stored rent and writer
        // without a request.
        if (rent == null) {
            String path = ApiEndpoints.realestatePath(rentId, AppPreferences.loadUser().getUser_id());
            activity.sendRequestWithTag(path, null, this, ApiRequest.DETAIL, RentDetailFragment.class.getName());
        } else {
            renderRent();
            showWriter();
        }
    }

    @Override
    public void onRealEstateClicked() {
        // Opens the real-estate company's page from the company info on the rent, after sending
        // the same tap event to both trackers.
        RentCompany information = rent.getCompany_info().getReal_estate_company();
        TagManagerHelper.pushEvent(activity, "goAgencyBranchPage", "tapped", "roomDetail");
        AnalyticsTracker.getInstance().logEvent("goAgencyBranchPage", "tapped", "roomDetail");
        Navigator.openWebPage(this, information.getUrl(), information.getTitle(), "get", "");
    }

    @Override
    public void onContactClicked(final String purpose) {
        final String currentRentId = rent.getRent_id();
        // The form data posted to the contact page carries only the rent id.
        HashMap postData = new HashMap<String, String>() {
            {
                put("rent_id", currentRentId);
            }
        };
        // The URL uses the English name of the large area looked up by the rent's area code, plus
        // the agency plan type and the chosen purpose.
        String url = ApiEndpoints.contactLoginUrlWithInquiry(AppPreferences.loadLargeAreas().getLargeAreaByCode(rent.getLarge_area_cd()).getLarge_area_ename(), currentRentId, rent.getAgency_rep_plan_type(), purpose);
        Navigator.startWebPage(activity, url, "お問い合わせ", "get", "", postData);
    }

    @Override
    public void onManagementClicked() {
        RentCompany company = rent.getCompany_info().getManagement_company();
        Navigator.openWebPage(this, company.getUrl(), company.getTitle(), "get", "");
    }

    @Override
    public void onShareClicked() {
        try {
            // actionSheetHelper is created in renderRent, so a tap before the first render raises
            // NullPointerException, which is logged here.
            actionSheetHelper.share("open_actionsheet");
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
    }
}
