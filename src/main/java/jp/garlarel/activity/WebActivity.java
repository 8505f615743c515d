package jp.garlarel.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import jp.garlarel.MainApplication;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppConstants;
import jp.garlarel.api.AppMetaData;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.RateRemindInterval;
import jp.garlarel.api.MainTab;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.UserBehaviourSender;
import jp.garlarel.api.ViewSource;
import jp.garlarel.data.Fav;
import jp.garlarel.data.History;
import jp.garlarel.data.User;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.GoodroomUri;
import jp.garlarel.network.ApiClient;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.DeepLinkHandler;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;
import jp.garlarel.util.SessionManager;
import jp.garlarel.util.TokenFetchTask;
import jp.garlarel.view.MainTabsController;
import jp.garlarel.widjet.KeyboardDetectorLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiClient.ApiCallback so that the auto-login, favorite fetch, favorite save and
 * bookmark requests sent here all report back to onResult.
 */
public class WebActivity extends AppCompatActivity implements ApiClient.ApiCallback {

    private WebView webView;
    /**
     * Hyphen-joined rent ids taken from the "rent_id" entry of MAP_PARAMS. trackPageUrl splits
     * them on "-" for analytics, so "12-34" gives ["12","34"]. Empty means no behaviour event is
     * sent.
     */
    private String rentId = "";
    /**
     * Rent id the user tried to favorite before being asked to log in. After AUTO_LOGIN succeeds
     * it is marked as a favorite locally and reported.
     */
    private String favRentId = "";
    /**
     * Looked up as a key inside the MAP_PARAMS map, not as a direct intent extra; the same holds
     * for the journal key below.
     */
    public static String LIMITED_FAV_EXTRA_KEY = "LIMITED_FAV_RENT_ID";
    public static String JOURNAL_FROM_EXTRA_KEY = "JOURNAL_FROM_BUTTON";
    private String journalFrom = "";
    /**
     * Token loaded from preferences in onCreate. When it is empty the first load sends the random
     * access key instead. It is reset to empty when any API call other than a favorite save fails.
     */
    private String apiToken = "";
    /**
     * MD5 of a random UUID, made once per activity instance. Anonymous loads send it as a header,
     * and the sp_access URL reuses it as its token parameter, so both requests carry the same
     * value.
     */
    private String accessKey = "";
    /**
     * Last URL seen by onPageStarted or shouldOverrideUrlLoading. It drives back handling, tab bar
     * visibility and the journal progress threshold.
     */
    private String currentUrl = "";
    /**
     * Either null or the raw, still URL-encoded text captured after a redirect_url or
     * gr-redirect-url parameter. It is consumed and cleared once login finishes.
     */
    private String redirectUrl = null;
    /**
     * Cleared once a "/complete" page starts. From then on a successful auto login keeps the
     * screen open and uploads bookmark and history ids instead of finishing.
     */
    private boolean finishOnLogin = true;
    private MainTabsController tabController;
    private View tabMenu;
    private KeyboardDetectorLayout keyboardDetectorLayout;
    private KeyboardDetectorLayout.KeyboardListener keyboardListener;
    private CallbackManager callbackManager;
    private ProgressDialog progressDialog;
    /**
     * Last URL reported to analytics. It suppresses repeat screen events for the same URL and
     * supplies the page path for tel events.
     */
    private String currentScreenUrl = "";
    /**
     * Set when the Facebook sign-up flow starts. If the "/account/select" page then finishes with
     * it still set, the token fetch runs with keepRedirectUrl true.
     */
    private boolean fromFacebookAuth = false;
    private TextView topTextArea;
    private TextView headerButton;
    /**
     * Created only in the GET branch of onCreate. The Facebook, redirect and own-site load paths
     * all put into it and read from it.
     */
    private HashMap<String, String> extraHeaders;
    /**
     * Substrings that hide the tab bar when found anywhere in the current URL.
     */
    private String[] pageKeywords = new String[]{"contact", "inquiry", "preview", "come"};
    /**
     * Set when the login-required notice is shown, so the next showProgress call skips the spinner
     * instead of covering the notice.
     */
    private boolean pendingFavDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any load, because both the anonymous header and the sp_access URL use
        // it.
        accessKey = AppUtils.md5(UUID.randomUUID().toString());
        setContentView(R.layout.activity_web);
        final Intent intent = getIntent();
        tabController = new MainTabsController(WebActivity.this);
        // Restores the last selected tab so the bottom bar matches the main screen.
        final MainTab currentTab = AppPreferences.loadLastTab();
        tabController.selectTab(currentTab);
        tabMenu = findViewById(R.id.tab_menu);
        keyboardDetectorLayout = findViewById(R.id.keyboardDetectorLayout);
        // Hides the bottom tab bar while the soft keyboard is open and shows it again when the
        // keyboard closes. updateTabMenuVisibility removes this listener on form pages so the bar
        // stays hidden there.
        keyboardListener = new KeyboardDetectorLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                tabMenu.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                tabMenu.setVisibility(View.VISIBLE);
            }
        };
        keyboardDetectorLayout.addListener(keyboardListener);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("読み込み中...");

        // Drops cached pages so each open fetches content again with the current headers and
        // cookies.
        webView.clearCache(true);

        // The title may be null or empty. In that case onPageFinished fills it from the first page
        // title available.
        String title = intent.getStringExtra("TITLE");
        topTextArea = findViewById(R.id.top_text_area);
        topTextArea.setText(title);
        topTextArea.setEllipsize(TextUtils.TruncateAt.END);
        topTextArea.setSingleLine(true);

        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        headerButton = findViewById(R.id.header_btn);
        headerButton.setVisibility(View.GONE);

        // Created here so onActivityResult has a manager before any Facebook login;
        // loginWithFacebook replaces it on each call.
        callbackManager = CallbackManager.Factory.create();
        WebViewClient webClient = createWebViewClient();
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(createChromeClient());
        webView.getSettings().setSupportMultipleWindows(false);
        String params = intent.getStringExtra("PARAMS");
        // Optional map of extra values. When it is absent, rentId, favRentId and journalFrom keep
        // their empty defaults.
        Map<String, String> mapParams = (Map<String, String>) intent.getSerializableExtra("MAP_PARAMS");
        if (mapParams != null) {
            if (mapParams.containsKey("rent_id")) {
                rentId = mapParams.get("rent_id");
            }

            if (mapParams.containsKey(LIMITED_FAV_EXTRA_KEY)) {
                favRentId = mapParams.get(LIMITED_FAV_EXTRA_KEY);
                if (AppUtils.isNotEmpty(favRentId)) {
                    // The count is concatenated into the notice text shown before the page loads.
                    String message = 31 + "件以上お気に入りに登録するにはログインが必要です。";
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", null);
                    builder.show(getSupportFragmentManager());
                    pendingFavDialog = true;
                }
            }

            if (mapParams.containsKey(JOURNAL_FROM_EXTRA_KEY)) {
                journalFrom = mapParams.get(JOURNAL_FROM_EXTRA_KEY);
            }
        }
        String url = intent.getStringExtra("URL");
        apiToken = AppPreferences.loadToken();
        // METHOD chooses between posting the PARAMS string as the raw request body and a GET with
        // custom headers.
        if (intent.getStringExtra("METHOD").equals("post")) {
            // This branch sends no custom headers, changes no cookies and leaves extraHeaders
            // unset.
            webView.postUrl(url, params.getBytes());
        } else {
            // The app version is always sent. A logged-in user also gets the stored API token. An
            // anonymous user gets the per-instance access key instead, and all WebView cookies are
            // cleared.
            extraHeaders = new HashMap<>();
            String version = AppUtils.getVersionName(getApplicationContext());
            extraHeaders.put("goodroom-app-version", version);
            if (!AppUtils.isEmpty(apiToken)) {
                extraHeaders.put("rooms-api-token", apiToken);
            } else {
                extraHeaders.put("access-token", accessKey);
                CookieManager.getInstance().removeAllCookies(null);
            }
            // Marks the site host as being viewed from the app; onPageFinished sets this cookie
            // again after each site page.
            CookieManager.getInstance().setCookie(ApiEndpoints.wwwHost, "goodroom-app=2");
            // Both settings apply to the whole process: the default locale affects all later
            // Locale-dependent formatting, and http.agent is the system property HttpURLConnection
            // uses as its default User-Agent.
            Locale.setDefault(Locale.US);
            System.setProperty("http.agent", webView.getSettings().getUserAgentString());
            webView.loadUrl(url, extraHeaders);
        }
        // Gives handleBack a URL to check before the first onPageStarted.
        currentUrl = url;
    }

    /**
     * Clears the Facebook sign-up flag. It then closes the screen on profile-edit or completion
     * pages or when the WebView has no history; otherwise it steps back one page.
     */
    public void handleBack() {
        fromFacebookAuth = false;
        if (currentUrl.contains("/account/editprofile") || currentUrl.contains("/complete") || !webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();
        }
    }

    /**
     * Returns true without inflating anything, so no menu items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Removes the keyboard listener so the layout stops calling into this destroyed activity.
        keyboardDetectorLayout.removeListener(keyboardListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only used when WebView history exists; otherwise the default key handling closes the
        // activity. handleBack may still finish on profile-edit or completion pages.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // Closes the spinner so it is not left up while the activity is in the background.
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // Refreshes the message, top and my-room badges from app-wide counts each time the screen
        // returns to the front.
        MainApplication app = (MainApplication) getApplication();
        tabController.setMessageBadgeCount(app.getCount());
        tabController.updateTopBadge();
        tabController.updateMyroomBadge();
    }

    /**
     * Starts an SDK login for public_profile and email. On success, "new" fetches the profile and
     * passes it to the select page, and "login" passes only the user id to the Facebook login URL.
     * Any other invokePoint does nothing on success.
     */
    public void loginWithFacebook(final String invokePoint) {
        // A fresh manager per login, so the callback registered below is the one that
        // onActivityResult forwards results to.
        callbackManager = CallbackManager.Factory.create();
        final List<String> permissions = Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(WebActivity.this,
                permissions);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (invokePoint.equals("new")) {
                            AccessToken token = loginResult.getAccessToken();
                            fetchFacebookProfile(token);
                        } else if (invokePoint.equals("login")) {
                            String userId = loginResult.getAccessToken().getUserId();
                            String url = ApiEndpoints.facebookLoginUrl(redirectUrl);
                            // Adds to the header map made in onCreate, so the Facebook user id and
                            // app key go with this and later own-site loads until the login page
                            // removes goodroom-key.
                            extraHeaders.put("goodroom-key", userId);
                            extraHeaders.put("gr-access-key", AppMetaData.getFbGrAccessKey());
                            webView.loadUrl(url, extraHeaders);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.logDebug("onError FacebookException");

                        // On an authorization error while a token is stored, it logs out and
                        // starts the same flow again. Without a stored token the error only closes
                        // the spinner.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                loginWithFacebook(invokePoint);
                            }
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * Asynchronously requests id, name, email and gender in the ja_JP locale. Each field is read
     * in its own try, so a missing field, such as email when it was not granted, leaves only that
     * value empty. The result loads the select URL with every field as a header and the id as
     * goodroom-key.
     */
    private void fetchFacebookProfile(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object,
                                    GraphResponse response) {
                // Reads the JSON from the response rather than from the object parameter.
                JSONObject jsonObject = response.getJSONObject();
                String facebookId = "";
                String facebookEmail = "";
                String facebookGender = "";
                String facebookName = "";
                try {
                    facebookId = String.valueOf(jsonObject.get("id"));
                } catch (JSONException ignored) {
                }
                try {
                    facebookEmail = String.valueOf(jsonObject.get("email"));
                } catch (JSONException ignored) {
                }
                try {
                    facebookGender = String.valueOf(jsonObject.get("gender"));
                } catch (JSONException ignored) {
                }
                try {
                    facebookName = String.valueOf(jsonObject.get("name"));
                } catch (JSONException ignored) {
                }

                try {
                    extraHeaders.put("gr-access-key", AppMetaData.getFbGrAccessKey());
                    extraHeaders.put("goodroom-key", facebookId);
                    extraHeaders.put("facebook-id", facebookId);
                    extraHeaders.put("facebook-email", facebookEmail);
                    extraHeaders.put("facebook-gender", facebookGender);
                    extraHeaders.put("facebook-name", facebookName);
                    String url = ApiEndpoints.facebookSelectUrl(redirectUrl);

                    Logger.logDebug("facebook login user_id: " + facebookId);
                    Logger.logDebug("before load facebook_login_url: " + url);
                    webView.loadUrl(url, extraHeaders);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender");
        parameters.putString("locale", "ja_JP");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook SDK manager; without this the login callbacks
        // registered in loginWithFacebook never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The three callbacks share currentUrl, redirectUrl and fromFacebookAuth with the login and
     * token methods further down.
     */
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logDebug("WebView onPageFinished: " + url);
                dismissProgress();
                // On site host pages, sets the app cookie again and then copies each cookie
                // visible for the loaded URL onto the site host. When there are no cookies
                // getCookie returns null, the split throws, and the catch skips the copy.
                if (url.contains(ApiEndpoints.wwwHost)) {
                    CookieManager.getInstance().setCookie(ApiEndpoints.wwwHost, "goodroom-app=2");
                    String cookies = CookieManager.getInstance().getCookie(url);
                    try {
                        String[] cookieBundles = cookies.split(";");
                        for (String cookie : cookieBundles) {
                            CookieManager.getInstance().setCookie(ApiEndpoints.wwwHost, cookie);
                        }
                    } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                        // do nothing
                    }
                }

                // After Facebook sign-up reaches account selection, fetches the API token and
                // keeps the redirect target.
                if (url.contains("/account/select") && fromFacebookAuth) {
                    loadSpAccessPage(true);
                }

                // Only fills an empty title, so a title from the intent or an earlier page stays
                // for the rest of the session.
                if (!TextUtils.isEmpty(topTextArea.getText())) {
                    return;
                }

                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }
                topTextArea.setText(view.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logDebug("WebView onPageStarted: " + url);
                // Also catches loads started by loadUrl, which never pass through
                // shouldOverrideUrlLoading.
                currentUrl = url;
                updateTabMenuVisibility();
                trackPageUrl(url);
                showProgress();
                headerButton.setVisibility(View.GONE);

                // A completion page keeps the screen open on a later login, shows the rating
                // prompt if it is due, and flags a push prompt for inquiry types.
                if (url.contains("/complete")) {
                    finishOnLogin = false;
                    Navigator.showRateDialogIfDue(WebActivity.this, RateRemindInterval.COMPLETE);
                    if (AppUtils.containsAny(url, AppConstants.inquiryTypes)) {
                        MainApplication.setPushPromptPending(true);
                    }
                } else if (url.contains("/account/login")) {
                    // Stops the Facebook user id header from going out again once the login page
                    // comes back.
                    extraHeaders.remove("goodroom-key");
                } else if (url.contains("goodroom://authentication/facebook")) {
                    fromFacebookAuth = true;
                    redirectUrl = AppUtils.regexFirstGroup("gr-redirect-url=(.+)", url);
                    loginWithFacebook("new");
                } else if (url.contains("goodroom://login/facebook/")) {
                    redirectUrl = AppUtils.regexFirstGroup("gr-redirect-url=(.+)", url);
                    loginWithFacebook("login");
                }
            }

            // Returns true for every URL. Plain navigation is loaded again at the end through
            // loadWithHeadersForOwnSite, so own-site requests keep the custom headers.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logDebug("WebView shouldOverrideUrlLoading: " + url);
                currentUrl = url;
                // These back links must match exactly and open native screens through the deep
                // link handler.
                List<String> preventUrls = Arrays.asList("goodroom://back/top/", "goodroom://back/contact_list/", "goodroom://back/preview_list/");
                if (preventUrls.contains(url)) {
                    openDeeplink(url);
                    return true;
                }

                // Own-site URLs that GoodroomUri can map to a native screen open that screen
                // instead of the page.
                if (url.startsWith(ApiEndpoints.webBaseUrl)) {
                    GoodroomUri gruri = new GoodroomUri(url);
                    if (gruri.canOpenNative()) {
                        openDeeplink(gruri.convertDeeplink());
                        return true;
                    }
                }

                // URLs with other schemes are handed to other apps
                if (!url.startsWith("http") && !url.startsWith("goodroom://") && !url.startsWith("tel:")) {
                    try {
                        Navigator.openUrl(WebActivity.this, url);
                        Logger.logDebug("launch other app by deeplink");
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Logger.logThrowable(e);
                    }
                }

                // Any other navigation ends the Facebook sign-up state; the branch below sets it
                // again for that case.
                fromFacebookAuth = false;
                // Greedy to the end of the URL, so "/account/login?redirect_url=%2Fmypage" gives
                // "%2Fmypage". It only overwrites when present, so an earlier value survives pages
                // in between.
                String regexRedirectUrl = AppUtils.regexFirstGroup("redirect_url=(.+)", url);
                if (!AppUtils.isEmpty(regexRedirectUrl)) {
                    redirectUrl = regexRedirectUrl;
                }

                // The tel and mailto branches close the spinner themselves. The others leave it to
                // page finish, progress thresholds or the Facebook cancel and error callbacks.
                showProgress();

                if (url.contains("goodroom://authentication/facebook")) {
                    fromFacebookAuth = true;
                    redirectUrl = AppUtils.regexFirstGroup("gr-redirect-url=(.+)", url);
                    loginWithFacebook("new");
                    return true;
                }

                if (url.contains("goodroom://login/facebook/")) {
                    redirectUrl = AppUtils.regexFirstGroup("gr-redirect-url=(.+)", url);
                    loginWithFacebook("login");
                    return true;
                }

                // Token fetch without keeping the redirect; if no token comes back, nothing new is
                // loaded.
                if (url.contains("goodroom://android/login/get_token")) {
                    loadSpAccessPage(false);
                    return true;
                }

                // A substring test, so any URL containing "tel:" ends here. For example "tel:123"
                // dials "123", and the analytics event carries the page path built below.
                if (url.contains("tel:")) {
                    String cleansedPhoneNumber = url.replace("tel:", "");
                    // The base URL is stripped and a marker is added. For example, "/rent/12"
                    // becomes "/rent/12?current_screen=web", and "/rent/12?a=1" becomes
                    // "/rent/12?a=1&current_screen=web".
                    String encodedPageUrl = currentScreenUrl.replaceAll(ApiEndpoints.webBaseUrl, "");
                    if (encodedPageUrl.contains("?")) {
                        encodedPageUrl += "&current_screen=web";
                    } else {
                        encodedPageUrl += "?current_screen=web";
                    }
                    AnalyticsTracker.getInstance().logEvent("tel", "call", encodedPageUrl);
                    Navigator.dial(WebActivity.this, cleansedPhoneNumber);
                    dismissProgress();
                    return true;
                }

                // Opens the mail address with ACTION_SENDTO and returns to the current page.
                if (url.contains("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    dismissProgress();
                    return true;
                }

                // Every other URL, including http links outside the site, is loaded here.
                loadWithHeadersForOwnSite(url);
                return true;
            }
        };
    }

    private boolean isOwnSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(ApiEndpoints.webBaseUrl);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Custom headers, which hold the token, access key or Facebook fields, only go to the own
     * site; other sites get a plain load.
     */
    private void loadWithHeadersForOwnSite(String url) {
        if (isOwnSiteUrl(url)) {
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Only updates a spinner that is showing. It closes the spinner at 50% on journal URLs and at
     * 75% elsewhere, without waiting for onPageFinished.
     */
    public WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressDialog == null) {
                    return;
                }

                if (!progressDialog.isShowing()) {
                    return;
                }
                progressDialog.setProgress(progress);
                try {
                    if (currentUrl.contains("journal") && progress >= 50) {
                        dismissProgress();
                    }
                    if (progress >= 75) {
                        dismissProgress();
                    }
                } catch (RuntimeException e) {
                }
            }
        };
    }

    /**
     * AUTO_LOGIN stores the user, queues FAVORITE and may favorite favRentId, then redirects,
     * finishes or uploads bookmark and history. FAVORITE merges server and local favorites.
     * ADD_BOOKMARK_AND_HISTORY closes the spinner. A failure of any request type except
     * FAVORITE_SAVE logs the user out.
     */
    @Override
    public void onResult(JSONObject json, ApiRequest apiRequest) {
        if (ApiResponseChecker.isSuccess(json)) {
            Gson jsonHelper = new Gson();
            switch (apiRequest) {
                case AUTO_LOGIN:
                    User user = jsonHelper.fromJson(json.toString(), User.class);
                    SessionManager.login(user);

                    String userId = user.getUser_id();
                    AnalyticsTracker.getInstance().logLogin();
                    try {
                        Intent intent = new Intent();
                        // Tells the caller to reload its tab once this activity finishes.
                        intent.putExtra("SHOULD_RELOAD_TAB", true);
                        setResult(RESULT_OK, intent);
                    } catch (RuntimeException e) {
                        Logger.logException(e);
                    }
                    // Requests the first page, offset 0, of liked rents sorted by most recent
                    // like; the reply comes back as FAVORITE.
                    String likedPath = ApiEndpoints.likedRentsPath(userId, 0, "new_like_recent_desc");
                    ApiClient.ApiRequest request = new ApiClient.ApiRequest(likedPath, ApiRequest.FAVORITE);
                    request.setTag(this.getClass().getName());
                    request.setCallback(WebActivity.this);
                    request.send();

                    if (AppUtils.isNotEmpty(favRentId)) {
                        Fav fav = AppPreferences.loadFav();
                        fav.update(favRentId, true, true);
                        AppPreferences.saveFav(fav);
                        UserBehaviourSender.send(favRentId, true, "", ViewSource.fav, this);
                    }

                    // When a completion page is loaded, the pending redirect is dropped so that
                    // the finishOnLogin branch below runs.
                    if (webView.getUrl() != null) {
                        String loadedUrl = webView.getUrl();
                        if (loadedUrl.contains("/complete")) {
                            redirectUrl = null;
                        }
                    }

                    // A redirect wins over finishing or uploading; the break skips that logic.
                    if (!AppUtils.isEmpty(redirectUrl)) {
                        hideLoading();
                        apiToken = AppPreferences.loadToken();

                        extraHeaders.put("rooms-api-token", apiToken);
                        try {
                            // For example "%2Frent%2F12%3Fa%3D1" decodes to "/rent/12?a=1", which
                            // is then appended to the base URL, so redirectUrl must hold a path.
                            redirectUrl = URLDecoder.decode(redirectUrl, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            Logger.logException(e);
                            AppUtils.showToast("URLのエンコードがサポートされていません。");
                            finish();
                        }

                        redirectUrl = AppUtils.unescapeAmp(redirectUrl);
                        loadWithHeadersForOwnSite(ApiEndpoints.webBaseUrl + redirectUrl);
                        redirectUrl = null;
                        break;
                    }

                    // finishOnLogin is false only after a "/complete" page has started in this
                    // screen.
                    if (finishOnLogin) {
                        finish();
                    } else {
                        hideLoading();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", AppPreferences.loadUser().getUser_id());
                        Fav fav = AppPreferences.loadFav();
                        History history = AppPreferences.loadHistory();
                        // Ids are joined with "-", so ["1","2"] becomes "1-2".
                        String bookmarkIds = ListUtils.join("-", fav.getIds());
                        String historyIds = ListUtils.join("-", history.getIds());
                        params.put("bookmark_id", bookmarkIds);
                        params.put("history_id", historyIds);
                        ApiClient.ApiRequest bookmarkRequest = new ApiClient.ApiRequest("/receptions/profile/bookmark_and_history", ApiRequest.ADD_BOOKMARK_AND_HISTORY);
                        bookmarkRequest.setTag(this.getClass().getName());
                        bookmarkRequest.setParams(params);
                        bookmarkRequest.setCallback(WebActivity.this);
                        bookmarkRequest.send();
                    }
                    break;
                // The server ids become the base list. Each locally stored id then gets its own
                // save request and an update into that list, and the result replaces local
                // storage. For example, server [1,2] and local [2,3] send saves for 2 and 3.
                case FAVORITE:
                    Fav fetchedFav = jsonHelper.fromJson(json.toString(), Fav.class);
                    Fav fav = new Fav(fetchedFav.getIds());
                    Fav oldFav = AppPreferences.loadFav();
                    String user_id = AppPreferences.loadUser().getUser_id();
                    for (String id : oldFav.getIds()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", user_id);
                        params.put("rent_id", id);
                        String savePath = ApiEndpoints.saveLikePath(user_id, id);
                        ApiClient.ApiRequest saveRequest = new ApiClient.ApiRequest(savePath, ApiRequest.FAVORITE_SAVE);
                        saveRequest.setTag(this.getClass().getName());
                        saveRequest.setParams(params);
                        saveRequest.setCallback(WebActivity.this);
                        saveRequest.send();
                        fav.update(id, true, true);
                        AnalyticsTracker.getInstance().logWishlistAdd(id);
                    }
                    AppPreferences.saveFav(fav);
                    break;
                case ADD_BOOKMARK_AND_HISTORY:
                    dismissProgress();
                    break;
                default:
                    break;
            }
        } else if (apiRequest != ApiRequest.FAVORITE_SAVE) {
            apiToken = "";
            Toast.makeText(WebActivity.this, "認証に失敗しました。ログアウトしました", Toast.LENGTH_SHORT).show();
            SessionManager.logout();
            hideLoading();
        }
    }

    /**
     * Can be called any number of times. It only dismisses a dialog that is showing, and runtime
     * errors from the dialog are logged, not thrown.
     */
    private void dismissProgress() {
        try {
            if (!progressDialog.isShowing()) return;
            progressDialog.dismiss();
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }

    private void showProgress() {
        try {
            // Once after the login notice dialog, no progress dialog is shown
            if (progressDialog.isShowing() || pendingFavDialog) {
                pendingFavDialog = false;
                return;
            }
            progressDialog.show();
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the sp_access URL with this instance's access key and sends it with the site cookies.
     * keepRedirectUrl is true only from the Facebook select path.
     */
    public void loadSpAccessPage(boolean keepRedirectUrl) {
        String url = ApiEndpoints.webBaseUrl + "/account/sp_access/?token=" + accessKey;
        String cookies = CookieManager.getInstance().getCookie(ApiEndpoints.wwwHost);

        fetchTokenAndLoad(url, cookies, WebActivity.this, keepRedirectUrl);
    }

    /**
     * On a token, it saves it and sends AUTO_LOGIN, whose result goes to the activity passed in.
     * With no token, keepRedirectUrl set and none stored, it loads the decoded redirect path, or
     * "/account/input1" when there is none, and clears redirectUrl. In every other case it does
     * nothing.
     */
    public void fetchTokenAndLoad(String url, String cookies, final WebActivity webActivity, final boolean keepRedirectUrl) {
        TokenFetchTask task = new TokenFetchTask(url, cookies);
        task.setCallback(new TokenFetchTask.OnResultListener() {
            @Override
            public void onResult(String result) {
                super.onResult(result);
                Logger.logDebug("token received: " + !AppUtils.isEmpty(result));
                if (!AppUtils.isEmpty(result)) {
                    apiToken = result;
                    AppPreferences.saveToken(result);

                    // Reads the token back from preferences, so the request only goes out once it
                    // has been stored.
                    if (!AppUtils.isEmpty(AppPreferences.loadToken())) {
                        ApiClient.ApiRequest autoLoginRequest = new ApiClient.ApiRequest("/receptions/autologin", ApiRequest.AUTO_LOGIN);
                        autoLoginRequest.setTag(WebActivity.this.getClass().getName());
                        autoLoginRequest.setCallback(webActivity);
                        autoLoginRequest.send();
                    }
                } else if (keepRedirectUrl && AppUtils.isEmpty(AppPreferences.loadToken())) {
                    String accountUrl = ApiEndpoints.webBaseUrl;
                    accountUrl += "/account/input1";

                    if (!AppUtils.isEmpty(redirectUrl)) {
                        try {
                            // For example redirectUrl "%2Fmypage" gives base + "/mypage". If
                            // decoding throws, accountUrl has already been reset to the bare base
                            // URL.
                            accountUrl = ApiEndpoints.webBaseUrl;
                            accountUrl += URLDecoder.decode(redirectUrl, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            Logger.logException(e);
                        }
                    }
                    // Same own-site test as loadWithHeadersForOwnSite, applied to the given
                    // activity's WebView.
                    if (isOwnSiteUrl(accountUrl)) {
                        webActivity.webView.loadUrl(accountUrl, extraHeaders);
                    } else {
                        webActivity.webView.loadUrl(accountUrl);
                    }
                    redirectUrl = null;
                }
            }
        });
        task.execute();
    }

    public void showTabMenu() {
        tabMenu.setVisibility(View.VISIBLE);
    }

    public void hideTabMenu() {
        tabMenu.setVisibility(View.GONE);
    }

    /**
     * Value of the journal key from MAP_PARAMS, or empty when it was not passed.
     */
    public String getJournalFrom() {
        return journalFrom;
    }

    /**
     * For example "/rent/12/contact/" contains "contact", so the bar is hidden and all keyboard
     * listeners are cleared, and closing the keyboard cannot bring the bar back; "/theta" is
     * treated the same way. Other URLs show the bar and add the listener again.
     */
    private void updateTabMenuVisibility() {
        boolean shouldHideTab = false;
        for (String keyword : pageKeywords) {
            shouldHideTab = shouldHideTab || currentUrl.contains(keyword);
        }

        if (shouldHideTab || currentUrl.contains("/theta")) {
            hideTabMenu();
            keyboardDetectorLayout.clearListeners();
        } else {
            showTabMenu();
            keyboardDetectorLayout.addListener(keyboardListener);
        }
    }

    /**
     * Only refreshes the unread badge on the tab bar; the spinner is handled by dismissProgress.
     */
    public void hideLoading() {
        tabController.refreshUnreadBadge();
    }

    /**
     * Skips a URL equal to the last one tracked. Every new URL logs a screen open and an
     * inquiry-complete check with the rent ids. Only URLs containing "complete" go on to the
     * behaviour event.
     */
    public void trackPageUrl(String url) {
        if (currentScreenUrl.equals(url)) {
            return;
        }
        currentScreenUrl = url;

        AnalyticsTracker.getInstance().logScreenOpen(this, url);

        // A limit of 0 drops trailing empty parts, so "12-34-" gives ["12","34"].
        String[] rentIds = TextUtils.isEmpty(rentId) ? new String[]{} : rentId.split("-", 0);
        AnalyticsTracker.getInstance().logInquiryComplete(url, rentIds);

        if (!url.contains("complete")) {
            return;
        }

        ViewSource source;
        // "contact" is checked first, so "/contact/preview/complete" counts as contact and
        // "/inquiry/complete" as preview. The whole hyphen-joined rentId is sent as it is.
        if (url.contains("contact")) {
            source = ViewSource.contact;
        } else if (url.contains("inquiry") || url.contains("preview") || url.contains("come")) {
            source = ViewSource.preview;
        } else {
            return;
        }

        if (AppUtils.isEmpty(rentId)) {
            return;
        }
        sendBehaviour(rentId, source);
    }

    public void sendBehaviour(String rentId, ViewSource source) {
        // Sends a view behaviour event, with false where the favorite path passes true.
        UserBehaviourSender.send(rentId, false, "", source, WebActivity.this);
    }

    /**
     * Opens the activity that DeepLinkHandler picks for the URL, passing the URL as data and a
     * flag that it came from the WebView.
     */
    private void openDeeplink(String url) {
        Intent intent = new Intent(MainApplication.getAppContext(),
                DeepLinkHandler.resolveActivity(url));
        intent.setData(Uri.parse(url));
        intent.putExtra("from_webview_deeplink", true);
        startActivity(intent);
    }
}
