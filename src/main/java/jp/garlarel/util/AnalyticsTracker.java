/*
 * Sends app analytics to three backends from one lazily created singleton: Firebase Analytics
 * events and user properties, AppsFlyer events through the nested wrapper, and a Facebook App
 * Events purchase. Callers get the instance and call a log or set method. Each method builds its
 * own Bundle or Map from its arguments, or from values loaded from AppPreferences, and sends it at
 * once, so nothing is queued between calls. Firebase and AppsFlyer always receive the application
 * context from MainApplication, never a caller's context. logInquiryComplete inspects an inquiry
 * path and fans out into the registration, checkout and purchase methods.
 */
package jp.garlarel.util;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import jp.garlarel.MainApplication;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppConstants;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.Search;
import jp.garlarel.model.GoodroomUri;
import jp.garlarel.model.Rent;

public class AnalyticsTracker {

    /**
     * Set on the first getInstance call; nothing else assigns it.
     */
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * synchronized so two threads racing on the first call cannot each create an instance; later
     * calls return the same object.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Screen name is an optional "/<area ename>" prefix, then the path with the web base URL
     * removed, then the tab query, e.g. "/<ename>/search?x=1&current_tab=<tab>".
     */
    public void logScreenOpen(Context context, String path) {
        // replaceAll treats webBaseUrl as a regular expression, so any regex metacharacters in it
        // act as patterns; the result is the path relative to the web base.
        String pathOpenScreen = path.replaceAll(ApiEndpoints.webBaseUrl, "");
        LargeArea largeArea = AppPreferences.loadLargeArea();
        String subScreenName = "";
        // Only areas whose code differs from "01" get the "/ename" prefix. loadLargeArea must
        // return a non-null area here, since its result is dereferenced.
        if (!largeArea.getLarge_area_cd().equals("01")) {
            subScreenName = "/" + largeArea.getLarge_area_ename();
        }

        // Choosing ? or & lets the tab query join any existing query: "/search" becomes
        // "/search?current_tab=x", and "/search?a=1" becomes "/search?a=1&current_tab=x".
        String tabParam = buildTabParam(context);
        if (AppUtils.isNotEmpty(tabParam)) {
            if (pathOpenScreen.contains("?")) {
                pathOpenScreen += "&" + tabParam;
            } else {
                pathOpenScreen += "?" + tabParam;
            }
        }

        Bundle params = new Bundle();
        params.putString("screenName", subScreenName + pathOpenScreen);
        // Uses the event name "openScreen" with a single "screenName" key, unlike logScreenView,
        // which uses the screen_view keys.
        FirebaseAnalytics.getInstance(MainApplication.getAppContext()).logEvent("openScreen", params);
    }

    /**
     * Builds "current_tab=<last tab, lower case>", plus "&from_button=<value>" when the context is
     * a WebActivity with a non-empty journal source. For example, tab HOME with source x gives
     * "current_tab=home&from_button=x". A NullPointerException or ClassCastException yields "",
     * which makes logScreenOpen add no query.
     */
    private static String buildTabParam(Context context) {
        String param = "";
        try {
            if (context instanceof WebActivity) {
                String fromButton = ((WebActivity) context).getJournalFrom();
                if (AppUtils.isNotEmpty(fromButton)) {
                    param = "&from_button=" + fromButton;
                }
            }
            String tabScreenName = AppPreferences.loadLastTab().name().toLowerCase();
            return "current_tab=" + tabScreenName + param;
        } catch (NullPointerException | ClassCastException e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * The same string goes into both screen_name and screen_class.
     */
    public void logScreenView(String subScreenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", subScreenName);
        params.putString("screen_class", subScreenName);
        FirebaseAnalytics.getInstance(MainApplication.getAppContext()).logEvent("screen_view", params);
    }

    /**
     * category also serves as the Firebase event name, while action and label travel as
     * parameters. Empty strings are passed through as given.
     */
    public void logEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(MainApplication.getAppContext()).logEvent(category,params);
    }

    /**
     * Flattens every search condition into string parameters of one "search" event, each getter's
     * value sent as returned; is_contain_full is always "0".
     */
    public void logSearch(Search search) {
        Bundle params = new Bundle();
        params.putString("stations", search.getStation().getValue());
        params.putString("small_area_cd", search.getArea().getValue());

        // 「通勤時間」での検索時のパラメータ //
        params.putString("commuting_stations", search.getCommutes().getCommutingStationsValue());
        params.putString("transfer_count", search.getCommutes().getTransferCountValue());
        params.putString("upper_minute", search.getCommutes().getUpperMinutesValue());

        params.putString("rental_fee", search.getRentalFeeValue());
        params.putString("layout", search.getLayouts().getValue());
        params.putString("walk_minutes", search.getMinutesValue());
        params.putString("room_space", search.getSpaceValue());
        params.putString("building_type", search.getBuild_type().getValue());
        params.putString("required_condition", search.getRequired_conditions().getValue());
        params.putString("strongly_desired_condition", search.getStrongly_conditions().getValue());
        params.putString("story_select", search.getStorySelectValue());
        params.putString("theta_tag_select",search.getThetaTagSelectValue());
        params.putString("is_recommended_by_gr", search.getRecommendedByGrValue());
        params.putString("latitude", search.getLatLngCondition().getLatitudeValue());
        params.putString("longitude", search.getLatLngCondition().getLongitudeValue());
        params.putString("horizontal_search_scope", search.getLatLngCondition().getHorizontalSearchScopeValue());
        params.putString("vertical_search_scope", search.getLatLngCondition().getVerticalSearchScopeValue());
        params.putString("is_contain_full", "0");
        params.putString("q", search.getQ());
        FirebaseAnalytics.getInstance(MainApplication.getAppContext()).logEvent("search", params);
    }

    /**
     * Only the Japanese summary of the search reaches AppsFlyer, as af_search_string.
     */
    public void logSearchAppsFlyer(Search search) {
        appsFlyerTracker.search(search);
    }

    /**
     * Logs an AppsFlyer content view with the rent id and its fee as the price. When isTomosSelect
     * is true, it also sends a Firebase show_tomos event labelled "rent_id=<id>".
     */
    public void logRentView(Rent rent) {
        String id = rent.getId();
        String name = rent.getTitle_by_gr();
        double price = rent.getRentalFeeDouble();

        appsFlyerTracker.contentView(id, price);

        if (rent.isTomosSelect()) {
            logEvent("show_tomos", "show", "rent_id=" + id);
        }
    }

    /** Google Analyticsにイベント送信：バナータップ時 */
    public void logPromotionBannerTap(String screenName) {
        logEvent("show_tomos_LP", "tap_tomos_banner", "current_screen=" + screenName);
    }

    /**
     * Static wrapper around AppsFlyerLib. Each helper builds a map with af_ keys and sends it
     * through logEvent; it holds no reference to the outer tracker.
     */
    private static class AppsFlyerTracker {

        AppsFlyerLib tracker = AppsFlyerLib.getInstance();

        void addToWishlist(String id) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_content_id", id);
            logEvent("af_add_to_wishlist", eventValue);
        }

        void initiateCheckout(String id, String type) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_content_id", id);
            eventValue.put("af_content_type", type);
            logEvent("af_initiated_checkout", eventValue);
        }

        void purchase(String id, String type) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_content_id", id);
            eventValue.put("af_content_type", type);
            logEvent("af_purchase", eventValue);
        }

        /**
         * Every helper funnels through here, so AppsFlyer always gets the application context.
         */
        void logEvent(String eventName, Map<String, Object> eventValue) {
            tracker.logEvent(MainApplication.getAppContext(), eventName, eventValue);
        }

        void login() {
            Map<String, Object> eventValue = new HashMap<>();
            // The login event is sent with an empty value map.
            logEvent("af_login", eventValue);
        }

        /**
         * The price is tagged with the currency JPY; the id and price are sent as given.
         */
        void contentView(String id, Double price) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_content_id", id);
            eventValue.put("af_price", price);
            eventValue.put("af_currency", "JPY");
            logEvent("af_content_view", eventValue);
        }

        void search(Search search) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_search_string", search.getAllJa());
            logEvent("af_search", eventValue);
        }

        void share(String id) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_content_id", id);
            logEvent("af_share", eventValue);
        }
    }

    /**
     * There is one wrapper per tracker, and the tracker is a singleton, so all AppsFlyer events
     * share this wrapper.
     */
    private AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker();

    public void logRegisterComplete() {

        // register_user_complete becomes the Firebase event name, with empty action and label.
        logEvent("register_user_complete", "","");

    }

    public void logLogin() {
        appsFlyerTracker.login();
    }

    public void logCheckoutStart(String id, String type) {
        appsFlyerTracker.initiateCheckout(id, type);
    }

    /**
     * Turns an inquiry page path into conversion events. Journal paths log nothing. Account paths
     * at the select or input1 step count as a finished registration. Paths holding both an inquiry
     * type and a reservation step log a checkout start at input and a purchase at complete. Only
     * the first room id is reported, or "" when the array is null or empty.
     */
    @SuppressWarnings("unused")
    public void logInquiryComplete(String path, String[] roomIdsArray) {
        GoodroomUri uri = new GoodroomUri(path);
        int roomCount = ((roomIdsArray == null) ? 0 : roomIdsArray.length);
        String roomId = (roomCount == 0) ? "" : roomIdsArray[0];

        // The empty branch keeps journal paths from reaching the checks below.
        if (uri.pathContains("journal")) {

        } else if (uri.pathContains("account")) {

            if (uri.pathContains("select") || uri.pathContains("input1")) {
                logRegisterComplete();
            }

        } else if (uri.pathContainsAny(AppConstants.inquiryTypes) && uri.pathContainsAny(AppConstants.reservationSteps)) {

            // Path segment 0 is the type name sent in the checkout and purchase events.
            String type = uri.getPath(0);

            if (uri.pathContains("input")) {
                logCheckoutStart(roomId, type);
            }

            Map<String, Object> spParams = new HashMap<>();
            if (uri.pathContains("complete")) {

                // On completion the inquiry selection overrides the path type: store_visit is
                // reported as "come" and self_visit as "preview"; any other selection keeps the
                // path type.
                if (uri.getInquirySelect().equals("store_visit")) {
                    type = "come";
                } else if (uri.getInquirySelect().equals("self_visit")) {
                    type = "preview";
                }

                if (type.equals("come") || type.equals("inquiry")) {
                    spParams.put("rentCount", roomCount);
                }

                logPurchaseEvent(roomId, type);
            }

        }
    }

    /**
     * Reports one conversion to three backends. Facebook App Events gets a zero-amount JPY
     * purchase with the type as fb_item_name. Firebase gets "<type>_complete" and
     * "total_conversion_complete", sharing one bundle. AppsFlyer gets af_purchase with the room id
     * and type. For example, type "come" logs come_complete.
     */
    private void logPurchaseEvent(String roomId, String type) {
        Bundle param;
        param = new Bundle();
        param.putString("fb_item_name", type);
        AppEventsLogger.newLogger(MainApplication.getAppContext()).logPurchase(BigDecimal.valueOf(0),
                java.util.Currency.getInstance("JPY"), param);

        // A fresh Bundle is built because Firebase takes item_name rather than the Facebook key.
        param = new Bundle();
        param.putString("item_name", type);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());
        firebaseAnalytics.logEvent(type + "_complete",param);
        firebaseAnalytics.logEvent("total_conversion_complete",param);
        appsFlyerTracker.purchase(roomId, type);
    }

    public void logWishlistAdd(String rentId) {
        appsFlyerTracker.addToWishlist(rentId);
    }

    public void logShare(String rentId) {
        appsFlyerTracker.share(rentId);
    }

    public void setPushPermission() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());
        // The property is "OS" when the system allows the app's notifications, otherwise an empty
        // string.
        firebaseAnalytics.setUserProperty("AllowPush", ((UiUtils.isNotificationEnabled()) ? "OS" : ""));
    }

    public void setLargeArea() {
        // Skips when no large area is stored. loadLargeArea is called once to check and again to
        // read.
        if (AppPreferences.loadLargeArea() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());
            firebaseAnalytics.setUserProperty("LargeArea", AppPreferences.loadLargeArea().getLarge_area_ename());
        }
    }

    public void setUserId() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());
        // loadUser must return a user here, since its id is read without a check.
        firebaseAnalytics.setUserId(AppPreferences.loadUser().getUser_id());
    }
}
