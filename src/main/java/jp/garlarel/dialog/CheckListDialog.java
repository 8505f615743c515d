/*
 * A dialog titled 間取り with three check boxes from dialog_layout_checklist, a confirm button that
 * calls the listener set beforehand, and a cancel button with no action. Callers read the boxes
 * through the getters, which return null until onCreateDialog has inflated the view.
 */
package jp.garlarel.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.goodroom_android.R;

public class CheckListDialog extends DialogFragment {
	View view;
	CheckBox checkBox1;
	CheckBox checkBox2;
	CheckBox checkBox3;
	DialogInterface.OnClickListener positiveListener;

	public static CheckListDialog newInstance() {
		return new CheckListDialog();
	}
	
	public CheckBox getCheckBox1() {return checkBox1;}
	public CheckBox getCheckBox2() {return checkBox2;}
	public CheckBox getCheckBox3() {return checkBox3;}

	/**
	 * Must be called before onCreateDialog runs, because the listener is handed to the builder at
	 * that moment.
	 */
	public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GoodroomActivity activity = (GoodroomActivity) getActivity();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null parent, since AlertDialog.setView supplies the container.
		view = inflater.inflate(R.layout.dialog_layout_checklist, null, false);
		checkBox1 = view.findViewById(R.id.checkbox1);
		checkBox2 = view.findViewById(R.id.checkbox2);
		checkBox3 = view.findViewById(R.id.checkbox3);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("間取り");
		builder.setPositiveButton("決定", positiveListener);
		builder.setNegativeButton("キャンセル", null);
		builder.setView(view);

		return builder.create();
	}
}
