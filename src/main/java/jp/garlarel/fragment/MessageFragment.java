package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.garlarel.MainApplication;
import jp.garlarel.goodroom_android.R;

/**
 * Root of the message tab while logged out: a login prompt. Once a login has happened (the
 * activity resumes from the login page), the thread list becomes the root instead.
 */
public class MessageFragment extends BaseFragment {

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.no_item, container, false);
		((TextView) rootView.findViewById(R.id.topTextView)).setText("メッセージを見るにはログインが必要です");
		((TextView) rootView.findViewById(R.id.subTextView)).setText("ログインすると不動産会社とのメッセージを確認できます。");
		Button loginButton = rootView.findViewById(R.id.button);
		loginButton.setText("ログイン");
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openLoginPage(null);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// createRootFragment picks the thread list when logged in; it becomes the root, so back
		// from it closes the tab as from any root.
		if (MainApplication.isLoggedIn()) {
			activity.currentFragmentName = MessageThreadListFragment.class.getName();
			activity.showMainFragment();
		}
	}
}
