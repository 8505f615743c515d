/*
 * Builds a single-column picker fragment for walking minutes. Labels come from the WalkMinutes
 * rows, and the search's current minute value is converted to a row index to select the starting
 * row.
 */
package jp.garlarel.dialog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.data.Search;
import jp.garlarel.model.WalkMinutes;

public class WalkMinutesDialog extends NumberPickerDialog {

    public static WalkMinutesDialog newInstance(Search search) {

        ArrayList<String> minutes = new ArrayList<>();
        for (HashMap<String, String> m : WalkMinutes.MINUTES()) {
            minutes.add(m.get(WalkMinutes.VIEW));
        }

        Bundle args = new Bundle();
        WalkMinutesDialog fragment = new WalkMinutesDialog();
        args.putString("title", "徒歩分数");
        // As with the transfer picker, the second-column keys are filled with an empty list and 0.
        args.putBoolean("isTwinDialog", false);
        args.putStringArrayList("data1", minutes);
        args.putStringArrayList("data2", new ArrayList<String>());
        args.putInt("initial1", WalkMinutes.getPosition(search.getMinute()));
        args.putInt("initial2", 0);
        fragment.setArguments(args);
        return fragment;
    }
}
