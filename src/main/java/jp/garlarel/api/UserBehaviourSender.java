/*
 * Reports a user action on a rent to the behaviour-history API: a favourite added or removed, a
 * detail view, a contact or a preview. send fetches a one-line IP address on a background thread,
 * then on the main thread picks the sender for the ViewSource and builds a UserBehaviour payload
 * with that address. The four private senders post to the same endpoint with the same tag and
 * request type, and each registers its instance as the callback, whose onResult ignores the
 * response.
 */
package jp.garlarel.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

import jp.garlarel.model.UserBehaviour;
import jp.garlarel.network.ApiClient;

import org.json.JSONObject;

/**
 * ユーザー行動ログを送信するクラス
 */
public class UserBehaviourSender implements ApiClient.ApiCallback {
	
	public static void send(final String rid, final boolean isNew, final String detail, final ViewSource source, final Context context) {
		// doInBackground runs off the main thread and onPostExecute on it, so the lookup never
		// blocks the UI and the event is sent only after the lookup ends.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... url) {
				String strIp = "";
				try {
					URL ipCheck = new URL(ApiEndpoints.hostSetting("http://checkip.amazonaws.com", "/checkip"));
					// Only the first line of the response is kept. readLine gives null on an empty
					// body. On IOException the empty string is passed on, and the event is still
					// sent. The reader and its stream are closed either way.
					try (BufferedReader br = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(ipCheck)))) {
						strIp = br.readLine();
					}
				} catch (IOException ex) {
					// 取得できない場合は空のまま先に進める
				}
				// May be empty or null; either value is handed to UserBehaviour as the IP.
				return strIp;
			}
			@Override
			protected void onPostExecute(String ip) {
				// Sources other than fav, history, contact and preview send nothing.
				switch (source) {
				case fav :
					// A new instance for each send serves as that request's callback.
					new UserBehaviourSender().sendFavorite(rid, isNew, ip, context);
					break;
				case history :
					new UserBehaviourSender().sendHistory(rid, detail, ip, context);
					break;
				case contact :
					new UserBehaviourSender().sendContact(rid, ip, context);
					break;
				case preview :
					new UserBehaviourSender().sendPreview(rid, ip, context);
					break;
				default:
					break;
				}
			}
		}.execute();
	}
	
	private void sendFavorite(final String rid, final boolean isNew, final String ip, final Context context) {
		UserBehaviour ub = new UserBehaviour(context, ip);
		// isNew picks between a favourite-added record and a favourite-removed record; both go to
		// the same endpoint.
		if (isNew) {
			ub.setSendNewFav(rid);
		} else {
			ub.setSendDeleteFav(rid);
		}
		Map<String, String> params = ub.getSendData();
		// The endpoint path and the ApiRequest.BEHAVIOUR type are the same in all four senders,
		// and each request is tagged with this class's name.
		ApiClient.ApiRequest request = new ApiClient.ApiRequest("/histories/user_behaviour/new", ApiRequest.BEHAVIOUR);
		request.setTag(UserBehaviourSender.class.getName());
		request.setParams(params);
		request.setCallback(this);
		request.send();
	}	
	
	private void sendHistory(final String rid, final String detail, final String ip, final Context context) {
		UserBehaviour ub = new UserBehaviour(context, ip);
		// The detail argument of send is used only on this path and travels with the rent id.
		ub.setSendDetail(rid, detail);
		Map<String, String> params = ub.getSendData();
		ApiClient.ApiRequest request = new ApiClient.ApiRequest("/histories/user_behaviour/new", ApiRequest.BEHAVIOUR);
		request.setTag(UserBehaviourSender.class.getName());
		request.setParams(params);
		request.setCallback(this);
		request.send();
	}
	
	private void sendContact(final String rid, final String ip, final Context context) {
		UserBehaviour ub = new UserBehaviour(context, ip);
		ub.setSendContact(rid);
		Map<String, String> params = ub.getSendData();
		ApiClient.ApiRequest request = new ApiClient.ApiRequest("/histories/user_behaviour/new", ApiRequest.BEHAVIOUR);
		request.setTag(UserBehaviourSender.class.getName());
		request.setParams(params);
		request.setCallback(this);
		request.send();
	}
	
	private void sendPreview(final String rid, final String ip, final Context context) {
		UserBehaviour ub = new UserBehaviour(context, ip);
		ub.setSendPreview(rid);
		Map<String, String> params = ub.getSendData();
		ApiClient.ApiRequest request = new ApiClient.ApiRequest("/histories/user_behaviour/new", ApiRequest.BEHAVIOUR);
		request.setTag(UserBehaviourSender.class.getName());
		request.setParams(params);
		request.setCallback(this);
		request.send();
	}
	
	/**
	 * The response is ignored, so a failed send goes unnoticed by the caller.
	 */
	@Override
	public void onResult(JSONObject result, ApiRequest type) {
	}

}
