package jp.garlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.MainApplication;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.data.Fav;
import jp.garlarel.goodroom_android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 40: log in or sign up from the PROFILE tab through the site's pages in WebActivity. */
@RunWith(AppTestRunner.class)
public class WebActivityLoginTest {

    @Test
    public void mailLoginBringsTheUsersFavouritesBackToTheTab() throws Exception {
        AppHost.startOn(MainTab.PROFILE, null);
        AppHost.current().findViewById(R.id.mailLoginBtn).performClick();
        AppHost.settle();
        assertTrue(AppHost.current() instanceof WebActivity);

        // The form body is URL-encoded, with %40 standing for @.
        AppHost.submitWebForm("mail_address=mari%40example.com&password=pass1234");

        assertTrue(AppHost.current() instanceof ProfileActivity);
        assertTrue(AppHost.texts().contains("青木 まり"));
        assertTrue(MainApplication.isLoggedIn());
        assertEquals(likedIds("1001"), AppPreferences.loadFav().getIds());
    }

    @Test
    public void signUpMovesTheGuestsFavouritesAndSavedSearchesToTheNewUser() throws Exception {
        AppHost.startOn(MainTab.PROFILE, null);
        // Sets up a guest with room 102 favourited and a saved search tied to the push device id.
        // Sign-up must move both to the new user.
        Fav fav = new Fav();
        fav.update("102", true, true);
        AppPreferences.saveFav(fav);
        String device = AppPreferences.loadOneSignalPlayerId();
        // search_parameter is itself an encoded query string, nested inside the form.
        post(ApiEndpoints.apiV2BaseUrl + ApiEndpoints.savedSearchPath(),
                "device_id=" + device + "&large_area_cd=01&search_parameter=%3Flarge_area_cd%3D01");
        AppHost.current().findViewById(R.id.mailSignUpBtn).performClick();
        AppHost.settle();

        // All fields are URL-encoded UTF-8, and the random mail makes a new account on each run.
        AppHost.submitWebForm("user_name=%E6%96%B0%E4%BA%95&password=pw&mail_address=" + UUID.randomUUID() + "%40example.com");

        assertTrue(AppHost.texts().contains("新井"));
        // The new user's id is read back from preferences. The server must then list 102 as the
        // only favourite and exactly one saved search for that id.
        String user = AppPreferences.loadUser().getUser_id();
        assertEquals(List.of("102"), likedIds(user));
        assertEquals(1, get(ApiEndpoints.apiV2BaseUrl + ApiEndpoints.savedSearchByUserPath(user))
                .getJSONArray("search_conditions").length());
    }

    @Test
    public void facebookLoginEndsCancelledOnThePage() {
        AppHost.startOn(MainTab.PROFILE, null);
        AppHost.current().findViewById(R.id.fbLoginBtn).performClick();
        AppHost.settle();
        WebView view = AppHost.current().findViewById(R.id.webview);
        // The WebView reports the start of the scheme page it was told to load.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        AppHost.settle();

        // The page ends the flow as cancelled: WebActivity stays in front, the loading text is
        // gone and no login took place.
        assertTrue(AppHost.current() instanceof WebActivity);
        assertFalse(AppHost.texts().contains("読み込み中..."));
        assertFalse(MainApplication.isLoggedIn());
    }

    /** The ids of the user's favourites on the stand-in. */
    private static List<String> likedIds(String user) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray array = get(ApiEndpoints.apiBaseUrl + ApiEndpoints.likedRentsPath(user, 0, null)).getJSONArray("ids");
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
        return ids;
    }

    private static JSONObject get(String url) throws Exception {
        return post(url, null);
    }

    /**
     * With a form, setDoOutput makes HttpURLConnection send a POST with that body; with null it
     * stays a plain GET. A reply status of 400 or above makes getInputStream throw, which fails
     * the test.
     */
    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            // The body is read as UTF-8 and must be a JSON object, or the JSONObject constructor
            // throws.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
