/*
 * Runs process-wide setup when the app starts and stores the instance so that static helpers can
 * reach it. Two requests start at once, the area list and, when a token is stored, auto login.
 * Their callbacks set areasLoaded and loginDone, and the single OnReadyListener fires once both
 * are set, whether it was registered before or after. onCreate also starts analytics, attribution
 * and push SDKs, reconciles the push player ID with the server, trims notification channels and
 * configures the rating dialog. Push-setting requests report back through onResult, which leads
 * into patchUserPush.
 */
package jp.garlarel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OneSignal;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppMetaData;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.User;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.LargeAreas;
import jp.garlarel.network.ApiClient;
import jp.garlarel.notification.OneSignalOpenHandler;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.SessionManager;
import jp.garlarel.util.UiUtils;

import org.json.JSONObject;

public class MainApplication extends Application implements OnClickButtonListener, ApiClient.ApiCallback, LifecycleObserver {
    /**
     * These four values are only stored and exposed through accessors; nothing in this class reads
     * them.
     */
    private boolean enabled = true;
    private boolean myroomUpdated = false;
    private int count = 0;
    private boolean notify = true;
    private boolean pushPromptPending = false;
    /**
     * Readiness flags; each is set once by its request's callback, and notifyReadyIfNeeded checks
     * both.
     */
    private boolean areasLoaded;
    private boolean loginDone;
    private OnReadyListener readyListener;

    private void onAreasLoaded() {
        areasLoaded = true;
        notifyReadyIfNeeded();
    }

    private void notifyReadyIfNeeded() {
        if (readyListener == null) {
            return;
        }
        // Runs after each flag is set, so onReady fires only on the call where the second flag
        // arrives.
        if (areasLoaded && loginDone) {
            readyListener.onReady();
        }
    }

    public interface OnReadyListener {
        void onReady();
    }

    /**
     * Set by the first successful settings call so that the second one sends the patch.
     */
    private boolean userPatchReady;
    /**
     * Stays empty when no device state is available, which leads to the error branch in onCreate.
     */
    private String playerId = "";

    //Common
    // static
    public static boolean isPushPromptPending() {
        // Reads through the stored instance, so this works only after onCreate has run.
        return getInstance().pushPromptPending;
    }
    public static void setPushPromptPending(boolean pending) {
        getInstance().pushPromptPending = pending;
    }
    public boolean getNotify() { return notify; }
    public void setNotify(boolean notify) { this.notify = notify; }
    // target
    public boolean isMyroomUpdated() { return myroomUpdated; }
    public void setMyroomUpdated(boolean updated) { this.myroomUpdated = updated; }
    // result
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    private static MainApplication instance = null;

    /**
     * Set once when the class loads, from readAppId.
     */
    public static final String oneSignalAppId = readAppId();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: getInstance, getAppContext and the static push-prompt accessors read
        // this field.
        MainApplication.instance = this;
        // register this application as a process lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        ApiClient.getInstance();
        AppMetaData.getInstance();

        loadLargeAreas();

        // When logged out, onAutoLoginDone runs right away, so loginDone is already true before
        // the tag sync below.
        if (isLoggedIn()) {
            autoLogin();
        } else {
            onAutoLoginDone();
        }

        this.initFirebase();

        // Init FB Event
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
            }

            @Override
            public void onConversionDataFail(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        AppsFlyerLib.getInstance().init(AppMetaData.getAppsFlyerKey(), conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);

        // onesignal initializing
        OneSignal.initWithContext(this);
        OneSignal.setAppId(oneSignalAppId);
        OneSignal.setNotificationOpenedHandler(new OneSignalOpenHandler());


        // read the player ID when the device state is available
        if (OneSignal.getDeviceState() != null) {
            // getDeviceState is called a second time here, so the null check guards only the first
            // call.
            playerId = OneSignal.getDeviceState().getUserId();
        }
        String lastPlayerId = AppPreferences.loadOneSignalPlayerId();

        if (TextUtils.isEmpty(playerId)) {
            Logger.logError("cant get OneSignal Player ID.");
        } else {
            // First launch with a player ID sends the stored notification choice. Otherwise, a
            // missing saved player ID triggers a device-ID move. When both are already saved,
            // nothing is sent. Both branches clear the search settings.
            if (!AppPreferences.hasCreatedNotificationSelect()) {
                // set notification from current settings.
                syncNotificationSettings();
                AppPreferences.clearSearchSettings();
            } else if (TextUtils.isEmpty(lastPlayerId)) {
                // move 対応
                migrateDeviceId();
                AppPreferences.clearSearchSettings();
            }
        }

        // send tags to OneSignal
        syncOneSignalTags();

        createNotificationChannels();

        // Sets the remind interval and the click listener before the remaining settings and
        // monitor.
        initRateDialog();

        AppRate rateDialog = AppRate.with(this);
        rateDialog.setTitle(R.string.rate_title);
        rateDialog.setMessage(R.string.rate_message);
        rateDialog.setTextRateNow(R.string.rate_now);
        rateDialog.setTextLater(R.string.rate_later);
        rateDialog.setTextNever(R.string.rate_never);
        rateDialog.setInstallDays(0);
        rateDialog.setLaunchTimes(1);
        rateDialog.setShowLaterButton(true);
        rateDialog.setDebug(false);
        rateDialog.monitor();
    }

    public void initRateDialog() {
        AppRate rateDialog = AppRate.with(this);
        rateDialog.setRemindInterval(5);
        rateDialog.setOnClickButtonListener(this);
    }

    @Override
    public void onClickButton(int i) {
        // Each button click applies the remind interval and listener again.
        initRateDialog();
    }

    private void createNotificationChannels() {
        // NotificationChannel exists only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm == null) return;

        List<NotificationChannelGroup> notificationChannelGroups = nm.getNotificationChannelGroups();
        // With no existing group, no channel is created and none is deleted.
        if (notificationChannelGroups == null || notificationChannelGroups.size() <= 0) {
            return;
        }

        // only use first item
        NotificationChannelGroup group = notificationChannelGroups.get(0);

        String channelId = getString(R.string.notification_channel_id);
        String channelName = getString(R.string.notification_channel_name);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setGroup(group.getId());
        nm.createNotificationChannel(channel);

        List<NotificationChannel> channels = nm.getNotificationChannels();
        List<String> removeList = new ArrayList<>();
        // remove channels outside the first group
        for (NotificationChannel ch : channels) {
            String chg = ch.getGroup();
            // Keeps only channels in the first group, including the one just created. Example:
            // with groups A and B and channels x in A, y in B and z in none, y and z are deleted.
            if (chg != null && group.getId().equals(chg)) {
                continue;
            }
            removeList.add(ch.getId());
        }

        for (String channelid : removeList) {
            nm.deleteNotificationChannel(channelid);
        }
    }

    private static String readAppId() {
        return "ONESIGNAL_APP_ID_PLACEHOLDER";
    }

    public static MainApplication getInstance() {
        return MainApplication.instance;
    }

    public static Context getAppContext() {
        // Throws a NullPointerException if called before onCreate has stored the instance.
        return MainApplication.instance.getApplicationContext();
    }

    // Firebase(GoogleAnalytics, Crashlytics) & Google Remote Config
    private void initFirebase() {
        // ユーザーIDを設定する
        AnalyticsTracker.getInstance().setUserId();
        // ユーザーの所属エリアを設定（大エリアのみ）
        AnalyticsTracker.getInstance().setLargeArea();
        // プッシュ通知を受信可否を設定
        AnalyticsTracker.getInstance().setPushPermission();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Google Remote Config
        this.setupRemoteConfig();
    }

    /////////////////////////////////// RemoteConfig /////////////////////////////////////////
    private void setupRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static boolean isLoggedIn() {
        // a stored token means logged in
        return !AppUtils.isEmpty(AppPreferences.loadToken());
    }

    ///////////////////////////////// auto login /////////////////////////////////
    private void autoLogin() {
        ApiClient.ApiRequest req = new ApiClient.ApiRequest("/receptions/autologin", ApiRequest.AUTO_LOGIN);

        req.setCallback(new ApiClient.ApiCallback() {

            @Override
            public void onResult(JSONObject result, ApiRequest requestType) {
                if (ApiResponseChecker.isSuccess(result)) {
                    // The whole response JSON is mapped onto User.
                    User obj = new Gson().fromJson(result.toString(), User.class);
                    AppPreferences.saveUser(obj);
                    AnalyticsTracker.getInstance().logLogin();

                } else {
                    SessionManager.logout();
                }
                // Runs in both branches, so a failed login still counts as done for readiness.
                onAutoLoginDone();
            }
        });
        req.send();
    }

    private void onAutoLoginDone() {
        loginDone = true;
        syncOneSignalTags();
        notifyReadyIfNeeded();
    }

    // send tag to ONESIGNAL
    private void syncOneSignalTags() {
        // Requires login handling to be finished so the member tag matches the final login state.
        if (!this.loginDone) {
            return;
        }
        String message;
        if (isLoggedIn()) {
            User user = AppPreferences.loadUser();
            // Assumes a user is stored whenever a token is.
            OneSignal.sendTag("member_id", user.getUser_id());
            message = "send member_id tag to OneSignal :" + user.getUser_id();
        } else {
            OneSignal.deleteTag("member_id");
            message = "delete member_id tag from OneSignal";
        }
        Logger.logDebug(message);
        LargeArea area = AppPreferences.loadLargeArea();
        if (area != null) {
            area.pushLargeAreaCdToOneSignal();
        }
        // Reports the device's current notification permission as "ON" or "OFF".
        OneSignal.sendTag("allow_push", UiUtils.isNotificationEnabled() ? "ON" : "OFF");
    }

    ////////////////////// オプトイン・アウト状態の変更 ///////////////////////////////////
    private void syncNotificationSettings() {
        // 条件付き選択
        String notifyCondition = AppPreferences.isNotificationSavedSearch() ? "1" : "0";
        Map<String, String> params = new HashMap<>();
        params.put("saved_search_condition_select", notifyCondition);

        String devicePath = ApiEndpoints.notificationSettingPathForDevice("push_notifications", playerId);
        ApiClient.ApiRequest deviceRequest = new ApiClient.ApiRequest(devicePath, ApiRequest.NOTIFICATIONS_DEVICE_SET);

        deviceRequest.setParams(params);
        deviceRequest.setCallback(this);
        // The device request is always sent; the user request, which shares the same params, only
        // when logged in. Both report to onResult.
        deviceRequest.send();
        if (isLoggedIn()) {
            String userPath = ApiEndpoints.notificationSettingPathForUser("push_notifications", AppPreferences.loadUser().getUser_id());
            ApiClient.ApiRequest userRequest = new ApiClient.ApiRequest(userPath, ApiRequest.NOTIFICATIONS_USER_SET);

            userRequest.setParams(params);
            userRequest.setCallback(this);
            userRequest.send();
        }
    }
    private void migrateDeviceId() {
        Map<String, String> params =  new HashMap<String, String>();

        // Maps the stored or newly created device UUID to the current player ID.
        params.put("device_id", AppPreferences.loadOrCreateDeviceUuid());
        params.put("new_device_id", playerId);

        ApiClient.ApiRequest req = new ApiClient.ApiRequest(ApiEndpoints.pushMoveDevicePath(), ApiRequest.PUSH_NOTIFICATIONS_MOVE_DEVICE);
        req.setParams(params);
        req.send();


        if (!isLoggedIn()) {
            ApiClient.ApiRequest savedSearchRequest = new ApiClient.ApiRequest(ApiEndpoints.savedSearchMoveDevicePath(), ApiRequest.SAVED_SEARCH_MOVE_DEVICE);
            savedSearchRequest.setParams(params);
            savedSearchRequest.send();
        }

        // 次回以降もしなくていいように保存
        AppPreferences.saveOneSignalPlayerId(playerId);
    }
    private void patchUserPush() {
        // ログイン時のみ. patch user push app_id
        if (isLoggedIn() && userPatchReady) {
            String path = ApiEndpoints.pushNotificationsUserPath(AppPreferences.loadUser().getUser_id(), playerId);

            ApiClient.ApiRequest patchRequest = new ApiClient.ApiRequest(path, ApiRequest.PUSH_NOTIFICATIONS_USER_PATCH);
            patchRequest.setCallback(this);
            patchRequest.send();
        } else {
            userPatchReady = true;
        }
    }

    @Override
    public void onResult(JSONObject result, ApiRequest requestType) {
        if (ApiResponseChecker.isSuccess(result)) {
            // Failed responses fall through and are ignored. Logged out, device success records
            // the choice and stops. Logged in, device and user successes each call patchUserPush,
            // so the patch goes out after whichever arrives second, and its success records the
            // choice and player ID.
            switch (requestType) {
                case NOTIFICATIONS_DEVICE_SET: {
                    if (!isLoggedIn()) {
                        AppPreferences.markNotificationSelectCreated();
                        AppPreferences.saveOneSignalPlayerId(playerId);
                        return;
                    }
                    break;
                }
                case NOTIFICATIONS_USER_SET: {
                    break;
                }
                case PUSH_NOTIFICATIONS_USER_PATCH: {
                    AppPreferences.markNotificationSelectCreated();
                    AppPreferences.saveOneSignalPlayerId(playerId);
                    return;
                }
                default:
                    return;
            }
            // patch once both the device and the user settings have succeeded
            patchUserPush();
        }
    }
    ////////////////////////////////////// /大エリア取得 ////////////////////
    private void loadLargeAreas() {
        ApiClient.ApiRequest req = new ApiClient.ApiRequest("/pages/area", ApiRequest.LARGE_AREAS);

        req.setCallback(new ApiClient.ApiCallback() {

            @Override
            public void onResult(JSONObject result, ApiRequest requestType) {
                LargeAreas obj;
                if (ApiResponseChecker.isSuccess(result)) {
                    obj = new Gson().fromJson(result.toString(), LargeAreas.class);
                } else {
                    // On failure, defaults are saved instead, so readiness is still reached.
                    obj = LargeAreas.makeDefaultLargeAreas();
                }
                // 保存しておく
                AppPreferences.saveLargeAreas(obj);
                onAreasLoaded();
            }
        });
        req.send();
    }

    public void setReadyListener(OnReadyListener listener) {
        // Replaces any earlier listener; null clears it. A listener registered after both flags
        // are set is called at once.
        this.readyListener = listener;
        if (listener == null) {
            return;
        }
        if (areasLoaded && loginDone) {
            listener.onReady();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can load.
        MultiDex.install(this);
    }

    // When the App start or return to foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void started() {
        Logger.logDebug("ON_START");
        // Stays empty when no user is stored.
        String user_id = "";
        if (AppPreferences.loadUser() != null) {
            user_id = AppPreferences.loadUser().getUser_id();
        }
        AnalyticsTracker.getInstance().logEvent("open_app", "open_app", user_id);
    }
}
