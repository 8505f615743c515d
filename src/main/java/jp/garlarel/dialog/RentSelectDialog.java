/*
 * Shows a bottom sheet listing rents passed in through the fragment arguments. The list travels as
 * a Serializable under RENTS, is read back in onCreate and is then handed to a RentSelectAdapter
 * in onCreateDialog. Tapping a row opens that rent's detail screen and closes the sheet.
 */
package jp.garlarel.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import jp.garlarel.adapter.RentSelectAdapter;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.util.Logger;

public class RentSelectDialog extends BottomSheetDialogFragment {

    /**
     * Starts as an empty list so the adapter still has data if reading the arguments fails.
     */
    private ArrayList<Rent> rents = new ArrayList<>();

    public static RentSelectDialog newInstance(ArrayList<Rent> rents) {
        Bundle args = new Bundle();
        // Serializing the list means every Rent in it must be Serializable for the arguments to be
        // saved with the fragment state.
        args.putSerializable("RENTS", rents);
        RentSelectDialog fragment = new RentSelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a value that is not an ArrayList is logged, and the empty default
        // list stays in place.
        try {
            rents = (ArrayList<Rent>) getArguments().getSerializable("RENTS");
        } catch (NullPointerException | ClassCastException e) {
            Logger.logException(e);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Without an attached activity the sheet is returned with no content view.
        if (activity != null) {
            View contentView = View.inflate(activity, R.layout.dialog_message_rents_select, null);
            final ListView listView = contentView.findViewById(R.id.listView);
            listView.setAdapter(new RentSelectAdapter(activity, rents));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes the same list the adapter was built from, so rows
                    // and rents match one to one.
                    Rent rent = rents.get(position);
                    if (rent != null) {
                        Navigator.showRentDetailFragment(
                                getFragmentManager(),
                                rent.getId(),
                                rent.getTitle_by_gr(),
                                false,
                                PageType.NONE
                        );
                        // The sheet closes only after a non-null rent has been navigated to;
                        // tapping a null entry leaves it open.
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(contentView);
        }
        return dialog;
    }
}
