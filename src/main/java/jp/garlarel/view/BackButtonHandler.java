/*
 * Wires the toolbar back icon in a fragment's view to close that fragment. Dialog fragments are
 * dismissed, and other fragments ask their GoodroomActivity to handle back. The base view must
 * contain toolbar_back.
 */
package jp.garlarel.view;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.goodroom_android.R;

public class BackButtonHandler {

    public BackButtonHandler(View baseView, final Fragment fragment) {
        ImageView backButton = baseView.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment(fragment);
            }
        });
    }

    private void closeFragment(Fragment fragment) {
        // ダイアログ
        if (fragment instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) fragment;
            // The return keeps a dismissed dialog from also triggering the activity's back
            // handling.
            dialog.dismiss();
            return;
        }
        // 一般Fragment
        FragmentActivity context = fragment.getActivity();
        // If the fragment is detached or hosted by another activity type, the instanceof check
        // fails and the click does nothing.
        if (context instanceof GoodroomActivity) {
            GoodroomActivity activity = (GoodroomActivity) context;
            activity.handleBackPress();
        }
    }
}
