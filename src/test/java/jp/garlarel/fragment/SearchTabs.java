/*
 * Static helpers that the search dialog tests chain together. A test opens the tab, finds the
 * dialog fragment its tap produced by its class, and reads or taps views inside that dialog's
 * window. Each tap waits for AppHost to settle, so the next lookup sees the updated screen.
 */
package jp.garlarel.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.garlarel.AppHost;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.MainTab;

/**
 * Drives the SEARCH tab for the search tests: starts the app there as a returning user of the
 * Tokyo region, and reaches into the dialogs the app shows.
 */
public final class SearchTabs {
    private SearchTabs() {
    }

    /**
     * The returning-user state and the saved last tab must both be in place before start, because
     * start reads them to choose the opening tab.
     */
    public static Activity open() {
        AppHost.returningUser();
        AppPreferences.saveLastTab(MainTab.SEARCH);
        return AppHost.start(null);
    }

    /**
     * Returns the first listed fragment of the given type, or null when none is shown.
     */
    public static <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : AppHost.fragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /**
     * getDialog is null unless the dialog fragment is currently showing.
     */
    public static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // Throws ClassCastException when the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Settling lets the dialogs and counts that the click triggers appear before the caller looks.
     */
    public static void click(View view) {
        view.performClick();
        AppHost.settle();
    }

    public static void accept(DialogFragment dialog) {
        click(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
