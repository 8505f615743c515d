/*
 * Creates a single-picker NumberPickerDialog for commute time. The labels are the
 * CommuteMinutes.VIEW entry of each CommuteMinutes.MINUTES row, in order, and initial is the index
 * selected first.
 */
package jp.garlarel.dialog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.model.CommuteMinutes;

public class CommuteTimeDialog extends NumberPickerDialog {
	
	public static CommuteTimeDialog newInstance(int initial) {
		
		ArrayList<String> data = new ArrayList<>();
		
		for(HashMap<String, String> hm : CommuteMinutes.MINUTES()) {
			data.add(hm.get(CommuteMinutes.VIEW));
		}
		
		CommuteTimeDialog commuteTimeDialog = new CommuteTimeDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", "所要時間");
		// The second list is empty and its index is 0, because only the first picker is built when
		// isTwinDialog is false.
		bundle.putBoolean("isTwinDialog", false);
		bundle.putStringArrayList("data1", data);
		bundle.putStringArrayList("data2", new ArrayList<String>());
		bundle.putInt("initial1", initial);
		bundle.putInt("initial2", 0);
		commuteTimeDialog.setArguments(bundle);
		return commuteTimeDialog;
	}
}
