/*
 * Lists the app's server requests, each pairing a method code, an API version, an auth flag and a
 * path. Paths come from calling the ApiEndpoints builders with literal tokens such as ":userID",
 * so loading this enum also loads ApiEndpoints and runs its static setup. The constructor keeps
 * only the part of each built path before the first question mark. As a result, any query
 * parameters the builders add are dropped and the stored path holds the route alone.
 */
package jp.garlarel.api;

import java.util.ArrayList;

public enum ApiRequest {

    //region messages

    MESSAGE_LIST(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.messageThreadsPath(":userID", ":message_division")),
    /**
     * The fixed date argument only fills the builder's query part, which the constructor strips,
     * leaving /message_threads/:message_thread_id.
     */
    MESSAGE_BEFORE(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.messageThreadsBeforePath(":userID", ":message_thread_id", "00000000000000")),
    MESSAGE_AFTER(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.messageThreadsAfterPath(":userID", ":message_thread_id", "00000000000000")),
    MESSAGE_SEND(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.messagesPath(":userID")),

    //endregion

    //region realestate, related rooms

    WRITER(ApiRequest.GET, ApiRequest.V2, false, ApiEndpoints.writerPath(":writerId")),
    /**
     * realestatePath builds /realestates/:rentID?user_id=:userID, which is stored as
     * /realestates/:rentID.
     */
    DETAIL(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.realestatePath(":rentID", ":userID")),
    RENT_IMAGES(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.rentImagesPath(":rentID")),
    /**
     * The double-brace ArrayList is an anonymous subclass holding one token. A non-empty list is
     * needed because the builder returns an empty string for an empty list. The stored path is
     * /realestates/same_building_count.
     */
    SAME_BUILDING_COUNT(ApiRequest.GET, ApiRequest.V2, false, ApiEndpoints.sameBuildingCountPath(new ArrayList<String>() {{
        add(":rentID");
    }})),
    RELATED_ROOMS(ApiRequest.GET, ApiRequest.V2, false, ApiEndpoints.relatedRoomsPath(new ArrayList<String>() {{
        add(":rentID");
    }}, ":largeAreaCd")),

    //endregion

    //region push notifications

    NOTIFICATIONS_DEVICE_GET(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.notificationsPathForDevice(":device_id")),
    NOTIFICATIONS_USER_GET(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.notificationsPathForUser(":userID")),
    /**
     * The notification-type token becomes the first segment, giving /:notification_type/.
     */
    NOTIFICATIONS_DEVICE_SET(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.notificationSettingPathForDevice(":notification_type", ":device_id")),
    NOTIFICATIONS_USER_SET(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.notificationSettingPathForUser(":notification_type", ":userID")),
    PUSH_NOTIFICATIONS_USER_PATCH(ApiRequest.PATCH, ApiRequest.V2, true, ApiEndpoints.pushNotificationsUserPath(":userID", ":device_id")),
    PUSH_NOTIFICATIONS_MOVE_USER(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.pushMoveMemberPath()),
    PUSH_NOTIFICATIONS_MOVE_DEVICE(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.pushMoveDevicePath()),

    //endregion

    //region saved searches

    SAVED_SEARCH_DEVICE_GET(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.savedSearchByDevicePath(":device_id")),
    SAVED_SEARCH_USER_GET(ApiRequest.GET, ApiRequest.V2, true, ApiEndpoints.savedSearchByUserPath(":userID")),
    SAVED_SEARCH_ADD(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.savedSearchPath()),
    /**
     * The 0 here is a number, not a token, so the stored path is the literal
     * /saved_search_conditions/0/.
     */
    SAVED_SEARCH_DELETE(ApiRequest.DELETE, ApiRequest.V2, true, ApiEndpoints.savedSearchDeletePath(0)),
    SAVED_SEARCH_MOVE(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.savedSearchMovePath()),
    SAVED_SEARCH_MOVE_DEVICE(ApiRequest.POST, ApiRequest.V2, true, ApiEndpoints.savedSearchMoveDevicePath()),

    //endregion

    //region areas, lines, stations

    MEDIUM_AREAS(ApiRequest.GET, ApiRequest.V2, false, ApiEndpoints.areasPath(":largeAreaCd")),

    //endregion

    //region view history

    VIEW_HISTORIES(ApiRequest.POST, ApiRequest.V2, true, "/view_histories"),

    //endregion

    //region top page

    TOP_PAGE(ApiRequest.GET, ApiRequest.V1, false, ApiEndpoints.topPagePath(":largeAreaCd")),
    RECOMMEND(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.recommendPath(":userID", ":largeAreaCd")),
    RECOMMEND_SELECT(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.recommendSelectPath(":rentID", ":userID", ":largeAreaCd")),
    SAME_BUILDING(ApiRequest.GET, ApiRequest.V1, false, ApiEndpoints.sameBuildingPath(":rentID")),
    ALSO_LOOKED(ApiRequest.GET, ApiRequest.V1, false, ApiEndpoints.alsoLookedPath(":rentID", ":largeAreaCd")),
    SIMILAR(ApiRequest.GET, ApiRequest.V1, false, ApiEndpoints.similarRentsPath(":rentID", ":largeAreaCd")),

    //endregion

    //region search

    SEARCH(ApiRequest.GET, ApiRequest.V1, true, "/rents/search"),
    SEARCH_BY_ID(ApiRequest.GET, ApiRequest.V1, true, "/rents/search"),
    LOOSE_SEARCH(ApiRequest.GET, ApiRequest.V1, true, "/rents/search"),

    //endregion

    //region auth

    AUTO_LOGIN(ApiRequest.POST, ApiRequest.V1, true, "/receptions/autologin"),
    ADD_BOOKMARK_AND_HISTORY(ApiRequest.POST, ApiRequest.V1, true, "/receptions/profile/bookmark_and_history"),
    USER_LOGOUT(ApiRequest.POST, ApiRequest.V1, true, "/users/logout"),

    //endregion

    //region bookmarks, history

    FAVORITE(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.likedRentsPath(":userID", 0, "")),
    FAVORITE_VACANCY(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.favoriteVacancyPath(":userID", 0, "")),
    FAVORITE_FULL(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.favoriteFullPath(":userID", 0)),
    FAVORITE_SAVE(ApiRequest.POST, ApiRequest.V1, true, ApiEndpoints.saveLikePath(":userID", ":rentID")),
    FAVORITE_DELETE(ApiRequest.POST, ApiRequest.V1, true, ApiEndpoints.deleteLikePath(":userID", ":rentID")),
    HISTORY(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.historyPath(":userID", ":largeAreaCd")),

    //endregion

    //region user

    LATEST_COUNT(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.latestCountPath(":userID")),
    USER_INFO(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.profilePath(":userID")),
    USER_IMAGE_UPDATE(ApiRequest.POST, ApiRequest.V1, true, ApiEndpoints.updateProfilePath(":userID")),
    SEARCH_SAVED(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.likedConditionPath(":userID")),
    SEARCH_SAVE(ApiRequest.POST, ApiRequest.V1, true, ApiEndpoints.newLikedConditionPath(":userID")),
    SEARCH_DELETE(ApiRequest.POST, ApiRequest.V1, true, ApiEndpoints.deleteLikedConditionPath(":userID")),
    BEHAVIOUR(ApiRequest.POST, ApiRequest.V1, true, "/histories/user_behaviour/new"),

    //endregion

    //region other

    SEARCH_FLAGS(ApiRequest.GET, ApiRequest.V1, false, ApiEndpoints.searchFlagsPath(":largeAreaCd", false)),
    LARGE_AREAS(ApiRequest.GET, ApiRequest.V1, false, "/pages/area"),
    LINE_LIST(ApiRequest.GET, ApiRequest.V1, false, ApiEndpoints.linesPath(":largeAreaCd")),
    STATION_LIST(ApiRequest.GET, ApiRequest.V1, false, ApiEndpoints.stationListPath(":lineCode", ":largeAreaCd")),
    STATION_SUGGEST(ApiRequest.GET, ApiRequest.V1, true, ApiEndpoints.stationSuggestPath(":largeAreaCd", ":stationName"));

    //endregion

    //region member variables

    public int method;
    public int version;
    public String path;
    public boolean authRequired;

    //endregion

    //region constructor

    ApiRequest(int method, int version, boolean authRequired, String path) {
        this.method = method;
        this.version = version;
        this.authRequired = authRequired;
        // indexOf finds the first ?, so for /a?b=1?c=2 only /a is kept. A path with no ? is stored
        // unchanged.
        this.path = path.contains("?") ? path.substring(0, path.indexOf("?")) : path;
    }

    //endregion

    //region constants

    static final int GET = 0;
    static final int POST = 1;
    static final int PATCH = 7;
    static final int DELETE = 3;

    static final int V1 = 1;
    static final int V2 = 2;

    //endregion
}
