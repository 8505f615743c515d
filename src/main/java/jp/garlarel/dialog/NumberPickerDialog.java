/*
 * A base dialog with one or two NumberPickers whose rows are string labels. Subclass factories put
 * the title, the isTwinDialog flag, the label lists data1 and data2, and the start indexes into
 * the arguments. onCreate reads them, and onCreateDialog inflates the single or double layout and
 * fills each picker. The positive listener must be set before onCreateDialog runs; callers read
 * the chosen indexes through the picker getters.
 */
package jp.garlarel.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.goodroom_android.R;

public abstract class NumberPickerDialog extends DialogFragment {
	
	String title = "";
	NumberPicker picker1;
	NumberPicker picker2;
	boolean twinDialog;
	
	ArrayList<String> data1;
	ArrayList<String> data2;
	
	int initial1 = 0;
	int initial2 = 0;
	
	DialogInterface.OnClickListener positiveListener;
	View view;
	
	// 選択範囲の区切り線をアプリのDrawableに差し替える(リフレクションで非公開フィールドを書き換え)
	private void setSelectionDivider(NumberPicker picker) {
		
		Class<?> clazz = null;
		try {
			clazz = Class.forName("android.widget.NumberPicker");
		} catch (ClassNotFoundException e) {
			Log.e("test", e.toString());
		}
		
		if (null != clazz) {
			
			Field field = null;
			try {
				// mSelectionDivider is a private field of the platform widget; if it is absent or
				// inaccessible the error is logged and the default divider stays.
				field = clazz.getDeclaredField("mSelectionDivider");
				field.setAccessible(true);
				field.set(picker, getResources().getDrawable(R.drawable.numberpicker_selection_divider));
			} catch (NoSuchFieldException e) {
				Log.e("test", e.toString());
			} catch (IllegalAccessException e) {
				Log.e("test", e.toString());
			}
		}
	}
	
	private void setupPicker(NumberPicker picker, String[] displayedValues, boolean secondPicker) {
		picker.setDisplayedValues(displayedValues);
		// Picker values are indexes into displayedValues, from 0 to length-1; three labels give
		// values 0 to 2.
		picker.setMaxValue(displayedValues.length - 1);
		picker.setMinValue(0);
		// With wrapping off, scrolling stops at the first and last label.
		picker.setWrapSelectorWheel(false);
		// A start index outside 0..length-1 is clamped by NumberPicker to the nearest end, because
		// wrapping is off.
		picker.setValue(secondPicker ? initial2 : initial1);
		
		this.setSelectionDivider(picker);
	}
	
	public NumberPicker getPicker1() {return picker1;}
	public NumberPicker getPicker2() {return picker2;}
	
	public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, so after a rebuild the values restored from the arguments are ready
		// before onCreateDialog.
		title = getArguments().getString("title");
		twinDialog = getArguments().getBoolean("isTwinDialog");
		data1 = getArguments().getStringArrayList("data1");
		data2 = getArguments().getStringArrayList("data2");
		// A missing start index defaults to 0, the first label.
		initial1 = getArguments().getInt("initial1", 0);
		initial2 = getArguments().getInt("initial2", 0);
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		GoodroomActivity activity = (GoodroomActivity) getActivity();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Only the twin layout creates picker2; in single mode getPicker2 returns null.
		if(!twinDialog) {
			view = inflater.inflate(R.layout.dialog_single_number_picker, null, false);
			picker1 = view.findViewById(R.id.number_picker);
			setupPicker(picker1, data1.toArray(new String[data1.size()]), false);
		} else {
			view = inflater.inflate(R.layout.dialog_double_number_picker, null, false);
			picker1 = view.findViewById(R.id.number_picker_1);
			picker2 = view.findViewById(R.id.number_picker_2);
			setupPicker(picker1, data1.toArray(new String[data1.size()]), false);
			setupPicker(picker2, data2.toArray(new String[data2.size()]), true);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		// positiveListener is read at this point, so a listener set later is not attached.
		builder.setPositiveButton("決定", positiveListener);
		builder.setNegativeButton("キャンセル", null);
		builder.setView(view);
		
		return builder.create();
	}
}
