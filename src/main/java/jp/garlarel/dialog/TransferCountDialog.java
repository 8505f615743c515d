/*
 * Builds a single-column picker fragment for the number of transfers. Labels come from the
 * TransferCount rows, and the caller's initialItem is used directly as the starting index without
 * conversion.
 */
package jp.garlarel.dialog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.model.TransferCount;

public class TransferCountDialog extends NumberPickerDialog {

    public static TransferCountDialog newInstance(int initialItem) {

        ArrayList<String> counts = new ArrayList<>();

        for (HashMap<String, String> m : TransferCount.TRANSFER_COUNT()) {
            counts.add(m.get(TransferCount.VIEW));
        }

        Bundle args = new Bundle();
        TransferCountDialog fragment = new TransferCountDialog();
        args.putString("title", "乗換回数");
        // In single mode, data2 and initial2 are filled only with an empty list and 0 so every
        // picker argument key is present.
        args.putBoolean("isTwinDialog", false);
        args.putStringArrayList("data1", counts);
        args.putStringArrayList("data2", new ArrayList<String>());
        args.putInt("initial1", initialItem);
        args.putInt("initial2", 0);
        fragment.setArguments(args);
        return fragment;
    }
}
