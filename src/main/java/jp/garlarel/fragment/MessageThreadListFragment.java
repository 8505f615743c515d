/*
 * Shows the signed-in user's message threads and opens one thread directly when a thread id was
 * passed in. onResume checks login, opens the passed thread once, or otherwise requests the full
 * list; onResult replaces the cached threads and toggles the progress and empty views. The threads
 * list is shared with the adapter and outlives the view, so a return from a thread shows the old
 * list at once while a new request runs.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.garlarel.data.User;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.MessageThread;
import jp.garlarel.model.MessageThreads;
import jp.garlarel.adapter.ThreadListAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.network.ApiClient.ApiCallback;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.view.TitleHeader;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageThreadListFragment extends BaseFragment implements ApiCallback {

	private View progressView;
	private ThreadListAdapter threadAdapter;
	private ListView listView;
	private String userId = "";
	private ArrayList<MessageThread> threads = new ArrayList<>();
	private View emptyView;
	/**
	 * A thread id to open on entry; cleared once it has been used.
	 */
	private String threadId;

	/**
	 * メッセージ一覧を表示する場合このメソッドで呼び出し
	 * @return フラグメント
	 */
	public static MessageThreadListFragment newInstance(String threadId) {
		MessageThreadListFragment fragment = new MessageThreadListFragment();
		Bundle args = new Bundle();
		args.putString("message_thread_id", threadId);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			threadId = getArguments().getString("message_thread_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_thread, container, false);
		new TitleHeader(rootView, "メッセージ", getContext(), this);
		progressView = rootView.findViewById(R.id.progress);
		emptyView = rootView.findViewById(R.id.noItemView);
		listView = rootView.findViewById(R.id.messageList);

		threadAdapter = new ThreadListAdapter(this, 0, threads);
		listView.setAdapter(threadAdapter);
		threadAdapter.notifyDataSetChanged();

		// The progress view shows only until the first list arrives; cached threads hide it at
		// once.
		if (threads.isEmpty()) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			progressView.setVisibility(View.GONE);
		}
		emptyView.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = AppPreferences.loadUser();
		userId = user.getUser_id();
		if (AppUtils.isEmpty(userId)) {
			activity.showLogin();
		} else {
			AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/contact/message_list/");
			// 指定されたスレッドがあれば、その詳細画面を一度だけ開く
			if (!AppUtils.isEmpty(threadId)) {
				// The detail screen gets a thread holding only its id; its header is filled once
				// the first page of messages replaces it.
				try {
					MessageThread messageThread = new MessageThread();
					messageThread.setId(threadId);
					MessageDetailFragment fragment = MessageDetailFragment.newInstance(messageThread);
					Navigator.showFragment(getFragmentManager(), fragment);
					// Clearing both the field and the argument makes the jump happen once, so the
					// next resume loads the list instead.
					threadId = "";
					getArguments().remove("message_thread_id");
					return;
				} catch (NullPointerException|NumberFormatException e) {
					Logger.logException(e);
				}
			}
			// Reached too when opening the thread throws, so the list still loads.
			String url = ApiEndpoints.messageThreadsPath(userId, "all");
			activity.sendRequest(url, null
					, this, ApiRequest.MESSAGE_LIST);
		}
		// Runs on each resume, including when the login screen was shown.
		activity.updateFooter();
	}

	@Override
	public void onResult(JSONObject jsonResult, ApiRequest apiRequest) {
		if (!isActive()) return;

		try {
			if (jsonResult != null) {
				if (jsonResult.get("result").equals("success") && apiRequest == ApiRequest.MESSAGE_LIST) {
					Gson helper = new Gson();
					// Each success replaces the whole list rather than merging it.
					threads.clear();
					MessageThreads resources = helper.fromJson(jsonResult.toString(), MessageThreads.class);
					threads.addAll(resources.getMessage_threads());
					threadAdapter.notifyDataSetChanged();
					if (threads.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					// Hidden only on success, so after a failed request the progress view stays on
					// screen.
					progressView.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}
}
