/*
 * Routes a deep-link intent to one of the DeepLinkListener callbacks. Construction runs
 * handleIntent at once. It strips the web and app host prefixes and any large-area name from the
 * URI, then switches on the resulting host, reading the path and query for ids or search
 * conditions. Afterwards, and also when the intent has no data, the deep-link extras and data are
 * removed, so the same link is not handled again. resolveActivity separately maps a raw link to an
 * activity class.
 */
package jp.garlarel.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import jp.garlarel.activity.MessageActivity;
import jp.garlarel.activity.MyroomActivity;
import jp.garlarel.activity.ProfileActivity;
import jp.garlarel.activity.SearchActivity;
import jp.garlarel.activity.TopActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppConstants;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.Search;

public class DeepLinkHandler {
    private Intent intent;
    private DeepLinkListener listener;

    public DeepLinkHandler(@NonNull Intent intent, @NonNull DeepLinkListener listener) {
        this.intent = intent;
        this.listener = listener;
        handleIntent();
    }

    public static Class resolveActivity(String deepLinkUri) {
        // Checks are substring matches in this order, and the first hit wins: a link containing
        // both "search" and "message" resolves to SearchActivity, and one matching nothing goes to
        // TopActivity.
        if (deepLinkUri.contains("search")){
            return SearchActivity.class;
        }else if (deepLinkUri.contains("mylist") || deepLinkUri.contains("myroom")){
            return MyroomActivity.class;
        }else if (deepLinkUri.contains("message") || AppUtils.containsAny(deepLinkUri, AppConstants.listKinds)){
            return MessageActivity.class;
        }else if (deepLinkUri.contains("profile")){
            return ProfileActivity.class;
        }else {
            return TopActivity.class;
        }
    }

    /**
     * Set only by stripAreaPrefix when the link names a known area, and never cleared, so a reused
     * handler keeps the area from an earlier link.
     */
    private LargeArea largeArea;

    private String stripAreaPrefix(String url) {
        if (AppPreferences.loadLargeAreas() == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        LargeArea area = AppPreferences.loadLargeAreas().getLargeAreaByEname(host);
        if (area == null) {
            return url;
        }
        this.largeArea = area;
        return url.replace(host + "/", "");
    }


    private void clearDeepLinkExtras() {
        intent.removeExtra("deep_link_url");
        intent.removeExtra("ACTION");
        intent.removeExtra("url");
        intent.removeExtra("message_thread_id");
        intent.setData(null);
    }

    public void handleIntent() {
        if (TextUtils.isEmpty(intent.getDataString())) {
            clearDeepLinkExtras();
            return;
        }

        String deepLinkUri = intent.getDataString();
        Logger.logDebug("Received DeepLink URL:" + deepLinkUri);
        String replaced = deepLinkUri.replace(ApiEndpoints.wwwHost + "/", "");
        replaced = replaced.replace("android.rentals.example/", "");
        replaced = stripAreaPrefix(replaced);
        Uri uri = Uri.parse(replaced);
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();

        // A link without a host triggers no callback; its data is only cleared.
        if (!TextUtils.isEmpty(host)) {
            switch (host) {
                case "top":
                    listener.onTop();
                    break;

                case "profile":
                    listener.onProfile();
                    break;

                case "journal": {
                    Map<String, String> params = AppUtils.parseQueryString(query);
                    String entryId = params.containsKey("p") ? params.get("p") : "";
                    listener.onJournal(entryId);
                    break;
                }
                case "mylist":
                case "myroom":
                    listener.onMyroom();
                    break;

                case "message":
                case "preview":
                case "contact": {
                    Map<String, String> params = AppUtils.parseQueryString(query);
                    // A missing parameter yields an empty id, not null; only the back route passes
                    // null to onMessage.
                    String threadId = params.containsKey("message_thread_id") ? params.get("message_thread_id") : "";
                    listener.onMessage(threadId);
                    break;
                }

                case "back": {
                    if (!TextUtils.isEmpty(path) && AppUtils.containsAny(path, AppConstants.listKinds)) {
                        listener.onMessage(null);
                        break;
                    }
                    listener.onTop();
                    break;
                }
                case "search": {
                    Search search = new Search();
                    // Without a path containing one of AppConstants.listScreens, the default
                    // search screen opens and the query is ignored.
                    if (TextUtils.isEmpty(path) || !AppUtils.containsAny(path, AppConstants.listScreens)) {
                        listener.onSearchDefault();
                        break;
                    }
                    if (!TextUtils.isEmpty(query)) {
                        // The area from the link is applied only when a query is present.
                        if (this.largeArea != null && AppUtils.isNotEmpty(this.largeArea.getLarge_area_cd())) {
                            search.setLargeAreaCd(this.largeArea.getLarge_area_cd());
                        }
                        query = " " + query;
                        search.queryDecode(query);
                    }
                    listener.onSearch(search);
                    break;
                }

                case "detail": {
                    // The id is the third path segment: /list/42 splits into "", "list", "42",
                    // giving 42. A shorter path such as /42 triggers no callback.
                    String[] params = path.split("/");
                    if (params.length > 2) {
                        String entryId = params[2];
                        listener.onDetail(entryId);
                    }
                    break;
                }
                default:
                    listener.onTop();
            }
        }
        clearDeepLinkExtras();
    }

    public interface DeepLinkListener {
        void onTop();
        void onJournal(String entryId);
        void onDetail(String entryId);
        void onMessage(String threadId);
        void onMyroom();
        void onProfile();
        void onSearch(Search search);
        void onSearchDefault();
    }
}
