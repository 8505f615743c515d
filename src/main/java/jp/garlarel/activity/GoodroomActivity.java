/*
 * Base screen for the app's tabbed activities: each subclass supplies its root fragment and its
 * main tab, and this class manages the rest. onCreate sets up the layout, the tab controller and
 * the sliding favorite popup. Each onResume refreshes the tab badges and checks for a saved large
 * area, showing a picker dialog first if none is saved. It then either routes the intent's deep
 * link or reloads the root fragment. Favorite changes are stored locally, sent to the API when
 * logged in, and reported to analytics. Every API call goes through a network check that offers a
 * retry dialog while offline.
 */
package jp.garlarel.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garlarel.MainApplication;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.RateRemindInterval;
import jp.garlarel.api.MainTab;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.UserBehaviourSender;
import jp.garlarel.api.ViewSource;
import jp.garlarel.data.Fav;
import jp.garlarel.data.History;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.MyroomSort;
import jp.garlarel.data.Search;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.dialog.PushPromoDialog;
import jp.garlarel.dialog.RegionSettingDialog;
import jp.garlarel.fragment.MyroomFragment2;
import jp.garlarel.fragment.MyroomFragment;
import jp.garlarel.fragment.ProfileFragment;
import jp.garlarel.fragment.RentDetailFragment;
import jp.garlarel.fragment.SearchTabFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.LargeAreas;
import jp.garlarel.model.Rent;
import jp.garlarel.network.ApiClient;
import jp.garlarel.network.NetworkUtil;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.DeepLinkHandler;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.MainTabsController;
import jp.garlarel.widjet.KeyboardDetectorLayout;

public abstract class GoodroomActivity extends AppCompatActivity implements MainTabsController.TabBadgeCallback, RentDetailFragment.PauseCallback {
    /**
     * Distance in pixels that the favorite popup slides, computed from 61dp in onCreate; both
     * animators move between this value and 0.
     */
    private int popupOffset;
    /**
     * Root fragment currently shown; showMainFragment replaces it with a fresh instance on each
     * call.
     */
    protected Fragment contentFragment;
    protected View favoritePopupView;
    /**
     * Posted 3000 ms after the popup shows. showFavoritePopup removes it and posts it again, so
     * the timer restarts.
     */
    private Runnable hidePopupRunnable;
    private ObjectAnimator hideAnimator;
    protected MainTabsController tabController;
    /**
     * Class name of the root fragment, recorded in onCreate; isRootFragment compares the fragment
     * in content_frame against it.
     */
    public String currentFragmentName;
    protected Search search;
    protected KeyboardDetectorLayout.KeyboardListener keyboardListener;
    protected KeyboardDetectorLayout keyboardLayout;
    private ObjectAnimator showAnimator;
    /**
     * Area code and user id seen at the last loadInitialScreen; a change in either forces the root
     * fragment to be rebuilt.
     */
    private String lastAreaCode = "";
    private String lastUserId = "";
    /**
     * Shared by showFavoritePopup so the pending hide can be cancelled and rescheduled.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while the area picker is open; the pick handler clears it and onPause
     * dismisses it.
     */
    private RegionSettingDialog areaDialog;
    /**
     * Read from the intent when a deep link is routed; while true, handleBackPress finishes
     * instead of falling back to the root fragment.
     */
    private boolean fromWebviewDeeplink = false;
    /**
     * Set when the user picks an area in the picker; only clearAreaSelected resets it.
     */
    private boolean areaSelected = false;

    /**
     * Runs on every onResume. With no saved area, the non-cancelable picker appears and its click
     * later calls loadInitialScreen; otherwise the screen loads at once.
     */
    private void checkAreaThenProceed(){
        LargeArea area = AppPreferences.loadLargeArea();
        if(area == null){
            showAreaPicker();
        }else{
            loadInitialScreen();
        }
    }

    /**
     * Builds a DeepLinkHandler from the current intent, with one callback for each link kind. Each
     * callback shows the matching screen through the support FragmentManager. A null or
     * out-of-range failure is logged, and the intent's link is cleared so later resumes do not
     * retry it.
     */
    private void handleDeepLink() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            new DeepLinkHandler(getIntent(), new DeepLinkHandler.DeepLinkListener() {

                @Override
                public void onTop() {
                    showMainFragment();
                }

                @Override
                public void onJournal(String webPath) {
                    openColumnUrl(webPath);
                }

                @Override
                public void onDetail(String id) {
                    Navigator.showRentDetailFragment(manager, id, "", false, PageType.NONE);
                }

                @Override
                public void onMyroom() {
                    MyroomFragment fragment = MyroomFragment.newInstance(MyroomSort.REGISTRATION_DESC);
                    Navigator.showFragment(manager, fragment);
                }

                @Override
                public void onProfile() {
                    ProfileFragment fragment = new ProfileFragment();
                    Navigator.showFragment(manager, fragment);
                }

                @Override
                public void onMessage(String threadId) {
                    Navigator.openMessageThread(GoodroomActivity.this, threadId);
                }

                @Override
                public void onSearch(Search search) {
                    // Stored so that getSearch returns the linked search to later screens.
                    GoodroomActivity.this.setSearch(search);
                    Navigator.showSearchFragment(manager, search);
                }

                @Override
                public void onSearchDefault() {
                    Fragment fragment = new SearchTabFragment();
                    // Clears the intent's link before navigating, so loadInitialScreen on a later
                    // resume no longer treats it as a pending deep link.
                    clearIntentExtras();
                    Navigator.showFragment(manager, fragment);
                }

            });
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            Logger.logThrowable(e);
            clearIntentExtras();
        }
    }


    private void showMyroomFragment() {
        MyroomFragment2 fragment = MyroomFragment2.newInstance(MyroomSort.REGISTRATION_DESC);
        Navigator.showFragment(getSupportFragmentManager(), fragment);
    }

    /**
     * Plays the 300 ms slide-out and hides the view after 300 ms, which is the animator's
     * duration, so the view disappears once it is off-screen.
     */
    private void hideFavoritePopup() {

        hideAnimator.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                favoritePopupView.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * A hidden popup is made visible and slides in; a visible one only has its pending hide
     * cancelled. Either way a hide is posted for 3000 ms, so repeated favorites keep it up until 3
     * s after the last one.
     */
    private void showFavoritePopup() {
        if (favoritePopupView.getVisibility() != View.VISIBLE) {
            favoritePopupView.setVisibility(View.VISIBLE);
            showAnimator.start();
        } else {
            handler.removeCallbacks(hidePopupRunnable);
        }

        handler.postDelayed(hidePopupRunnable, 3000);
    }

    /**
     * Confirming the prompt opens the system notification settings for this app.
     */
    private void showNotificationPrompt() {
        PushPromoDialog dialog = PushPromoDialog.newInstance();
        dialog.setListener(new PushPromoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                openAppNotificationSettings();
            }
        });
        dialog.show(getSupportFragmentManager(), PushPromoDialog.class.getName());
    }

    /**
     * Labels come from getJaList of the saved LargeAreas, and the clicked index maps back through
     * largeAreas.get. If that lookup fails, the default area is saved instead so the flow still
     * continues. The dialog cannot be cancelled, so a choice is required.
     */
    private void showAreaPicker() {
        LargeAreas largeAreas = AppPreferences.loadLargeAreas();
        ArrayList<String> items = largeAreas.getJaList();
        areaDialog = RegionSettingDialog.newInstance(items.toArray(new String[items.size()]));
        areaDialog.setOnItemClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LargeArea area;
                try {
                    area = largeAreas.get(which);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    Logger.logException(e);
                    area = LargeArea.makeDefaultLargeArea();
                }
                AppPreferences.saveLargeArea(area);
                AnalyticsTracker.getInstance().setLargeArea();
                areaSelected = true;
                loadInitialScreen();
                // Cleared after the pick so onPause does not dismiss a dialog that is already
                // closed.
                areaDialog = null;
            }
        });

        areaDialog.setCancelable(false);
        areaDialog.show(getSupportFragmentManager(), RegionSettingDialog.class.getName());
    }

    /**
     * Decides what fills content_frame after the area is known. Example: on the first resume the
     * frame is empty, so the count of non-dialog fragments is 0 and shouldLoadDefault is true. A
     * URI on the intent takes priority and routes the deep link instead.
     */
    private void loadInitialScreen() {
        boolean areaChanged = !lastAreaCode.equals(AppPreferences.loadLargeArea().getLarge_area_cd());
        boolean userChanged = !lastUserId.equals(AppPreferences.loadUser().getUser_id());
        // Recorded before any branch, so the deep-link path also updates them.
        lastAreaCode = AppPreferences.loadLargeArea().getLarge_area_cd();
        lastUserId = AppPreferences.loadUser().getUser_id();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        int count = 0;
        // Dialog fragments, such as the area picker, are skipped so they do not count as screen
        // content.
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof DialogFragment)) {
                count++;
            }
        }
        boolean shouldLoadDefault = areaChanged || userChanged || count < 1;
        Uri data = getIntent().getData();
        // When the intent carries a URI, the deep link alone picks the screen and the default
        // reload is skipped, even if the area or user changed.
        if (data != null && !String.valueOf(data).equals("")) {
            handleDeepLink();
            fromWebviewDeeplink = getIntent().getBooleanExtra("from_webview_deeplink", false);
            return;
        }
        if (shouldLoadDefault) {
            if (getIntent().getData() == null || getIntent().getData().toString().equals("")) {
                showMainFragment();
            }
        }
    }

    /**
     * If getBackStackEntryCount() is at most 1 and the current fragment is not the root and the
     * screen was not opened from a webview deep link, the root is shown instead of closing.
     * Otherwise, with getBackStackEntryCount() at most 1, the activity finishes.
     */
    public void handleBackPress(){
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() <= 1 && !isRootFragment() && !fromWebviewDeeplink) {
            showMainFragment();
        } else if (manager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            // With two or more back-stack entries, only the top entry is popped.
            manager.popBackStack();
        }
    }

    public void clearAreaSelected(){
        areaSelected = false;
    }

    /**
     * Returns null when content_frame holds no fragment.
     */
    public String getCurrentFragmentName() {
        if (getCurrentFragment() == null) return null;
        return getCurrentFragment().getClass().getName();
    }

    /**
     * Never returns null: an unset search yields a fresh Search object.
     */
    public Search getSearch() {
        return search == null ? new Search() : search;
    }

    /**
     * Used in onResume to mark the active tab and save it as the last tab, and in favorite
     * analytics as current_tab.
     */
    @NonNull
    public abstract MainTab getMainTab();

    public void applyMainTab(MainTab tab) {
        tabController.selectTab(tab);
    }

    // Switches to the tab, as a tap on it does (applyMainTab only marks it).
    public void selectTab(MainTab tab) {
        findViewById(tab.tabId).performClick();
    }

    /**
     * No page opens when the built journal URL is empty.
     */
    public void openColumnUrl(String webPath) {
        String url = ApiEndpoints.journalPath(webPath);
        if (!AppUtils.isEmpty(url))
            Navigator.openWebPage(GoodroomActivity.this, url, "暮らしのコラム", "get", "");
    }

    /**
     * Passes the rent id to the login page under LIMITED_FAV_EXTRA_KEY; showLogin passes an empty
     * id.
     */
    public void openLoginPage(final String rentId) {
        Navigator.startWebPage(GoodroomActivity.this, ApiEndpoints.accountSelectUrl, "ログイン", "get", "", new HashMap<String, String>() {{
            put(WebActivity.LIMITED_FAV_EXTRA_KEY, rentId);
        }});
    }

    /**
     * Creates a new root fragment, gives it the intent's extras as arguments, and replaces
     * content_frame without adding a back-stack entry.
     */
    public void showMainFragment() {
        Bundle bundle = getIntent().getExtras();
        contentFragment = createRootFragment();
        contentFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, contentFragment);
        transaction.commit();
    }

    /**
     * Deep-link extras are cleared first so a later resume does not route them again.
     */
    public void openExternalUrl(String url) {
        clearIntentExtras();
        Navigator.openUrl(this, url);
    }

    /**
     * Below API 26 this opens the app-details screen through a package URI; from 26 on it opens
     * the notification settings screen. The extras carry the package name under both the plain key
     * and the platform's EXTRA_APP_PACKAGE key, plus the app uid.
     */
    public void openAppNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 26) {
            String packageUrl = "package:" + MainApplication.getAppContext().getPackageName();
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageUrl));
        } else {
            intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("app_package", "jp.garlarel.goodroom_android");
        intent.putExtra("app_uid", MainApplication.getAppContext().getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", "jp.garlarel.goodroom_android");
        startActivity(intent);
    }

    /**
     * Changes nothing unless both the tab bar and its divider exist in the layout.
     */
    public void hideTabs() {
        View navView = findViewById(R.id.tab_menu);
        View line = findViewById(R.id.tab_hr);
        if (navView != null && line != null) {
            navView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * The one-line methods below are aliases. Footer, sub-screen, sub-page and fragment-resume
     * calls show or hide the tab bar, and the resume and update calls refresh badges.
     */
    public void showLogin() { openLoginPage(""); }

    public void hideFooter() { hideTabs(); }

    public void showFooter() { showTabs(); }

    // The tab screens have no header of their own: each fragment draws its own toolbar.
    public void hideHeader() { }

    public void showHeader() { }

    public void enterSubScreen() { hideTabs(); }

    public void exitSubScreen() { showTabs(); }

    public void enterSubPage() { hideTabs(); }

    public void exitSubPage() { showTabs(); }

    public void onFragmentResume() { showTabs(); }

    public void onPageResumed() { refreshTabs(); }

    public void updateNavigation() { refreshTabs(); }

    public void updateFooter() { reloadTab(); }

    // A map page with no rents left goes back to the list.
    public void onNoResults() { handleBackPress(); }

    /**
     * Cancels only requests tagged "GoodRoomActivity", the tag sendRequest uses; requests sent
     * with another tag through sendRequestWithTag are not affected.
     */
    public void cancelAll() { ApiClient.getInstance().cancelRequests("GoodRoomActivity"); }

    public void resume() { reloadTab(); }

    /**
     * False when content_frame is empty.
     */
    public boolean isRootFragment() {
        if (getCurrentFragmentName() == null) return false;
        return getCurrentFragmentName().equals(currentFragmentName);
    }

    /**
     * Called in onCreate only to record the class name, and again by showMainFragment for each new
     * instance.
     */
    public abstract Fragment createRootFragment();

    public void removeKeyboardListener() {
        if (keyboardListener != null && keyboardLayout != null) {
            keyboardLayout.removeListener(keyboardListener);
        }
    }

    /**
     * Online, the request is sent. Offline, a non-cancelable dialog appears whose retry button
     * calls this method again, so it re-checks the network and shows the dialog again until the
     * device is online or the user cancels. The button label depends on whether the method is
     * POST.
     */
    public void retryWhenOnline(final ApiClient.ApiRequest request) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            request.send();
        } else {
            String text = request.getEndpoint().method == Request.Method.POST ? "再送信" : "再読み込み";
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setMessage("ネットワークがオフラインです。接続状況を確認してください。");
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retryWhenOnline(request);
                }
            });
            builder.setNegativeButton("キャンセル", null);
            builder.setCancelable(false);
            builder.show(getSupportFragmentManager());
        }
    }

    /**
     * Removes the deep-link extras and the intent URI, so the next loadInitialScreen takes the
     * default path.
     */
    public void clearIntentExtras() {
        getIntent().removeExtra("deep_link_url");
        getIntent().removeExtra("ACTION");
        getIntent().removeExtra("url");
        getIntent().removeExtra("message_thread_id");
        getIntent().removeExtra("SEASONAL_CODE");
        getIntent().setData(null);
    }

    /**
     * Returns false and changes nothing when the rent or its id is missing. A logged-in user gets
     * a save or delete call to the API with no callback. The local Fav, the rent's liked flag and
     * the saved preferences are updated for every user. The returned value is whether Fav.update
     * reports a change.
     */
    public boolean updateFavorite(Rent rent, boolean like, PageType loc) {
        if (rent == null || AppUtils.isEmpty(rent.getRent_id())) return false;

        Fav fav = AppPreferences.loadFav();
        String user_id = AppPreferences.loadUser().getUser_id();
        String rent_id = rent.getRent_id();
        if (MainApplication.isLoggedIn()) {
            HashMap<String, String> body = new HashMap<>();
            body.put("user_id", user_id);
            body.put("rent_id", rent_id);
            if (like) {
                sendRequest(ApiEndpoints.saveLikePath(user_id, rent_id), body, null, ApiRequest.FAVORITE_SAVE);
            } else {
                sendRequest(ApiEndpoints.deleteLikePath(user_id, rent_id), body, null, ApiRequest.FAVORITE_DELETE);
            }
        }
        boolean updated = fav.update(rent.getRent_id(), like, MainApplication.isLoggedIn());
        rent.setLiked(like);
        AppPreferences.saveFav(fav);

        // The popup appears only on the rent detail page; the myroom flag and badge refresh are
        // skipped when the change comes from a myroom page.
        if (like) {
            if (updated && loc == PageType.RENT_DETAIL) {
                showFavoritePopup();
            }
            if (updated && !loc.isMyRoom()) {
                MainApplication.getInstance().setMyroomUpdated(true);
                refreshTabs();
            }
            AnalyticsTracker.getInstance().logWishlistAdd(rent_id);
            // A guest whose like was not recorded is sent to login with the rent id; otherwise the
            // rating dialog may be offered.
            if (!MainApplication.isLoggedIn() && !updated) {
                openLoginPage(rent_id);
            } else {
                Navigator.showRateDialogIfDue(this, RateRemindInterval.FAV);
            }
        }
        // The behaviour log and analytics event run only when Fav actually changed, for both add
        // and delete.
        if (updated) {
            UserBehaviourSender.send(rent_id, like, "", ViewSource.fav, this);
            // Example: loc with getLowerName "myroom_fav" gives
            // "...&current_screen=myroom&myroom_division=fav". Other pages send their lower name
            // as current_screen.
            String param = "rent_id=" + rent_id + "&current_tab=" + getMainTab().name();
            if (loc.isMyRoom()) {
                param += "&current_screen=myroom";
                param += "&myroom_division=" + loc.getLowerName().replace("myroom_", "");
            } else {
                param += "&current_screen=" + loc.getLowerName();
            }
            if (like) {
                AnalyticsTracker.getInstance().logEvent("favorite", "add", param);
            } else {
                AnalyticsTracker.getInstance().logEvent("favorite", "delete", param);
            }
        }
        return updated;
    }


    /**
     * A rent with a null or empty id is neither stored nor reported.
     */
    public void addHistory(Rent rent, String current_screen) {
        History history = AppPreferences.loadHistory();
        String rent_id = rent.getRent_id();
        if (rent_id == null || rent_id.isEmpty()) return;
        history.add(rent_id, rent);
        AppPreferences.saveHistory(history);
        UserBehaviourSender.send(rent_id, false, current_screen, ViewSource.history, this);
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    /*
    * Detect if keyboard is shown > hide tab
    * > User finished typing and hide keyboard > shows tab
    * */
    public void registerKeyboardListener() {
        // keyboardLayout is never assigned in this class, so nothing is registered until a
        // subclass sets it. The same listener object is reused on each call.
        if (this.keyboardListener == null) {
            keyboardListener = new KeyboardDetectorLayout.KeyboardListener() {
                @Override
                public void onKeyboardShown() {
                    hideTabs();
                }

                @Override
                public void onKeyboardHidden() {
                    showTabs();
                }
            };
        }
        if (keyboardLayout != null) {
            keyboardLayout.removeListener(keyboardListener);
            keyboardLayout.addListener(keyboardListener);
        }
    }

    public boolean isAreaSelected() {
        return areaSelected;
    }

    /**
     * Hides the popup at once, without the slide animation.
     */
    @Override
    public void onPausing() {
        this.favoritePopupView.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshNeeded() {
        this.refreshTabs();
    }

    public void showTabs() {
        View navView = findViewById(R.id.tab_menu);
        View line = findViewById(R.id.tab_hr);
        if (navView != null && line != null) {
            navView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Passing 0 and 0 turns off the exit transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Uses the default tag, so cancelAll can cancel these requests.
     */
    public void sendRequest(String url, Map<String, String> params, ApiClient.ApiCallback callback, ApiRequest requestType) {
        sendRequestWithTag(url, params, callback, requestType, "GoodRoomActivity");
    }

    /**
     * Offline, a non-cancelable retry dialog appears and its retry button goes back through
     * sendRequest, which checks the network again. Online, the request is built with the given
     * tag, params and callback; the callback may be null, as in updateFavorite.
     */
    public void sendRequestWithTag(final String url, final Map<String, String> params, final ApiClient.ApiCallback callback, final ApiRequest requestType, String tag) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            String text = requestType.method == Request.Method.POST ? "再送信" : "再読み込み";
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setMessage("ネットワークがオフラインです。接続状況を確認してください。");
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendRequest(url, params, callback, requestType);
                }
            });
            builder.setNegativeButton("キャンセル", null);
            builder.setCancelable(false);
            builder.show(getSupportFragmentManager());
        } else {
            ApiClient.ApiRequest request = new ApiClient.ApiRequest(url, requestType);
            request.setTag(tag);
            request.setParams(params);
            request.setCallback(callback);
            request.send();
        }
    }

    @Override
    public void onFailed() {
        this.reloadTab();
    }

    /**
     * Despite the names, this method refreshes the unread badge, refreshTabs the myroom badge, and
     * updateTabTitles the top badge.
     */
    public void reloadTab() {
        tabController.refreshUnreadBadge();
    }

    public void refreshTabs() {
        tabController.updateMyroomBadge();
    }

    public void updateTabTitles() {
        tabController.updateTopBadge();
    }

    /**
     * Only request code 1 returning RESULT_OK with SHOULD_RELOAD_TAB set to true refreshes the
     * unread badge; the controller is created first if it is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if(bundle != null && bundle.containsKey("SHOULD_RELOAD_TAB") && (Boolean) bundle.get("SHOULD_RELOAD_TAB")){
                if(tabController == null) tabController = new MainTabsController(this);
                tabController.refreshUnreadBadge();
            }
        }
    }

    /**
     * setContentView must run before the findViewById calls. The root fragment made here only
     * supplies currentFragmentName; showMainFragment later builds the instance that is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodroom);

        contentFragment = createRootFragment();
        currentFragmentName = contentFragment.getClass().getName();
        search = new Search();
        tabController = new MainTabsController(this);
        // Below API 23 the popup text's end drawable is tinted in code with a SRC_IN color filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TextView textView = findViewById(R.id.popupTextView);
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.next);
            drawable.setColorFilter(res.getColor(R.color.x_dark_blue), PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        favoritePopupView = findViewById(R.id.favoritePopup);
        favoritePopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyroomFragment();
                hideFavoritePopup();
            }
        });
        popupOffset = AppUtils.dpToPx(this, 61);
        showAnimator = ObjectAnimator.ofFloat(favoritePopupView, "translationY", popupOffset, 0);
        hideAnimator = ObjectAnimator.ofFloat(favoritePopupView, "translationY", 0, popupOffset);
        showAnimator.setDuration(300);
        hideAnimator.setDuration(300);
        hidePopupRunnable = new Runnable() {
            @Override
            public void run() {
                hideFavoritePopup();
            }
        };

        // The rating dialog may be offered on every creation, using the default interval.
        Navigator.showRateDialogIfDue(this, RateRemindInterval.DEFAULT);
    }

    /**
     * The back key is always consumed through handleBackPress; other keys return false and are
     * reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            handleBackPress();
            return true;
        }
        return false;
    }

    /**
     * setIntent makes the new intent's URI visible to getIntent, so the loadInitialScreen run from
     * onResume routes the new deep link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * The area dialog is dismissed here; if no area is saved yet, checkAreaThenProceed shows a
     * fresh one on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.removeKeyboardListener();
        AppPreferences.setOverwriteFav(false);
        if (areaDialog != null) {
            areaDialog.dismiss();
        }
    }

    /**
     * Tab state and badges are refreshed and the last tab is saved before checkAreaThenProceed,
     * which may replace the content fragment or open the area picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tabController.setActiveTab(getMainTab());
        tabController.setMessageBadgeCount(((MainApplication) getApplication()).getCount());
        updateTabTitles();
        refreshTabs();
        reloadTab();
        AppPreferences.saveLastTab(getMainTab());
        registerKeyboardListener();
        checkAreaThenProceed();

        // The prompt is shown once per pending flag, and clearing the flag stops it from
        // returning on every resume.
        if(MainApplication.isPushPromptPending() && !UiUtils.isNotificationEnabled()){
            showNotificationPrompt();
            MainApplication.setPushPromptPending(false);
        }
    }
}
