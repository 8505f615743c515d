/*
 * A general alert dialog configured through the nested Builder. Builder.show packs the title,
 * message, button labels, choice items and checked index into the fragment arguments, copies the
 * listeners and the cancelable flag onto a new instance, and shows it under the tag.
 * onCreateDialog reads the arguments back and adds only the parts that are present. The listeners
 * sit in plain fields rather than in the arguments, so a dialog rebuilt by the system comes back
 * with buttons that dismiss it but call no listener.
 */
package jp.garlarel.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.garlarel.goodroom_android.R;

public class AlertDialogFragment extends DialogFragment {
	
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener itemListener;
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments come from Builder.show; a key that was never set reads as null, or 0 for
		// CHECKED_ITEM.
		String title = getArguments().getString("TITLE");
		String message = getArguments().getString("MESSAGE");
		String positiveLabel = getArguments().getString("POSITIVE_LABEL");
		String negativeLabel = getArguments().getString("NEGATIVE_LABEL");
		String[] items = getArguments().getStringArray("ITEMS");
		int currentItem = getArguments().getInt("CHECKED_ITEM");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		// Empty or null parts are left out; a Builder given only setMessage yields a dialog with
		// no title and no buttons.
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if(!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		if(!TextUtils.isEmpty(positiveLabel)) {
			// The wrapper calls the caller's listener, if any, and then dismisses the fragment, so
			// the listener runs before the dialog goes away.
			builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(positiveListener != null) {
						positiveListener.onClick(dialog , which);
					}
					AlertDialogFragment.this.dismiss();
				}
			});
		}
		if(!TextUtils.isEmpty(negativeLabel)) {
			
			builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(negativeListener != null) {
						negativeListener.onClick(dialog , which);
					}
					AlertDialogFragment.this.dismiss();
				}
			});
		}
		// currentItem is pre-checked, and itemListener is passed unwrapped and may be null.
		if(items != null && items.length > 0) {
			builder.setSingleChoiceItems(items, currentItem, itemListener);
		}
		
		return builder.create();
	}
	
	public static class Builder {
		
		private String title;
		private String message;
		private String positiveLabel;
		private DialogInterface.OnClickListener positiveListener;
		private String negativeLabel;
		private DialogInterface.OnClickListener negativeListener;
		private String[] items;
		/**
		 * Stays 0 when setItems is not called; it is read only when items is non-empty.
		 */
		private int checkedItem;
		private DialogInterface.OnClickListener itemListener;
		/**
		 * FragmentManager lookups by tag find the dialog under this name.
		 */
		private String tag = "AlertDialogFragment";
		/**
		 * Defaults to true, so Back and taps outside close the dialog unless setCancelable(false)
		 * is called.
		 */
		private boolean cancelable = true;
		
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		public Builder setMessage(@NonNull String message) {
			this.message = message;
			return this;
		}
		
		public Builder setNegativeButton(@NonNull String negativeLabel, DialogInterface.OnClickListener negativeListener) {
			this.negativeLabel = negativeLabel;
			this.negativeListener = negativeListener;
			return this;
		}
		
		public Builder setPositiveButton(@NonNull String positiveLabel, DialogInterface.OnClickListener positiveListener) {
			this.positiveLabel = positiveLabel;
			this.positiveListener = positiveListener;
			return this;
		}
		
		
		/**
		 * checkedItem is the index to pre-select; AlertDialog treats -1 as no selection.
		 */
		public Builder setItems(String[] items, int checkedItem, DialogInterface.OnClickListener itemListener) {
			this.items = items;
			this.checkedItem = checkedItem;
			this.itemListener = itemListener;
			return this;
		}
		
		public Builder setTitle(@NonNull String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Each call makes a new fragment, so calling it twice shows two dialogs under the same
		 * tag.
		 */
		public void show(FragmentManager fm) {
			Bundle bundle = new Bundle();
			bundle.putString("TITLE", title);
			bundle.putString("MESSAGE", message);
			bundle.putString("POSITIVE_LABEL", positiveLabel);
			bundle.putString("NEGATIVE_LABEL", negativeLabel);
			bundle.putStringArray("ITEMS", items);
			bundle.putInt("CHECKED_ITEM", checkedItem);
			AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
			alertDialogFragment.setArguments(bundle);
			// Set on the fragment rather than on the Dialog, because DialogFragment applies its
			// own flag to the dialog it creates.
			alertDialogFragment.setCancelable(cancelable);
			alertDialogFragment.positiveListener = positiveListener;
			alertDialogFragment.negativeListener = negativeListener;
			alertDialogFragment.itemListener = itemListener;
			alertDialogFragment.show(fm, tag);
			
		}
		
		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}
	}
}
