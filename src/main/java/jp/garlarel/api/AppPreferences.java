/*
 * Static accessors read and write app state in one private SharedPreferences file, reached through
 * the application context on every call. Flags, numbers and plain strings are stored directly.
 * Objects and lists are serialized to JSON with Gson and parsed back on load. Most object loaders
 * return a fresh empty instance when nothing is stored, but the large-area loaders return null.
 * Every write goes through apply, so it returns before the value reaches disk. The token is
 * encrypted with an id generated in the same call, so the two stored values form a pair.
 */
package jp.garlarel.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.garlarel.MainApplication;
import jp.garlarel.data.Fav;
import jp.garlarel.data.History;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.SearchHistories;
import jp.garlarel.data.SearchSort;
import jp.garlarel.data.Searches;
import jp.garlarel.data.User;
import jp.garlarel.model.LargeAreas;
import jp.garlarel.util.AesCrypto;
import jp.garlarel.util.Logger;

public class AppPreferences {
    /**
     * Keys into the preferences file. They are non-final public statics, so every reader and
     * writer of an entry must use the same field.
     */
    public static String keyDeviceUuid = "device_uuid";
    public static String keyUser = "user";
    public static String keyGoodroom = "goodroom";
    public static String keyToken = "token";
    public static String keyIsFirstView = "is_first_view";
    public static String keyLastTab = "last_tab_menu";
    public static String keyLargeAreas = "large_areas";
    public static String keyLargeArea = "large_area";
    public static String keySearchSort = "search_sort";

    public static String keyFav = "fav";
    public static String keyHistory = "history";
    public static String keyLogoutHistory = "logout_history";
    public static String keySearches = "searches";
    /**
     * Entries are found by this exact string, so changing it leaves any history saved under the
     * old key unread.
     */
    public static String keySearchHistory= "searche_history";
    public static String keyWordHistory = "word_history";
    public static String keyOverwriteFav = "overwrite_fav";

    public static String keyInstallDate = "install_date";

    public static String keyOnboardingVersion = "onboarding_version";

    public static String keyHasShownSearchPopup = "has_shown_search_popup";

    public static String keyHasCreatedNotificationSelect = "has_created_notification_select";

    public static String keyOneSignalPlayerId = "onesignal_player_id";

    public static String keyFavoriteMapZoomLevel = "favorite_map_zoom_level";
    public static String keyShouldShowUpdateNotification = "should_show_update_notification";
    public static String keySearchNotContainFull = "search_not_contain_full";
    public static String keySearchRecommended = "search_recommended";
    public static String keySearchOnlyTheta = "search_only_theta";
    public static String keyLastDateGetArea = "last_date_get_area";
    public static String keyNotificationSavedSearch = "notification_saved_search";
    /**
     * gtmContainerId is a static method, so calling it in this initializer works even though it is
     * declared further down.
     */
    public static final String gtmId = gtmContainerId();


    /**
     * Defaults to false until setHasShownSearchPopup stores a value.
     */
    public static boolean hasShownSearchPopup() {
        return prefs().getBoolean(keyHasShownSearchPopup, false);
    }

    /**
     * Defaults to true, so saved-search notifications count as on until false is stored.
     */
    public static Boolean isNotificationSavedSearch() {
        return prefs().getBoolean(keyNotificationSavedSearch, true);
    }

    /**
     * Defaults to true until clearFirstView stores false.
     */
    public static Boolean isFirstView() {
        return prefs().getBoolean(keyIsFirstView, true);
    }

    public static void clearFirstView() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(keyIsFirstView, false);
        editor.apply();
    }

    public static void markNotificationSelectCreated(){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(keyHasCreatedNotificationSelect, true);
        editor.apply();
    }

    /**
     * The keys are removed rather than overwritten, so each getter falls back to its own default;
     * for example, isNotificationSavedSearch returns true again.
     */
    public static void clearSearchSettings() {
        prefs().edit()
                .remove(keySearchNotContainFull)
                .remove(keySearchRecommended)
                .remove(keySearchOnlyTheta)
                .remove(keyLastDateGetArea)
                .remove(keyNotificationSavedSearch)
                .apply();
    }

    private static void saveDeviceUuid(String uuid) {
        prefs().edit().putString(keyDeviceUuid, uuid).apply();
    }
    /**
     * A uuid previously stored in a file is moved to shared preferences.
     */
    public static String loadOrCreateDeviceUuid() {
        // Set only after the file has been read without an IOException, so a failed read keeps the
        // file for the next call.
        boolean removeFile = false;
        String uuid = "";
        Context applicationContext = MainApplication.getAppContext();
        // This absolute path and the bare name "uuid.txt" given to openFileInput and deleteFile
        // both point into the app's files directory, so exists checks the same file that is read
        // and deleted.
        String fileName = applicationContext.getFilesDir().getAbsolutePath() + "/uuid.txt";
        File file = new File(fileName);
        if(file.exists()) {
            try (FileInputStream fis = applicationContext.openFileInput("uuid.txt");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"))) {
                // Only the first line is used. On an empty file readLine gives null, which
                // TextUtils.isEmpty treats like a missing id.
                uuid = reader.readLine();
                // store uuid in shared pref.
                saveDeviceUuid(uuid);
                removeFile = true;
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        if (removeFile) {
            applicationContext.deleteFile("uuid.txt");
        }
        // The lookup order is the legacy file, then preferences, then a new random UUID. This
        // keeps an id that was only ever written to the file.
        if(TextUtils.isEmpty(uuid)) {
            // when uuid is not stored in file, it is retrieved from sharedpref.
            uuid = prefs().getString(keyDeviceUuid, "");
        }
        if(TextUtils.isEmpty(uuid)) {
            // when uuid is not retrieved both from file and sharedpref, create a new.
            uuid = UUID.randomUUID().toString();
            // Stored right away so that later calls take the preferences branch and return this
            // same id.
            saveDeviceUuid(uuid);
        }
        return uuid;
    }

    public static void saveFav(Fav fav) {
        Gson gson = new Gson();
        String json = gson.toJson(fav);
        prefs().edit().putString(keyFav, json).apply();
    }

    public static Fav loadFav() {
        Gson gson = new Gson();
        // With no stored value, null is passed to fromJson, which returns null. The empty Fav made
        // below is returned but not saved.
        Fav fav = gson.fromJson(prefs().getString(keyFav, null), Fav.class);
        if (fav == null) {
            fav = new Fav();
        }
        return fav;
    }

    public static void saveFavoriteMapZoom(float zoom) {
        prefs().edit().putFloat(keyFavoriteMapZoomLevel, zoom).apply();
    }

    public static float loadFavoriteMapZoom() {
        // Zoom 11 applies until saveFavoriteMapZoom has been called.
        return prefs().getFloat(keyFavoriteMapZoomLevel , 11);
    }

    public static void setHasShownSearchPopup(boolean hasShown) {
        SharedPreferences pref = prefs();
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(keyHasShownSearchPopup, hasShown);
        e.apply();
    }

    public static void saveHistory(History history) {
        Gson gson = new Gson();
        String json = gson.toJson(history);
        prefs().edit().putString(keyHistory, json).apply();
    }

    public static History loadHistory() {
        Gson gson = new Gson();
        History history = gson.fromJson(prefs().getString(keyHistory, null), History.class);
        if (history == null) {
            history = new History();
        }
        return history;
    }

    public static void saveInstallDate(String date) {
        prefs().edit().putString(keyInstallDate, date).apply();
    }

    public static String loadInstallDate() {
        return prefs().getString(keyInstallDate, "");
    }

    public static void saveGoodroomId() {
        // Each call makes a new random UUID and stores its AppUtils.md5 form, replacing any
        // earlier id.
        String seed = UUID.randomUUID().toString();
        String encryptedId = AppUtils.md5(seed);
        prefs().edit().putString(keyGoodroom, encryptedId).apply();
    }

    public static String loadGoodroomId() {
        // Null until saveGoodroomId has run, either directly or through saveToken.
        return prefs().getString(keyGoodroom, null);
    }

    public static void saveLargeArea(LargeArea area) {
        // Runs before the JSON is written, so every save also makes this call, even when the area
        // is unchanged.
        area.pushLargeAreaCdToOneSignal();
        Gson gson = new Gson();
        String json = gson.toJson(area);
        prefs().edit().putString(keyLargeArea, json).apply();
    }

    public static LargeArea loadLargeArea() {
        Gson gson = new Gson();
        // Unlike loadFav, this returns null when nothing is stored, so callers must check it, as
        // loadLargeAreaCode does.
        return gson.fromJson(prefs().getString(keyLargeArea, null), LargeArea.class);
    }

    public static String loadLargeAreaCode() {
        LargeArea largeArea = loadLargeArea();
        // Both a missing area and a missing code come back as an empty string, never null.
        if (largeArea == null) return "";
        if (largeArea.getLarge_area_cd() == null) return "";
        return largeArea.getLarge_area_cd();
    }

    public static void saveLargeAreas(LargeAreas largeAreas) {
        Gson gson = new Gson();
        String json = gson.toJson(largeAreas);
        prefs().edit().putString(keyLargeAreas, json).apply();
    }

    public static LargeAreas loadLargeAreas() {
        Gson gson = new Gson();
        // Returns null when nothing is stored.
        return gson.fromJson(prefs().getString(keyLargeAreas, null), LargeAreas.class);
    }

    public static void saveLastTab(MainTab tab) {
        // Stored by constant name and read back through MainTab.fromName.
        prefs().edit().putString(keyLastTab, tab.name()).apply();
    }

    public static MainTab loadLastTab() {
        // An empty or unknown stored name makes fromName return null, and TOP is used instead.
        MainTab mainTab = MainTab.fromName(prefs().getString(keyLastTab, ""));
        if (mainTab != null) {
            return mainTab;
        } else {
            return MainTab.TOP;
        }
    }

    public static void saveLogoutHistory(History history) {
        Gson gson = new Gson();
        String json = gson.toJson(history);
        prefs().edit().putString(keyLogoutHistory, json).apply();
    }

    public static History loadLogoutHistory() {
        Gson gson = new Gson();
        // Passes a TypeToken where the other loaders pass the class. For the non-generic History
        // both give the same type.
        History history = gson.fromJson(prefs().getString(keyLogoutHistory, null), new TypeToken<History>(){}.getType());
        if (history == null) {
            history = new History();
        }
        return history;
    }

    public static int loadOnboardingVersion() {
        return prefs().getInt(keyOnboardingVersion, 0);
    }

    public static void markOnboardingVersion() {
        // Always writes 1, while loadOnboardingVersion returns 0 before this has run.
        prefs().edit().putInt(keyOnboardingVersion, 1).apply();
    }

    public static String loadOneSignalPlayerId() {
        return prefs().getString(keyOneSignalPlayerId, "");
    }

    public static void saveOneSignalPlayerId(String oneSignalPlayerId) {
        prefs().edit().putString(keyOneSignalPlayerId, oneSignalPlayerId).apply();
    }

    public static Boolean loadOverwriteFav() {
        return prefs().getBoolean(keyOverwriteFav, false);
    }

    public static void setOverwriteFav(boolean overwrite) {
        prefs().edit().putBoolean(keyOverwriteFav, overwrite).apply();
    }

    private static SharedPreferences prefs() {
        Context context = MainApplication.getAppContext();
        // One fixed file name and MODE_PRIVATE, so every accessor in this class shares the same
        // store.
        return context.getSharedPreferences("GoodroomDataStore", Context.MODE_PRIVATE);
    }

    public static SearchHistories loadSearchHistories() {
        Gson gson = new Gson();
        SearchHistories h = gson.fromJson(prefs().getString(keySearchHistory, null), SearchHistories.class);
        if (h == null) {
            h = new SearchHistories();
        }
        return h;
    }

    public static SearchSort loadSearchSort() {
        // Read back by the enum name that saveSearchSort writes.
        return SearchSort.Companion.fromName(prefs().getString(keySearchSort, ""));
    }

    public static Searches loadSearches() {
        Gson gson = new Gson();
        Searches searches = gson.fromJson(prefs().getString(keySearches, null), Searches.class);
        if (searches == null) {
            searches = new Searches();
        }
        // An oversize list is cut to its first Searches.getSizeLimit() entries and written back.
        // For example, with a limit of 3 and 5 stored, entries 0 to 2 are kept and the stored JSON
        // is replaced.
        if (searches.getSearches().size() > Searches.getSizeLimit()) {
            int i = 0;
            List l = new ArrayList<>();
            List searchList = searches.getSearches();
            try {
                while (i < Searches.getSizeLimit())  {
                    // add at index i on a list of size i appends, so the kept entries stay in
                    // order.
                    l.add(i, searchList.get(i));
                    i++;
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {

            }
            searches.setSearches(l);
            saveSearches(searches);
        }
        return searches;
    }

    public static void saveSearchHistories(SearchHistories histories) {
        Gson gson = new Gson();
        String json = gson.toJson(histories);
        prefs().edit().putString(keySearchHistory, json).apply();
    }

    public static void saveSearchSort(SearchSort searchSort) {
        prefs().edit().putString(keySearchSort, searchSort.name()).apply();
    }

    public static void saveSearches(Searches searches) {
        Gson gson = new Gson();
        String json = gson.toJson(searches);
        prefs().edit().putString(keySearches, json).apply();
    }

    public static void setShouldShowUpdateNotification(boolean shouldShow) {
        prefs().edit().putBoolean(keyShouldShowUpdateNotification, shouldShow).apply();
    }

    /**
     * The order matters. A new id is generated first, and that id is the key given to
     * AesCrypto.encrypt. The stored token and the stored id must stay a pair: calling
     * saveGoodroomId on its own replaces the id without re-encrypting the token.
     */
    public static void saveToken(String token) {
        saveGoodroomId();
        String encryptedToken = AesCrypto.encrypt(token, loadGoodroomId());
        prefs().edit().putString(keyToken, encryptedToken).apply();
    }

    public static String loadToken() {
        // Reads the encrypted token and the current id from the same file. Before any saveToken,
        // both stored values are null.
        return AesCrypto.decrypt(prefs().getString(keyToken, null), loadGoodroomId());
    }

    public static void saveUser(User user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        prefs().edit().putString(keyUser, json).apply();
    }

    public static User loadUser() {
        Gson gson = new Gson();
        // A missing stored user gives a new empty User, which is not saved.
        User user = gson.fromJson(prefs().getString(keyUser, null), User.class);
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public static void saveWordHistory(ArrayList<String> words) {
        Gson gson = new Gson();
        String json = gson.toJson(words);
        prefs().edit().putString(keyWordHistory, json).apply();
    }

    public static ArrayList<String> loadWordHistory() {
        Gson gson = new Gson();
        // The TypeToken keeps the String element type when Gson parses the generic list.
        ArrayList<String> words = gson.fromJson(prefs().getString(keyWordHistory, null), new TypeToken<ArrayList<String>>(){}.getType());
        if (words == null) {
            words = new ArrayList<>();
        }
        return words;
    }

    public static boolean shouldShowUpdateNotification() {
        // Defaults to true until setShouldShowUpdateNotification(false) is stored.
        return prefs().getBoolean(keyShouldShowUpdateNotification, true);
    }

    public static boolean hasCreatedNotificationSelect() {
        // Defaults to false until markNotificationSelectCreated stores true.
        return prefs().getBoolean(keyHasCreatedNotificationSelect, false);
    }

    public static final String gtmContainerId() {
        return "GTM-XXXXXX";
    }

    public static final String gcmSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }
}
