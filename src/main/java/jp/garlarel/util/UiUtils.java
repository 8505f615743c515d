/*
 * UI helpers for hiding the soft keyboard, checking whether the app may post notifications, and
 * showing a short toast. The last two use the application context, so they need no activity.
 */
package jp.garlarel.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import jp.garlarel.MainApplication;

public class UiUtils {

    public static void hideKeyboard(Activity activity, @NonNull View view) {
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case the keyboard is left as it is.
        if (m != null) {
            m.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isNotificationEnabled() {
        return androidx.core.app.NotificationManagerCompat.from(MainApplication.getAppContext()).areNotificationsEnabled();
    }

    public static void showToast(String text) {
        Toast.makeText(MainApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

}
