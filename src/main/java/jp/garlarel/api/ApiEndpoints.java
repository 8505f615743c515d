/*
 * Builds every server address and request path the app uses, as plain strings. The five base-URL
 * fields are fixed once, when the class loads, by hostSetting, so one system property can redirect
 * them all. The web helpers prepend webBaseUrl, while the API helpers return bare paths that
 * callers join to a base themselves. Values are inserted as given, with no URL encoding.
 * searchQueryWithPaging and buildSearchQuery turn a Search into a query-string tail, and
 * buildSearchQuery also edits that Search so that only one kind of location condition remains.
 */
package jp.garlarel.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.data.Search;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

public class ApiEndpoints {

    /**
     * Static initializers run in text order, and these five come first, so accountSelectUrl below
     * already sees webBaseUrl filled in. The property is read only here, so setting it after the
     * class has loaded changes none of these values.
     */
    public static final String apiBaseUrl = buildApiBaseUrl();
    public static final String apiV2BaseUrl = buildApiV2BaseUrl();
    public static final String wwwHost = buildWwwHost();
    public static final String webBaseUrl = buildWebBaseUrl();
    public static final String livingPassBaseUrl = buildLivingPassBaseUrl();

    public static final String[] trustedHosts = {
            "api.rentapp.example",
            "api.rentapp-dev.example",
            "api-v2.rentapp.example",
            "api-v2.rentapp-dev.example",
            "www.rentapp-net.example",
            "rentapp.example",
            "www.rentapp.example",
            "member-bff.rentapp.example",
            "member-bff.rentapp-dev.example",
            "203.0.113.10",
            "203.0.113.11",
            "devapi-env.rentapp-dev.example",
            "work.rentapp-dev.example",
            "s3-ap-northeast-1.amazonaws.com",
            "graph.facebook.com",
            "e.crashlytics.com",
            "api.crashlytics.com",
            "reports.crashlytics.com",
            "settings.crashlytics.com",
            "www.rentapp-dev.example",
            "clients4.google.com",
            "www.googletagmanager.com",
            "ssl.google-analytics.com",
            "app-measurement.com",
            "cdn1.rentapp.example",
            "cdn2.rentapp.example",
            "crashlytics.com",
            "cloudfront.net",
            "rentapp.example",
            "facebook.com",
            "googletagmanager.com",
            "googleapis.com",
            "google-analytics.com",
            "orc.web.rentapp-dev.example",
            "onesignal.com",
            "t.appsflyer.com",
            "api.appsflyer.com"
    };

    private static String buildApiBaseUrl() {
        return hostSetting("https://api.rentapp.example", "");
    }

    private static String buildApiV2BaseUrl() {
        return hostSetting("https://api-v2.rentapp.example/api/v2", "/api/v2");
    }

    private static String buildWwwHost() {
        return hostSetting("www.rentapp.example", "").replaceFirst("^https?://", "");
    }

    private static String buildWebBaseUrl() {
        return hostSetting("https://www.rentapp.example", "");
    }

    private static String buildLivingPassBaseUrl() {
        return hostSetting("https://member.rentapp.example", "");
    }

    /**
     * The system property goodroom.api.host (e.g. "http://127.0.0.1:<port>") points every base at
     * the local backend stand-in (stubs/api-server), with path added; unset keeps the given value.
     */
    static String hostSetting(String given, String path) {
        String host = System.getProperty("goodroom.api.host");
        // An empty property counts as unset. The path is appended only to the override, because
        // each default already ends with its path.
        return host == null || host.isEmpty() ? given : host + path;
    }

//    region web URLs

    public static final String accountSelectUrl = webBaseUrl + "/account/select/";

    public static final String journalPagePath(){
        return webBaseUrl + "/journal/?page_id=8773";
    }

    public static final String journalPath(String page) {
        // A null or empty page gives the journal top page. Otherwise the value becomes the p
        // parameter, e.g. page "42" gives webBaseUrl + /journal/?p=42.
        if (AppUtils.isEmpty(page)) {
            return webBaseUrl + "/journal/";
        }
        return String.format(webBaseUrl + "/journal/?p=%s", page);
    }

    public static final String inquiryLoginUrl(String large_area_cd, String rent_id, int agency_rep_plan_type) {
        // webBaseUrl is joined into the format string itself, so only the three arguments are
        // substituted; ("a1", "123", 2) gives webBaseUrl +
        // /a1/inquiry/login/?rent_id=123&agency_rep_plan_type=2.
        return String.format(webBaseUrl + "/%s/inquiry/login/?rent_id=%s&agency_rep_plan_type=%d", large_area_cd, rent_id, agency_rep_plan_type);
    }

    public static final String contactLoginUrl(String large_area_cd, String rent_id, int agency_rep_plan_type) {
        // Unlike the inquiry URL, this path has no slash before the question mark.
        return String.format(webBaseUrl + "/%s/contact/login?rent_id=%s&agency_rep_plan_type=%d", large_area_cd, rent_id, agency_rep_plan_type);
    }

    public static final String contactLoginUrlWithInquiry(String large_area_cd, String rent_id, int agency_rep_plan_type, String itemVal) {
        // Same as contactLoginUrl with inquiry_content_select appended; itemVal goes in as given.
        return String.format(webBaseUrl + "/%s/contact/login?rent_id=%s&agency_rep_plan_type=%d&inquiry_content_select=%s", large_area_cd, rent_id, agency_rep_plan_type, itemVal);
    }

    public static final String accountInputUrl(String large_area_cd) {
        return String.format(webBaseUrl + "/%s/account/input1/", large_area_cd);
    }

    public static final String mailLoginUrl(String largeAreaCd) {
        return String.format(webBaseUrl + "/%s/account/mail_login/", largeAreaCd);
    }

    public static final String facebookLoginUrl(String redirect_url) {
        // redirect_url is placed raw into the query, so any ? or & inside it reads as part of this
        // URL's own query.
        return String.format(webBaseUrl + "/account/login?input_type=facebook&code=1&redirect_url=%s", redirect_url);
    }

    public static final String facebookSelectUrl( String redirect_url){
        return String.format(webBaseUrl + "/account/select?input_type=facebook&code=1&redirect_url=%s", redirect_url);
    }

    public static final String manualUrl(){
        return webBaseUrl + "/manual/";
    }

    public static final String editProfileUrl() {
        return webBaseUrl + "/account/editprofile1";
    }

//    endregion

    public static final String relatedRoomsPath(List<String> rentIds, String largeAreaCd) {
        // A null or empty list yields an empty string rather than a path, so callers must check
        // for it. The ids are joined with commas, e.g. [10, 11] gives rent_id=10,11.
        if (rentIds == null || rentIds.size() < 1) {
            return "";
        }
        return "/realestates/related_rooms?rent_id=" + ListUtils.join(",", rentIds) + "&large_area_cd=" + largeAreaCd;
    }

    public static final String sameBuildingCountPath(List<String> rentIds) {
        // Same empty-list rule and comma separator as relatedRoomsPath.
        if (rentIds == null || rentIds.size() < 1) {
            return "";
        }
        return "/realestates/same_building_count?rent_id=" + ListUtils.join(",", rentIds);
    }

    public static final String rentImagesPath(String rentId) {
        return "/realestates/" + rentId + "/images";
    }

    public static final String savedSearchPath() {
        return "/saved_search_conditions/";
    }

    public static final String savedSearchDeletePath(int id) {
        // id is written as a path segment with a trailing slash, e.g. 7 gives
        // /saved_search_conditions/7/.
        return "/saved_search_conditions/" + id + "/";
    }

    public static final String savedSearchByDevicePath(String deviceId) {
        return "/saved_search_conditions/?device_id=" + deviceId;
    }

    public static final String savedSearchByUserPath(String userId) {
        return "/saved_search_conditions/?user_id=" + userId;
    }

    public static final String savedSearchMovePath(){
        return "/saved_search_conditions/move/";
    }

    public static final String savedSearchMoveDevicePath() {
        return "/saved_search_conditions/move_device/";
    }

    public static final String rentsByIdsPath(ArrayList<String> rentIds) {
        // Null or empty gives an empty string. Here the ids are joined with hyphens, not commas,
        // e.g. [10, 11] gives rent_id=10-11.
        if (rentIds == null || rentIds.size() < 1) {
            return "";
        }
        return "/rents?is_contain_full=1&rent_id=" + ListUtils.join("-", rentIds) + "&version=v4";
    }

    public static final String notificationsPathForUser(String userId) {
        return "/notifications/?user_id=" + userId;
    }

    public static final String notificationsPathForDevice(String deviceId) {
        return "/notifications/?device_id=" + deviceId;
    }

    public static final String notificationSettingPathForUser(String notificationType, String userId) {
        // notificationType becomes the first path segment, so the caller chooses the resource name
        // itself.
        return "/" + notificationType + "/?user_id=" + userId;
    }

    public static final String notificationSettingPathForDevice(String notificationType, String deviceId) {
        return "/" + notificationType + "/?device_id=" + deviceId;
    }

    public static final String pushNotificationsUserPath(String userId, String deviceId) {

        // A null user becomes an empty value, so the query ends in user_id= rather than containing
        // the text null, e.g. /push_notifications/d1/?user_id=.
        if (userId == null) {
            userId = "";
        }

        return "/push_notifications/" + deviceId + "/?user_id=" + userId;
    }

    public static final String pushMoveMemberPath(){
        return "/push_notifications/move_member/";
    }

    public static final String pushMoveDevicePath(){
        return "/push_notifications/move_device/";
    }


//    region messaging

    public static final String messagesPath(String userId) {
        return "/messages?user_id=" + userId;
    }

    public static final String messageThreadsPath(String userId, String message_division) {
        // Logs on every call, including once when the ApiRequest enum builds MESSAGE_LIST.
        Logger.logInfo("new API");
        return "/message_threads?user_id=" + userId + "&message_division=" + message_division;
    }

    public static final String messageThreadsBeforePath(String userId, String threadId, String createDate) {
        // Pages are fixed at 20 messages, and createDate is inserted as given. The After variant
        // differs only in using created_after.
        return "/message_threads/" + threadId + "?user_id=" + userId + "&message_count=20&created_before=" + createDate;
    }

    public static final String messageThreadsAfterPath(String userId, String threadId, String createDate) {
        return "/message_threads/" + threadId + "?user_id=" + userId + "&message_count=20&created_after=" + createDate;
    }

//    endregion

    public static final String realestatePath(String rentId, String userId) {
        // Without a user id, the query string is left off entirely.
        if (AppUtils.isEmpty(userId)) {
            return "/realestates/" + rentId;
        }
        return "/realestates/" + rentId + "?user_id=" + userId;
    }

    public static final String alsoLookedPath(String rentId, String largeAreaCd) {
        return String.format("/rents/also_looked/%s?large_area_cd=%s", rentId, largeAreaCd);
    }

    public static final String similarRentsPath(String rentId, String largeAreaCd) {
        return String.format("/rents/similar/%s?large_area_cd=%s", rentId, largeAreaCd);
    }

    public static final String sameBuildingPath(String rentId) {
        return String.format("/rents/same_building/%s", rentId);
    }

    public static final String recommendPath(String userId, String largeAreaCd) {
        return String.format("/rents/detail_recommend?user_id=%s&large_area_cd=%s", userId, largeAreaCd);
    }

    public static final String recommendSelectPath(String rentId, String userId, String largeAreaCd) {
        return String.format("/rents/detail_recommend?user_id=%s&large_area_cd=%s&rent_id=%s", userId, largeAreaCd, rentId);
    }

    public static final String topPagePath(String largeAreaCd) {
        return String.format("/rents/top_page?large_area_cd=%s&version=v3", largeAreaCd);
    }

    public static final String writerPath(String writerId) {
        return "/writers/" + writerId;
    }

    public static final String stationSuggestPath(String largeArea, String inputString) {
        return String.format("/pages/stations/%s/suggest_names?suggest_target=%s", largeArea, inputString);
    }

    public static final String stationListPath(String lineCode, String largeArea) {
        return String.format("/pages/stations/%s?large_area_cd=%s", lineCode, largeArea);
    }

    public static final String areasPath(String largeAreaCd) {
        return "/areas?large_area_cd=" + largeAreaCd;
    }

    public static final String searchFlagsPath(String largeAreaCd, boolean getPrompt) {
        // getPrompt true asks for the Drawer filter, and false asks for AllCategory.
        return "/pages/" + largeAreaCd + "/search_flags?filter=" + (getPrompt? "Drawer" : "AllCategory") + "&version=v2";
    }

    public static final String linesPath(String largeAreaCd) {
        return String.format("/pages/lines/%s", largeAreaCd);
    }

    public static final String rentsPath(String userId) {
        // As in realestatePath, an empty user id drops only the user_id parameter; version=v4
        // stays.
        if (AppUtils.isEmpty(userId)) {
            return "/rents?version=v4";
        }
        return "/rents?user_id=" + userId + "&version=v4";
    }

//    region likes

    public static final String saveLikePath(String userId, String rentId) {
        return String.format("/users/%s/like/new/%s", userId, rentId);
    }

    public static final String deleteLikePath(String userId, String rentId) {
        return String.format("/users/%s/like/delete/%s", userId, rentId);
    }

//    endregion

//    region history

    public static final String historyPath(String userId, String largeAreaCd) {
        // Always asks for the first 30 entries, sorted newest first; there is no paging argument.
        return "/users/" + userId + "/recently_checked?version=v3&is_contain_full=1&large_area_cd=" + largeAreaCd + "&sort=new_like_recent_desc&rent_count=30&start=0";
    }

//    endregion

    public static String searchQuery(Search search, int start) {
        // Pages hold 100 entries. start is a page index, not an offset.
        return searchQueryWithPaging(search, start, 100);
    }

    public static String searchQueryWithPaging(Search search, int start, int limit) {
        // Every appended piece begins with &, so the returned string does too and is meant to
        // follow an existing query.
        String url = "";

        // large_area_cd is left out for same-building searches and for searches with a lat/lng
        // condition. Otherwise the Search's own code is used, falling back to the saved large
        // area.
        if (!search.getCategory_query().contains("same_building=") && !search.hasLatLngCondition()) {
            String largeArea = AppUtils.isNotEmpty(search.getLargeAreaCd()) ? search.getLargeAreaCd() : AppPreferences.loadLargeArea().getLarge_area_cd();
            url += "&large_area_cd=" + largeArea;
        }

        url += "&rent_count=" + limit;
        // start counts pages, so the offset is start * limit, e.g. start 2 with limit 30 gives
        // start=60.
        url += "&start=" + (start * limit);
        url += "&is_contain_full=0";
        url += "&sort=" + search.getSortParam();
        url += buildSearchQuery(search);

        return url;
    }

    /**
     * Returns an &-led query tail and, as a side effect, edits the given Search.
     */
    public static String buildSearchQuery(Search search) {
        String url = "";

        // getCategory_query must not return null, because isEmpty is called on the result
        // directly.
        if (!search.getCategory_query().isEmpty()) {
            url += "&" + search.getCategory_query();
        }

        if (search.hasLatLngCondition()) {
            url += "&" + search.getLatLngCondition().getQuery();
        }

        url += search.getQQuery();

        // Only one location kind is sent, chosen in the order station, area, commute, line. The
        // chosen kind's query is appended and the other three are cleared on the Search itself, so
        // afterwards the caller's object keeps only that kind. If all four are empty,
        // resetLocation runs instead.
        if (!TextUtils.isEmpty(search.getStation().getQuery())) {
            url += search.getStation().getQuery();
            search.getArea().deleteAll();
            search.getCommutes().deleteAll();
            search.getLines().clear();
        } else if (!TextUtils.isEmpty(search.getArea().getQuery())) {
            url += search.getArea().getQuery();
            search.getStation().deleteAll();
            search.getCommutes().deleteAll();
            search.getLines().clear();
        } else if (!TextUtils.isEmpty(search.getCommutes().getQuery())) {
            url += search.getCommutes().getQuery();
            search.getStation().deleteAll();
            search.getArea().deleteAll();
            search.getLines().clear();
        } else if (!TextUtils.isEmpty(search.getLineQuery())) {
            url += search.getLineQuery();
            search.getStation().deleteAll();
            search.getArea().deleteAll();
            search.getCommutes().deleteAll();
        } else {
            search.resetLocation();
        }

        // The remaining conditions are appended whichever location was chosen, and each getter
        // supplies its own tail.
        url += search.getRentalFeeQuery();
        url += search.getLayouts().getQuery();
        url += search.getRequired_conditions().getQuery();
        url += search.getStrongly_conditions().getQuery();
        url += search.getSpaceQuery();
        url += search.getMinutesQuery();
        url += search.getBuild_type().getQuery();
        url += search.getSeasonalQuery();
        url += search.getStorySelectQuery();
        url += search.getThetaTagSelectQuery();
        url += search.getRecommendedByGrQuery();

        return url;
    }

    public static final String likedRentsPath(String userId, int start, String sort) {
        // Here start is passed through as the offset, unlike in searchQueryWithPaging. An empty or
        // null sort falls back to new_like_recent_desc.
        return "/users/" + userId + "/search_liked?version=v3&sort=" + (AppUtils.isEmpty(sort) ? "new_like_recent_desc" : sort) + "&rent_count=30&start=" + start;
    }

    public static final String favoriteFullPath(String userId, int start) {
        // Always sorts by new_like_recent_desc and adds only_full_select=1. The vacancy variant
        // below keeps the caller's sort and adds only_full_select=0.
        return likedRentsPath(userId, start, "new_like_recent_desc") + "&only_full_select=1";
    }

    public static final String favoriteVacancyPath(String userId, int start, String sort) {
        return likedRentsPath(userId, start, sort) + "&only_full_select=0";
    }

    public static final String profilePath(String userId) {
        return String.format("/users/%s/profile", userId);
    }

    public static final String updateProfilePath(String userId) {
        return String.format("/users/%s/profile/update", userId);
    }

    public static final String latestCountPath(String userId) {
        return "/users/" + userId + "/latest_count";
    }

    public static final String newLikedConditionPath(String userId) {
        return String.format("/users/%s/liked_condition/new", userId);
    }

    public static final String deleteLikedConditionPath(String userId) {
        return String.format("/users/%s/liked_condition/delete", userId);
    }

    public static final String likedConditionPath(String userId) {
        return "/users/" + userId + "/liked_condition";
    }
}
