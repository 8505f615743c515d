package jp.garlarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import jp.garlarel.MainApplication;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.ApiResponseChecker;

/**
 * Bottom tab bar (tab_menu). A tap opens that tab's activity, the selected tab is tinted, and the
 * top, myroom and message tabs carry badges (newLabel, favCount, unreadCount inside the tab).
 */
public class MainTabsController {

    public interface TabBadgeCallback {
        void onRefreshNeeded();
        void onFailed();
    }

    private AppCompatActivity activity;
    private TabBadgeCallback callback;
    private MainTab activeTab;

    public MainTabsController(final AppCompatActivity activity) {
        this.activity = activity;
        if (activity instanceof TabBadgeCallback) {
            callback = (TabBadgeCallback) activity;
        }
        for (final MainTab tab : MainTab.values()) {
            activity.findViewById(tab.tabId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab == activeTab) return;
                    // Tab activities are singleTop, so a running one comes back with its screens.
                    Intent intent = new Intent(activity, tab.getActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * The activity's own tab: it is tinted and a tap on it opens nothing.
     */
    public void setActiveTab(MainTab tab) {
        activeTab = tab;
        selectTab(tab);
    }

    public void selectTab(MainTab tab) {
        for (MainTab other : MainTab.values()) {
            if (other == tab) {
                other.select(activity);
            } else {
                other.deselect(activity);
            }
        }
    }

    public void setMessageBadgeCount(int count) {
        showBadge(MainTab.MESSAGE, R.id.unreadCount, count > 0, String.valueOf(count));
    }

    // The home page has news until it has synced the favourites (MainApplication.notify).
    public void updateTopBadge() {
        showBadge(MainTab.TOP, R.id.newLabel, MainApplication.isLoggedIn() && MainApplication.getInstance().getNotify(), "NEW");
    }

    // Favourites added outside myroom since it was last shown (MainApplication.active).
    public void updateMyroomBadge() {
        int count = AppPreferences.loadFav().getIds().size();
        showBadge(MainTab.MYROOM, R.id.favCount, MainApplication.getInstance().isMyroomUpdated() && count > 0, String.valueOf(count));
    }

    /**
     * Asks the server for the unread message count and stores it in MainApplication. Logged out,
     * the count is 0.
     */
    public void refreshUnreadBadge() {
        if (!MainApplication.isLoggedIn()) {
            MainApplication.getInstance().setCount(0);
            setMessageBadgeCount(0);
            return;
        }
        String path = ApiEndpoints.latestCountPath(AppPreferences.loadUser().getUser_id());
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(path, ApiRequest.LATEST_COUNT);
        request.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onResult(JSONObject obj, ApiRequest request) {
                // A failure keeps the last count; onFailed would ask for it again at once.
                if (!ApiResponseChecker.isSuccess(obj)) return;
                MainApplication.getInstance().setCount(obj.optInt("latest_count"));
                setMessageBadgeCount(MainApplication.getInstance().getCount());
                if (callback != null) {
                    callback.onRefreshNeeded();
                }
            }
        });
        request.send();
    }

    private void showBadge(MainTab tab, int badgeId, boolean visible, String text) {
        TextView badge = activity.findViewById(tab.tabId).findViewById(badgeId);
        if (badge == null) return;
        badge.setText(text);
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
