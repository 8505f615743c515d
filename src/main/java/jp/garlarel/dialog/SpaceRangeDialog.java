/*
 * Builds a two-column picker fragment for the minimum and maximum room area. Labels come from the
 * RoomSpaces minimum and maximum rows, and the search's current bounds become the starting
 * positions. Unlike the rent picker, there is no fallback default when the search has no area
 * condition.
 */
package jp.garlarel.dialog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.data.Search;
import jp.garlarel.model.RentalFee;
import jp.garlarel.model.RoomSpaces;

public class SpaceRangeDialog extends NumberPickerDialog {

    public static SpaceRangeDialog newInstance(Search search) {

        ArrayList<String> minSpaces = new ArrayList<>();
        ArrayList<String> maxSpaces = new ArrayList<>();

        // Labels are read with RentalFee.VIEW, so space rows must use the same key name as fee
        // rows.
        for (HashMap<String, String> m : RoomSpaces.SPACE_MINS()) {
            minSpaces.add(m.get(RentalFee.VIEW));
        }
        for (HashMap<String, String> m : RoomSpaces.SPACE_MAXES()) {
            maxSpaces.add(m.get(RentalFee.VIEW));
        }

        // Each bound is converted to an index within its own list, since the minimum and maximum
        // rows are separate lists.
        int minSpaceInitial = RoomSpaces.getPositionMin(search.getMin_space());
        int maxSpaceInitial = RoomSpaces.getPositionMax(search.getMax_space());

        Bundle args = new Bundle();
        SpaceRangeDialog fragment = new SpaceRangeDialog();
        args.putString("title", "面積");
        args.putBoolean("isTwinDialog", true);
        args.putStringArrayList("data1", minSpaces);
        args.putStringArrayList("data2", maxSpaces);
        args.putInt("initial1", minSpaceInitial);
        args.putInt("initial2", maxSpaceInitial);
        fragment.setArguments(args);
        return fragment;
    }
}
