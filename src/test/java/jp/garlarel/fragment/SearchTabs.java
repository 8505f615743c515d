package jp.garlarel.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.garlarel.AppHost;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.User;

/**
 * Drives the SEARCH tab for the search tests: starts the app there as a returning user of the
 * Tokyo region, and reaches into the dialogs the app shows.
 */
public final class SearchTabs {
    private SearchTabs() {
    }

    public static Activity open() {
        AppPreferences.markOnboardingVersion();
        AppPreferences.clearFirstView();
        AppPreferences.saveLargeArea(LargeArea.makeDefaultLargeArea());
        AppPreferences.saveLastTab(MainTab.SEARCH);
        return AppHost.start(null);
    }

    /** Stores what a logged-in user has: the API token the web login hands over, and the user. */
    public static void logIn(String mail, String password, String userId) throws IOException {
        String base = System.getProperty("goodroom.api.host");
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/tokyo/account/mail_login/").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(("access_token=k" + userId + "&mail_address=" + mail + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        post.getInputStream().readAllBytes();
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/account/sp_access/?token=k" + userId).openConnection();
        get.getInputStream().readAllBytes();
        AppPreferences.saveToken(get.getHeaderField("rooms-api-token"));
        AppPreferences.saveUser(new Gson().fromJson("{\"user_id\":\"" + userId + "\"}", User.class));
    }

    public static <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : AppHost.fragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    public static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        AppHost.settle();
    }

    public static void accept(DialogFragment dialog) {
        click(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
