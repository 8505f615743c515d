/*
 * Shows a full-screen dialog with an agency's phone number, name, business hours and regular
 * holiday, and a button that dials the number. newInstance stores the five strings as arguments,
 * onCreate copies them into fields, and onCreateDialog fills the dialog_tell views from those
 * fields. Empty hours or holiday text hides both the title and the detail view for that row. The
 * call button logs an analytics event labelled with tagManagerLabel before dialing.
 */
package jp.garlarel.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.AnalyticsTracker;

public class TellDialog extends DialogFragment {

    /**
     * Each field defaults to an empty string, so the views never receive null text.
     */
    private String telNumber = "";
    private String agencyName = "";
    private String businessHours = "";
    private String regularHoliday = "";
    private String tagManagerLabel = "";

    public static TellDialog newInstance(String telNumber, String agencyName, String businessHours,
                                         String regularHoliday, String tagManagerLabel) {
        TellDialog instance = new TellDialog();
        Bundle args = new Bundle();
        args.putString("TEL_NUMBER", telNumber);
        args.putString("AGENCY_NAME", agencyName);
        args.putString("BUSINESS_HOURS", businessHours);
        args.putString("REGULAR_HOLIDAY", regularHoliday);
        args.putString("TAG_MANAGER_LABEL", tagManagerLabel);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a default returns an empty string when a key is absent or was stored as
        // null, so passing null to newInstance is tolerated.
        telNumber = getArguments().getString("TEL_NUMBER", "");
        agencyName = getArguments().getString("AGENCY_NAME", "");
        businessHours = getArguments().getString("BUSINESS_HOURS", "");
        regularHoliday = getArguments().getString("REGULAR_HOLIDAY", "");
        tagManagerLabel = getArguments().getString("TAG_MANAGER_LABEL", "");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // Must run before setContentView, because Android rejects feature requests once content
        // has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_tell);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These lookups assume dialog_tell holds every id below, each of the declared type.
        TextView agencyNameTextView = dialog.findViewById(R.id.agencyName);
        View hoursTitle = dialog.findViewById(R.id.hoursTitle);
        TextView hoursTextView = dialog.findViewById(R.id.hoursDetail);
        View holidayTitle = dialog.findViewById(R.id.holidayTitle);
        TextView holidayTextView = dialog.findViewById(R.id.holidayDetail);
        TextView telNumberTextView = dialog.findViewById(R.id.telNumber);

        agencyNameTextView.setText(agencyName);
        // Both the title and the detail view are hidden, so an empty hours value leaves no
        // orphaned heading.
        if (AppUtils.isNotEmpty(businessHours)) {
            hoursTextView.setText(businessHours);
        } else {
            hoursTitle.setVisibility(View.GONE);
            hoursTextView.setVisibility(View.GONE);
        }
        if (AppUtils.isNotEmpty(regularHoliday)) {
            holidayTextView.setText(regularHoliday);
        } else {
            holidayTitle.setVisibility(View.GONE);
            holidayTextView.setVisibility(View.GONE);
        }
        telNumberTextView.setText(telNumber);

        // The event is logged and the number dialed before dismissing, while getActivity still
        // returns the host.
        dialog.findViewById(R.id.telBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logEvent(
                        "tel", "call", tagManagerLabel
                );
                Navigator.dial(getActivity(), telNumber);
                TellDialog.this.dismiss();
            }
        });
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TellDialog.this.dismiss();
            }
        });
        return dialog;
    }
}
