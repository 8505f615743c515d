/*
 * A 地域設定 list dialog. newInstance stores the city names in the arguments, onCreate reads them
 * back, and onCreateDialog shows them as a plain list that calls the item listener with the tapped
 * index.
 */
package jp.garlarel.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.garlarel.goodroom_android.R;

public class RegionSettingDialog extends DialogFragment {
	private String[] items;
	private DialogInterface.OnClickListener itemListener;
	
	public static RegionSettingDialog newInstance(String[] cities) {
		RegionSettingDialog dialog = new RegionSettingDialog();
		
		Bundle bundle = new Bundle();
		bundle.putStringArray("ITEMS", cities);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	/**
	 * Must be set before onCreateDialog runs; tapping a list item also dismisses the dialog.
	 */
	public void setOnItemClickListener(DialogInterface.OnClickListener itemListener) {
		this.itemListener = itemListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so the list survives the fragment being rebuilt from its arguments.
		items = getArguments().getStringArray("ITEMS");
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		builder.setTitle("地域設定");
		builder.setItems(items, itemListener);
		
		builder.setCancelable(false);
		
		return builder.create();
	}
}
