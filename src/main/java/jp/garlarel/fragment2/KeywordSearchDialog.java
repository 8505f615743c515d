/*
 * Edits the free-text keyword of a Search and offers recently searched keywords from preferences
 * as a tappable list. Pressing Enter or tapping a history entry writes the text to the Search with
 * setQ and closes the dialog. A header toggle switches the list into edit mode, where each row
 * shows a delete control that removes the entry and saves the shortened history.
 */
package jp.garlarel.fragment2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.UiUtils;

public class KeywordSearchDialog extends BaseDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Taken from the arguments, or from the activity when they give none.
	 */
	private Search search;

	private ArrayList<String> history;
	private WordHistoryAdapter historyAdapter;
	private View rootView;
	private ListView historyList;
	private EditText keywordEdit;
	private View clearButton;
	private TextView editToggle;
	private TextWatcher keywordWatcher;
	/**
	 * When true, the history rows show delete controls instead of applying their word.
	 */
	private boolean editMode = false;

	public static KeywordSearchDialog newInstance(Search search) {
		KeywordSearchDialog fragment = new KeywordSearchDialog();
		Bundle args = new Bundle();
		args.putSerializable("SEARCH", search);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Sets the keyword, an empty string included, and closes; nothing is added to the history
	 * here.
	 */
	private void applyKeyword(String query) {
		search.setQ(query);
		dismiss();
	}

	@Override
	public void onClick(View v) {

		if (v == null)
			return;

		// The label shows the action the next tap performs: "完了" while editing and "削除" otherwise.
		// Notifying the adapter rebinds the rows, so each row switches between its delete and
		// select listeners.
		if (v.getId() == R.id.edit_list) {
			editToggle.setText(editMode ? "削除" : "完了");
			editMode = !editMode;
			historyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while reading the arguments leaves search null, and onCreateDialog then
		// fills it from the activity.
		try {
			if (getArguments() != null) {
				search = (Search) getArguments().getSerializable("SEARCH");
			}
		} catch (Exception e) {}

	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (search == null) {
			search = activity.getSearch();
		}
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		rootView = View.inflate(activity, R.layout.fragment_search_location_word, null);

		keywordEdit = rootView.findViewById(R.id.keywordEdit);

		clearButton = rootView.findViewById(R.id.keywordClear);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keywordEdit.setText("");
			}
		});

		historyList = rootView.findViewById(R.id.word_list);

		View listHeader = View.inflate(getActivity(), R.layout.list_header_delete, null);

		editToggle = listHeader.findViewById(R.id.edit_list);

		editToggle.setOnClickListener(this);

		((TextView) listHeader.findViewById(R.id.list_title)).setText("最近検索したキーワード");

		historyList.addHeaderView(listHeader);

		history = AppPreferences.loadWordHistory();

		// An empty history gets a separate empty list; with no rows there is nothing for the
		// delete handler to remove from history.
		if (history.size() > 0) {
			historyAdapter = new WordHistoryAdapter(getActivity(), history);
		} else {
			historyAdapter = new WordHistoryAdapter(getActivity(), new ArrayList<String>());
		}

		historyList.setAdapter(historyAdapter);


		historyList.setOnScrollListener(this);

		rootView.findViewById(R.id.toolbar_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		dialog.setContentView(rootView);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Hides the soft keyboard on close; the checks skip this once the fragment is no longer
		// ready or no view was built.
		if (isReady() && rootView != null) {
			UiUtils.hideKeyboard(getActivity(), rootView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (keywordEdit == null) {
			keywordEdit = rootView.findViewById(R.id.keywordEdit);
		}
		keywordEdit.requestFocus();
		// Enter is consumed on key down, so the field applies the keyword instead of inserting a
		// line; other keys and actions are left unhandled.
		keywordEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

					if (keywordEdit.getText() != null)
						applyKeyword(keywordEdit.getText().toString());

					return true;
				}

				return false;
			}
		});
		// The watcher from an earlier resume is removed before the new one is added, so resuming
		// repeatedly never stacks watchers.
		keywordEdit.removeTextChangedListener(keywordWatcher);
		keywordWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(AppUtils.isNotEmpty(s.toString()) ? View.VISIBLE : View.GONE);
			}
		};
		keywordEdit.addTextChangedListener(keywordWatcher);
		// Set after the watcher is attached, so the clear button's visibility matches the initial
		// keyword.
		keywordEdit.setText(search.getQ());
		// Also hides the history list when it has no entries.
		historyAdapter.notifyDataSetChanged();

		AnalyticsTracker.getInstance().logScreenOpen(getActivity(), "/search_condition/keyword/");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Hides the keyboard as soon as the user starts dragging the history list.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && isReady() && rootView != null) {
			UiUtils.hideKeyboard(getActivity(), rootView);
		}
	}

	/**
	 * Puts each word into the word text view of item_word_history and ties the list's visibility
	 * to its item count.
	 */
	public class WordHistoryAdapter extends ArrayAdapter<String> {

		public WordHistoryAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public WordHistoryAdapter(Context context, List<String> values) {
			this(context, R.layout.item_word_history, R.id.word, values);
		}


		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
			// With zero items the whole list, header included, is hidden.
			historyList.setVisibility(getCount() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		@NonNull
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			View clickAreaDelete = view.findViewById(R.id.click_area_delete);
			LinearLayout clickAreaMain = view.findViewById(R.id.click_area);

			// Listeners are set on every bind because recycled rows would otherwise keep those of
			// their previous mode and position.
			if (editMode) {
				clickAreaMain.setOnClickListener(null);
				clickAreaDelete.setVisibility(View.VISIBLE);
				clickAreaDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes by adapter position, which matches the index in history because
						// the adapter is built directly on that list when it is non-empty.
						history.remove(position);
						AppPreferences.saveWordHistory(history);
						notifyDataSetChanged();
					}
				});

			} else {
				clickAreaDelete.setVisibility(View.GONE);
				clickAreaMain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shows the tapped word in the field before applying it.
						keywordEdit.setText(getItem(position));
						applyKeyword(getItem(position));
					}
				});
			}

			return view;
		}

	}
}
