/*
 * Builds a two-column picker fragment for choosing a minimum and maximum rent. Display labels come
 * from the RentalFee minimum and maximum rows, and the search's current fee bounds are turned into
 * list positions. When the search has no fee condition at all, the picker starts at the positions
 * for 60000 and 100000 instead. Everything is packed into fragment arguments under the same keys
 * the other picker factories here use.
 */
package jp.garlarel.dialog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.data.Search;
import jp.garlarel.model.RentalFee;

public class FeeRangeDialog extends NumberPickerDialog {

    public static FeeRangeDialog newInstance(GoodroomActivity activity) {

        ArrayList<String> minFees = new ArrayList<>();
        ArrayList<String> maxFees = new ArrayList<>();

        // Only each row's VIEW label is kept, so data1 and data2 indexes line up with the FEE_MINS
        // and FEE_MAXES row order that getPositionMin and getPositionMax return.
        for (HashMap<String, String> m : RentalFee.FEE_MINS()) {
            minFees.add(m.get(RentalFee.VIEW));
        }
        for (HashMap<String, String> m : RentalFee.FEE_MAXES()) {
            maxFees.add(m.get(RentalFee.VIEW));
        }

        Search search = activity.getSearch();
        int minFeeInitial = RentalFee.getPositionMin(activity.getSearch().getMin_fee());
        int maxFeeInitial = RentalFee.getPositionMax(activity.getSearch().getMax_fee());

        // The defaults apply only when both stored positions are -1 and hasFeeCondition is false;
        // any one of these set keeps the search's own bounds.
        if (search.getMinFeePos() == -1 && search.getMaxFeePos() == -1 && !search.hasFeeCondition()) {
            minFeeInitial = RentalFee.getPositionMin("60000");
            maxFeeInitial = RentalFee.getPositionMax("100000");
        }

        Bundle args = new Bundle();
        FeeRangeDialog fragment = new FeeRangeDialog();
        args.putString("title", "家賃");
        args.putBoolean("isTwinDialog", true);
        args.putStringArrayList("data1", minFees);
        args.putStringArrayList("data2", maxFees);
        args.putInt("initial1", minFeeInitial);
        args.putInt("initial2", maxFeeInitial);
        fragment.setArguments(args);
        return fragment;
    }
}
