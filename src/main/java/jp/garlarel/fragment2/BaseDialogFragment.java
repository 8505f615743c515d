/*
 * Base for the app's full-screen dialog fragments. It keeps a reference to the hosting activity
 * between attach and detach, builds an untitled white dialog window, logs a screen view on each
 * resume and calls an optional listener after dismissal. Subclasses use isReady to check that the
 * fragment is still attached before they touch the activity or views from callbacks.
 */
package jp.garlarel.fragment2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.AnalyticsTracker;

public abstract class BaseDialogFragment extends DialogFragment {
    protected GoodroomActivity activity;
    private DismissListener dismissListener;

    /**
     * True only while the fragment is attached, added and still holding the activity reference,
     * which onDetach clears.
     */
    protected boolean isReady() {
        return !isDetached() && isAdded() && activity != null;
    }

    public BaseDialogFragment setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a GoodroomActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (GoodroomActivity) context;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // 背後を活性化
        Dialog dialog = new Dialog(getActivity(), R.style.NoDimDialogFragmentStyle);

        if (dialog.getWindow() != null) {
            // Requested before any content is set, as the platform requires; subclasses set their
            // content only after this method returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logScreenView(getClass().getSimpleName());
    }

    public interface DismissListener {
        void onDismiss();
    }
}
