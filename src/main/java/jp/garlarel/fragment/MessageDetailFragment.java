/*
 * Shows one message thread as a chat list, loads older pages by pull-to-refresh and newer messages
 * after each send, and keeps an unsent draft per thread. Older pages go through fetchOlderMessages
 * and this class's onResult, newer ones through fetchNewerMessages' own callback, and both end in
 * addMessages. addMessages sorts each batch, drops overlap, inserts date headers and merges it
 * into messages and listItems, which the adapter reads. A sent text shows at once as a list footer
 * and is removed when the refreshed list arrives, or put back into the input box if sending fails.
 * The action menu slides in and out with two animator sets, and menuTimer orders their visibility
 * changes.
 */
package jp.garlarel.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.garlarel.MainApplication;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.DateUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.data.EditingMessagesHolder;
import jp.garlarel.data.User;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Message;
import jp.garlarel.model.MessageThread;
import jp.garlarel.adapter.MessageAdapter;
import jp.garlarel.dialog.RentSelectDialog;
import jp.garlarel.network.ApiClient.ApiCallback;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.BackButtonHandler;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailFragment extends BaseFragment implements ApiCallback
{

	private User user;
	private boolean pageLogged = false;

	private MessageThread messageThread;
	private ArrayList<Message> messages = new ArrayList<>();
	/**
	 * Date header objects and Message items mixed in display order, shared by reference with
	 * chatAdapter; messages holds the same messages alone, ascending by seq, and addMessages keeps
	 * the two in step.
	 */
	private ArrayList<Object> listItems = new ArrayList<>();

	private MessageAdapter chatAdapter;
	private View rootView;
	private View actionBar, actionBackground;
	private ImageView menuDownIcon;
	private View actionMenu;
	private AnimatorSet showMenuAnimator = new AnimatorSet();
	private AnimatorSet hideMenuAnimator = new AnimatorSet();

	private EditText inputBox;
	private ImageButton sendButton;
	private ListView messageList;
	private SwipeRefreshLayout refreshLayout;
	

	// メッセージの表示部分
	private View createSentMessageView(final String messageText) {
		// Builds the placeholder bubble that sendMessage adds as a list footer while the send
		// request is pending.
		View sentmessage = View.inflate(activity, R.layout.chat_text_right, null);
		TextView messageTextView = sentmessage.findViewById(R.id.messageText);
		messageTextView.setText(messageText);
		return sentmessage;
	}

	private boolean isNotBlank(final String text) {
		return (
				text != null &&
				text.length() != 0 &&
				text.replace(" ", "").replace("　", "").replace("\n", "").length() > 0
		);
	}

	public static MessageDetailFragment newInstance(MessageThread messageThread) {
		MessageDetailFragment fragment = new MessageDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("THREAD_ITEM", messageThread);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// getArguments() is null when the fragment was built without newInstance; the screen
			// is then popped instead of opened.
			messageThread = (MessageThread) getArguments().getSerializable("THREAD_ITEM");
		} catch (NullPointerException e) {
			// 引数なしでこの画面に来てしまった場合画面閉じる
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.hideHeader();
		activity.hideFooter();
		rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);

		new BackButtonHandler(rootView, this);

		actionMenu = rootView.findViewById(R.id.actionMenu);
		actionBar = rootView.findViewById(R.id.actionBar);
		actionBackground = rootView.findViewById(R.id.actionBackground);
		setupAnimators();

		menuDownIcon = rootView.findViewById(R.id.menuBtnDown);
		menuDownIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// GONE means the menu is fully hidden; during the 100 ms hide delay it is still
				// VISIBLE, so a tap then starts another hide.
				if (actionMenu.getVisibility() == View.GONE) {
					showActionMenu();
				} else {
					hideActionMenu();
				}
			}
		});
		actionBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideActionMenu();
			}
		});

		setupHeader();
		refreshLayout = rootView.findViewById(R.id.chatContainer);
		messageList = rootView.findViewById(R.id.chatView);
		inputBox = rootView.findViewById(R.id.inputBox);
		sendButton = rootView.findViewById(R.id.sendButton);

		refreshLayout.setColorSchemeResources(R.color.x_dark_blue);
		refreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Each pull asks for the page older than the oldest loaded message;
						// onResult stops the spinner.
						fetchOlderMessages();
					}
				}
		);

		inputBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus) {
					UiUtils.hideKeyboard(activity, rootView);
				}
			}
		});
		inputBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Swaps the send icon on every edit so it shows whether a send tap would do
				// anything.
				if (isNotBlank(s.toString())) {
					sendButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_send_on));
				} else {
					sendButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_send_off));
				}
			}
		});
		// Restores the draft that onPause saved under this thread's id.
		String savedMessage = EditingMessagesHolder.getInstance().restore(messageThread.getId());
		if (!AppUtils.isEmpty(savedMessage)) {
			inputBox.setText(savedMessage);
		}

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = inputBox.getText().toString();
				// Blank text is neither sent nor cleared from the box.
				if (isNotBlank(message)) {
					sendMessage(inputBox.getText().toString());
					inputBox.setText("");
				}
			}
		});

		// The adapter gets listItems itself, so later edits need only notifyDataSetChanged.
		chatAdapter = new MessageAdapter(activity, listItems);
		messageList.setAdapter(chatAdapter);

		return rootView;
	}

	private void sendMessage(final String message) {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", user.getUser_id());
		params.put("message_thread_id", messageThread.getId());
		params.put("message_body", message);
		String url = ApiEndpoints.messagesPath(user.getUser_id());

		final View footerView = createSentMessageView(message);
		// The footer stays below all loaded items, so the pending text shows under the newest
		// message until a callback removes it.
		messageList.addFooterView(footerView);
		// Setting the adapter again after addFooterView makes the ListView rebuild its footer
		// wrapper so the new footer shows.
		messageList.setAdapter(chatAdapter);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onResult(JSONObject jsonResult, ApiRequest apiRequest) {
				if (!isActive()) return;
				// Ignores results for any other request type that reach this callback.
				if (apiRequest != ApiRequest.MESSAGE_SEND) return;

				boolean success = false;
				if (jsonResult != null) {
					try {
						// A missing "result" key throws JSONException, which leaves success false
						// and takes the failure path.
						if (jsonResult.get("result").equals("success")) {
							// リスト再読み込み。サクセスだったらフッタービューを消す。
							fetchNewerMessages(footerView);
							success = true;
						}
					} catch (JSONException e) {
						Logger.logException(e);
					}
				}
				// The failure path still fetches newer messages, so anything that did arrive is
				// shown, then puts the failed text back into the input box.
				if (!success) {
					// フッタービューを消して、下書きとして復元
					AppUtils.showToast("メッセージの送信に失敗しました");
					fetchNewerMessages(null);
					restoreFailedMessage(footerView);
				}
			}
		};
		activity.sendRequest(url, params, callback, ApiRequest.MESSAGE_SEND);
	}

	private void restoreFailedMessage(@NonNull final View root) {
		// Reads the text back from the footer bubble, so the draft equals what was sent, replacing
		// anything typed since.
		String messageString = ((TextView) root.findViewById(R.id.messageText)).getText().toString();
		messageList.removeFooterView(root);
		inputBox.setText(messageString);
	}

	private void logPageView() {
		// Logs at most once per fragment instance, and only after a loaded thread has a division;
		// e.g. id 42, division "a", rent 7 gives
		// "/message_thread/42/?message_division=a&rent_id=7".
		if (pageLogged) return;

		if (messageThread != null && !AppUtils.isEmpty(messageThread.getDivision())) {
			String rentParam = "";
			if (!AppUtils.isEmpty(messageThread.getFirstRentId())) {
				rentParam = "&rent_id=" + messageThread.getFirstRentId();
			}
			AnalyticsTracker.getInstance().logScreenOpen(MainApplication.getAppContext(), "/message_thread/" + messageThread.getId() + "/?message_division=" + messageThread.getDivision() + rentParam);
			pageLogged = true;
		}
	}

	private void fetchOlderMessages() {
		// The latest time in yyyyMMddHHmmss, so with no messages loaded the request covers
		// everything before it.
		String created = "99991231235959";
		try {
			if (messages.size() > 0) {
				// 最も古いメッセージの日付より古いメッセージを検索
				created = messages.get(0).getCreated_for_param();
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
		}
		String url = ApiEndpoints.messageThreadsBeforePath(user.getUser_id(), messageThread.getId(), created);
		// Uses the fragment as callback, so the reply is handled by onResult under MESSAGE_BEFORE.
		activity.sendRequest(url, null, this, ApiRequest.MESSAGE_BEFORE);
	}

	private void fetchNewerMessages(final View footerView) {
		// With no messages loaded the request starts from the current device time in
		// yyyyMMddHHmmss; otherwise it starts from the newest message's time.
		String created = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(new Date(System.currentTimeMillis()));
		try {
			if (messages.size() > 0) {
				// 最も新しいメッセージの日付より新しいメッセージを検索
				created = messages.get(messages.size() - 1).getCreated_for_param();
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
		}
		// footerView is the pending bubble from a successful send, or null on the failure path and
		// for plain refreshes.
		String url = ApiEndpoints.messageThreadsAfterPath(user.getUser_id(), messageThread.getId(), created);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onResult(JSONObject jsonResult, ApiRequest apiRequest) {
				if (!isActive()) return;
				if (apiRequest != ApiRequest.MESSAGE_AFTER) return;

				if (jsonResult != null) {
					try {
						if (jsonResult.get("result").equals("success")) {
							Gson helper = new Gson();
							MessageThread thread = helper.fromJson(jsonResult.get("message_thread").toString(), MessageThread.class);
							ArrayList<Message> newerMessages = thread.getMessages();
							// Appends to the end; the footer is removed only after a success
							// reply, so on any other reply the bubble stays.
							addMessages(newerMessages, false);
							if (footerView != null) messageList.removeFooterView(footerView);
						}
					} catch (JSONException e) {
						Logger.logException(e);
					}
				}
			}
		};
		activity.sendRequest(url, null, callback, ApiRequest.MESSAGE_AFTER);
	}

	/**
	 * 取得したメッセージをメンバに追加した後、リスト表示を更新する
	 * @param addFromBeginning 過去を取得する処理であれば true  最新のメッセージを取得する処理であれば false を渡してください。
	 */
	private void addMessages(ArrayList<Message> incomingMessages, boolean addFromBeginning) {
		// An empty batch leaves the lists, the adapter and the refresh state as they are.
		if (incomingMessages.isEmpty()) return;

		sortMessages(incomingMessages);
		// Must run after sortMessages, because it trims from the ends of the batch.
		removeOverlap(incomingMessages, addFromBeginning);
		// A batch of only messages already loaded leaves nothing to add.
		if (incomingMessages.isEmpty()) return;

		// 日付ヘッダーの追加かどうかを判定しつつリスト生成
		ArrayList<Message> newMessages = new ArrayList<>();
		ArrayList<Object> newItems = new ArrayList<>();
		for (Message m: incomingMessages) {
			// Returns in newMessages and newItems the batch alone, with its own date headers,
			// before it is joined to the loaded lists.
			appendWithDateHeader(m, newMessages, newItems);
		}

		// 共通の日付ヘッダーを削除する
		try {
			// Where both sides of the join share a day, one of the two headers for that day is
			// dropped, e.g. an older batch ending on the 5th meets a list starting with the 5th's
			// header.
			if (!messages.isEmpty() && addFromBeginning && DateUtils.isSameDay(newMessages.get(newMessages.size() - 1).getDate(), messages.get(0).getDate())) {
				// リストの一番最初のアイテムは日付ヘッダーのはずなので消す。
				listItems.remove(0);
			} else if (!messages.isEmpty() && !addFromBeginning && DateUtils.isSameDay(newMessages.get(0).getDate(), messages.get(messages.size() - 1).getDate())) {
				newItems.remove(0);
			}
		} catch (ParseException|IndexOutOfBoundsException e) {
			Logger.logException(e);
		}

		// 新規メッセージが最初から追加される場合はメッセージの一番最古を見てプルリフレッシュを切る
		if (addFromBeginning) {
			messages.addAll(0, newMessages);
			listItems.addAll(0, newItems);
			// Seq 1 is taken as the thread's first message, so once it is loaded pull-to-refresh
			// is switched off.
			refreshLayout.setEnabled(messages.get(0).getMessage_seq() == 1 ? false : true);
		} else {
			messages.addAll(newMessages);
			listItems.addAll(newItems);
		}

		chatAdapter.notifyDataSetChanged();
	}

	private void appendWithDateHeader(Message msg, ArrayList<Message> newMessages, ArrayList<Object> result) {
		newMessages.add(msg);
		// The first message of every batch gets a header, which the junction check in addMessages
		// may later remove.
		if (newMessages.size() == 1) {
			result.add(msg.getDateHeader());
			result.add(msg);
		} else {
			Message msgBefore = newMessages.get(newMessages.size() - 2);
			try {
				// A date that cannot be parsed adds no header and does not stop the message being
				// added.
				if (!DateUtils.isSameDay(msgBefore.getDate(), msg.getDate())) {
					result.add(msg.getDateHeader());
				}
			} catch (ParseException ignore) {}
			result.add(msg);
		}
	}

	/**
	 * メッセージリストを比較して、重複した配列をチェックする。
	 * 重複があれば incomingMessages を短くする
	 * @param incomingMessages 古いメッセージにせよ、新しいメッセージにせよ、short-lived な配列
	 * @param addFromBeginning incomingMessagesを短くする方向を指定する。
	 */
	private void removeOverlap(ArrayList<Message> incomingMessages, boolean addFromBeginning) {
		// Duplicates are counted by Message equality as a HashSet sees it, and only against
		// messages already held.
		if (messages.isEmpty()) return;

		int concatenatedSize = incomingMessages.size() + messages.size();
		final HashSet<Message> union = new HashSet<>(messages);
		union.addAll(incomingMessages);
		final int noDups = union.size();
		// Example: 10 held, 5 incoming of which 2 already held gives 15 against 13, so 2 are cut,
		// the last two of an older batch or the first two of a newer one. This assumes the overlap
		// lies at the edge of the batch next to the loaded messages.
		if (concatenatedSize > noDups) {
			ArrayList<Message> correctMsg;
			if (addFromBeginning) {
				// 過去のメッセージを取得する場合は、messages の先頭側にある incomingMessages の後ろ側を削除
				correctMsg = new ArrayList<Message>(incomingMessages.subList(0, incomingMessages.size() - (concatenatedSize - noDups)));
			} else {
				// 新しいメッセージを取得する場合は、incomingMessages の先頭側を削除
				correctMsg = new ArrayList<Message>(incomingMessages.subList(concatenatedSize - noDups, incomingMessages.size()));
			}
			incomingMessages.clear();
			incomingMessages.addAll(correctMsg);
		}
	}

	private void sortMessages(ArrayList<Message> src) {
		Collections.sort(
				src,
				new Comparator<Message>() {
					@Override
					public int compare(Message a, Message b) {
						// Sorts ascending by message_seq, so index 0 is the oldest.
						return a.getMessage_seq() - b.getMessage_seq();
					}
				}
		);
	}

	@Override
	public void onResult(JSONObject jsonResult, ApiRequest apiRequest) {
		if (!isActive()) return;
		// The spinner stops on every reply, including failures and unparsed results.
		refreshLayout.setRefreshing(false);

		if (jsonResult != null) {
			try {
				if (jsonResult.get("result").equals("success")) {
					Gson helper = new Gson();
					switch (apiRequest) {
						case MESSAGE_BEFORE:
							// The whole thread is replaced by the server's copy, which refreshes
							// the title, rents and agency link used by setupHeader and the menu
							// listeners.
							messageThread = helper.fromJson(jsonResult.get("message_thread").toString(), MessageThread.class);
							// 物件情報を更新
							setupHeader();
							addMessages(messageThread.getMessages(), true);
							logPageView();
							break;
						default:
							break;
					}
				}
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
	}

	private void setupHeader() {
		((TextView)rootView.findViewById(R.id.titleText)).setText(messageThread.getThreadTitle());
		((TextView)rootView.findViewById(R.id.subTitleText)).setText(messageThread.getThreadSubTitle());
		final FragmentManager fm = getFragmentManager();
		// title
		if (!AppUtils.isEmpty(messageThread.getAgencyBranchUrl())) {
			// The listeners read messageThread when tapped, so they follow the latest copy set by
			// onResult.
			rootView.findViewById(R.id.titleArea).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Navigator.openWebPage(MessageDetailFragment.this, messageThread.getAgencyBranchUrl(), "不動産会社 店舗情報", "get", "");
					AnalyticsTracker.getInstance().logEvent("goAgencyBranchPage", "tapped", "messageThreadDetail_title");
				}
			});
		}

		View menuRoom = rootView.findViewById(R.id.menuRoom);
		// Two or more rents open a selection dialog, one opens its detail page, and none hides the
		// entry.
		if (messageThread.getRentsCount() >= 2) {
			menuRoom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showRentSelectDialog();
				}
			});
			menuRoom.setVisibility(View.VISIBLE);
		} else if (messageThread.getRentsCount() == 1) {
			menuRoom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Navigator.showRentDetailFragment(fm
							, messageThread.getFirstRentId(), messageThread.getFirstRentName(), false, PageType.NONE);
				}
			});
			menuRoom.setVisibility(View.VISIBLE);
		} else {
			menuRoom.setVisibility(View.GONE);
		}

		// agency menu
		if (!AppUtils.isEmpty(messageThread.getAgencyBranchUrl())) {
			rootView.findViewById(R.id.menuAgency).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Navigator.openWebPage(MessageDetailFragment.this, messageThread.getAgencyBranchUrl(), "不動産会社 店舗情報", "get", "");
					AnalyticsTracker.getInstance().logEvent("goAgencyBranchPage", "tapped", "messageThreadDetail_menu");
				}
			});
		}
	}
	private void setupAnimators() {
		String targetProperty = "translationY";
		// The bar slides 88 dp up and down over 100 ms while the background fades; hideActionMenu
		// waits the same 100 ms before hiding the view.
		int mDistance = AppUtils.dpToPx(getContext(), 88);
		ObjectAnimator showActionBarOnY = ObjectAnimator.ofFloat(actionBar, targetProperty, -mDistance, 0).setDuration(100);
		ObjectAnimator hideActionBarOnY = ObjectAnimator.ofFloat(actionBar, targetProperty, 0, -mDistance).setDuration(100);
		ObjectAnimator showBackground  = ObjectAnimator.ofFloat(actionBackground, "alpha", 0, 1).setDuration(100);
		ObjectAnimator hideBackground = ObjectAnimator.ofFloat(actionBackground, "alpha", 1, 0).setDuration(100);

		showMenuAnimator = new AnimatorSet();
		showMenuAnimator.playTogether(new ArrayList<Animator>() {{
			add(showActionBarOnY);
			add(showBackground);
		}});
		hideMenuAnimator = new AnimatorSet();
		hideMenuAnimator.playTogether(new ArrayList<Animator>() {{
			add(hideActionBarOnY);
			add(hideBackground);
		}});
	}

	private void showActionMenu() {
		// Cancelling the timer drops a pending hide, so a quick show after hide cannot end with
		// the menu set to GONE.
		resetMenuTimer();
		// Created on the calling UI thread, so the Timer thread's work is posted back there before
		// touching views.
		final Handler handler = new Handler();
		menuTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						menuDownIcon.setRotation(180);
						actionMenu.setVisibility(View.VISIBLE);
						showMenuAnimator.start();
					}
				});
			}
		}, 0);
		UiUtils.hideKeyboard(activity, rootView);
	}

	private void hideActionMenu() {
		final Handler handler = new Handler();
		// The icon and slide-out start at once; the view stays VISIBLE so the animation can be
		// seen.
		handler.post(new Runnable() {
			@Override
			public void run() {
				menuDownIcon.setRotation(0);
				hideMenuAnimator.start();
			}
		});
		resetMenuTimer();
		// After the 100 ms the slide-out has finished and the menu is removed from layout.
		menuTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						actionMenu.setVisibility(View.GONE);
					}
				});
			}
		}, 100);
	}

	private void showRentSelectDialog() {
		// Lists the thread's real estate entries so the user can pick which rent to open.
		RentSelectDialog.newInstance(messageThread.getRealestates()).show(getFragmentManager(), "MessageRentsSelectDialog");
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.hideHeader();
		activity.hideFooter();

		// ADJUST_RESIZE shrinks the chat above the keyboard while this screen is shown; onPause
		// returns to ADJUST_PAN.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		);

		user = AppPreferences.loadUser();
		// Without a logged-in user the login screen is shown and no messages are loaded.
		if (AppUtils.isEmpty(user.getUser_id())) {
			activity.showLogin();
			return;
		}

		// 初期化時に message を表示
		if (messages.isEmpty()) {
			// Loads the first page only when nothing is held, so returning to the screen keeps the
			// loaded list.
			messages.clear();
			listItems.clear();
			refreshLayout.setRefreshing(true);
			fetchOlderMessages();
		}
		// Restores the draft again on resume, after onPause has saved it.
		String savedMessage = EditingMessagesHolder.getInstance().restore(messageThread.getId());
		if (!AppUtils.isEmpty(savedMessage)) {
			inputBox.setText(savedMessage);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Puts back pan mode for other screens.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
		);

		String threadId = messageThread.getId();
		String message = (inputBox != null && inputBox.getText() != null) ?
				inputBox.getText().toString() : "";
		// Saves even an empty text, so a draft cleared by sending does not return later.
		if (!AppUtils.isEmpty(threadId)) {
			EditingMessagesHolder.getInstance().save(threadId, message);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the hideHeader and hideFooter calls made in onCreateView.
		activity.showHeader();
		activity.showFooter();
	}

	/**
	 * Created only by resetMenuTimer, and every schedule resets it first, so at most one menu
	 * task is pending.
	 */
	private Timer menuTimer;
	private void resetMenuTimer() {
		// Timer.cancel drops all tasks still scheduled on the old timer before a new one is made.
		if (menuTimer != null) menuTimer.cancel();
		menuTimer = new Timer();
	}
}
