/*
 * Shows a full-screen, title-less dialog with a transparent window that prompts the user about
 * push notifications. The not_now button only closes it, and go_setting calls the optional
 * ConfirmListener first and then closes it.
 */
package jp.garlarel.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.garlarel.goodroom_android.R;

public class PushPromoDialog extends DialogFragment {

    /**
     * The listener is held only in this field and is not put into arguments, so a dialog the
     * system recreates has none until setListener is called again.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public static PushPromoDialog newInstance() {
        return new PushPromoDialog();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_promote_push);
        // A transparent window background lets the shape drawn by dialog_promote_push show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushPromoDialog.this.dismiss();
            }
        });
        dialog.findViewById(R.id.go_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, go_setting behaves like not_now and only dismisses.
                if (listener != null) {
                    listener.onConfirm();
                }
                PushPromoDialog.this.dismiss();
            }
        });
        return dialog;
    }
}
