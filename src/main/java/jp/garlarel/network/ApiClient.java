/*
 * Sends API calls through one shared Volley queue. A caller builds an ApiRequest with a relative
 * URL, an endpoint, params, a callback and a tag, then calls send. send adds the headers, turns
 * the URL into a full address based on the endpoint version, adds the device ID for auto-login and
 * logout, and passes the request to performRequest. performRequest queues a form-encoded
 * StringRequest, times each attempt with a Firebase trace, and records the tag in pendingTags. It
 * stores any Rooms-Api-Token the server returns, re-issues failed calls, and always ends by giving
 * the callback either the parsed JSON or an empty object.
 */
package jp.garlarel.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import jp.garlarel.MainApplication;
import jp.garlarel.activity.LauncherActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppMetaData;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.util.Logger;
import jp.garlarel.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api通信クライアント
 *  ApiRequest をキューに登録して実行する
 */
public class ApiClient {
    /**
     * コールバック
     */
    public interface ApiCallback {
        // Apiレスポンス処理
        void onResult(JSONObject obj, jp.garlarel.api.ApiRequest request);
    }

    /**
     * Api通信リクエスト
     */
    public static class ApiRequest {
        /**
         * Starts as null; send swaps in a no-op callback so that performRequest can call it
         * without a null check.
         */
        private ApiCallback callback;
        private jp.garlarel.api.ApiRequest endpoint;
        /**
         * setParams stores the caller's map itself, so the device_id that send may add is also
         * written into that map.
         */
        private Map<String, String> params = new HashMap<>();
        /**
         * Every request shares this default tag unless setTag is called, so cancelling it cancels
         * all of them.
         */
        private String tag = "GoodroomRequest";
        /**
         * Holds a path relative to the base URL until send rewrites it in place to the full
         * address, which performRequest and every re-issue then use as is.
         */
        private String url;

        public ApiRequest(String url, jp.garlarel.api.ApiRequest endPoint) {
            this.url = url;
            this.endpoint = endPoint;
        }

        public void send() {
            Map<String, String> headers = new HashMap<>();
            headers.put("Goodroom-App", "2");
            String token = AppPreferences.loadToken();
            // The token is sent only when the endpoint needs authentication and a token is stored;
            // the same value goes under two header names.
            if (!TextUtils.isEmpty(token) && endpoint.authRequired) {
                headers.put("Rooms-Api-Token", token);
                headers.put("rooms-user-auth-token", token);
            }
            // Any version other than 1 or 2 leaves the URL relative and sends no Authorization
            // header.
            switch (endpoint.version) {
                case 1:
                    headers.put("Authorization", "Bearer " + AppMetaData.getApiKey());
                    url = ApiEndpoints.apiBaseUrl + url;
                    break;
                case 2:
                    headers.put("Authorization", "Bearer " + AppMetaData.getApiV2Key());
                    url = ApiEndpoints.apiV2BaseUrl + url;
                    break;
            }
            if (endpoint == jp.garlarel.api.ApiRequest.AUTO_LOGIN || endpoint == jp.garlarel.api.ApiRequest.USER_LOGOUT) {
                // The device ID is read from the preferences file named after LauncherActivity's
                // simple class name; if it is missing or empty, no device_id param is sent.
                SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(LauncherActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                String deviceTokenId = pref.getString("jp.garlarel.goodroom_android.property_reg_id", "");
                if (!TextUtils.isEmpty(deviceTokenId)) {
                    params.put("device_id", deviceTokenId);
                }
            }
            if (callback == null) {
                callback = new ApiCallback() {
                    @Override
                    public void onResult(JSONObject obj, jp.garlarel.api.ApiRequest request) {
                    }
                };
            }
            ApiClient.getInstance().performRequest(this, headers);
        }

        // コールバックを設定
        public ApiRequest setCallback(ApiCallback callback) {
            this.callback = callback;
            return this;
        }

        // リクエストを取得
        public jp.garlarel.api.ApiRequest getEndpoint() {
            return endpoint;
        }

        // リクエストパラメータを設定
        public ApiRequest setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        // リクエスト識別タグを設定
        public ApiRequest setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }

    // プラットフォーム標準のホスト名検証
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    // シングルトンのインスタンス
    private static ApiClient instance = null;
    /**
     * Created together with the queue in getRequestQueue. The constructor calls that method, so
     * this is set before any request is queued.
     */
    private DefaultRetryPolicy retryPolicy;
    // リクエストキュー
    private RequestQueue requestQueue;
    // 実行中のリクエストタグ
    private List<String> pendingTags;

    /**
     * This is a single field on the singleton, so all requests share it. Any success or final
     * failure resets it to 0.
     */
    private int retryCount;

    /**
     * The queue is built right away, so the first getInstance call needs MainApplication's context
     * to be ready.
     */
    private ApiClient() {
        pendingTags = new ArrayList<>();
        retryCount = 0;
        requestQueue = getRequestQueue();
    }

    private void performRequest(final ApiRequest request, final Map<String, String> headers) {
        final jp.garlarel.api.ApiRequest apiRequest = request.endpoint;
        String urlStr = request.url;
        final Map<String, String> params = request.params;
        final ApiCallback callback = request.callback;
        final String tag = request.tag;
        // The trace is named by the endpoint path. Each attempt has its own trace, stopped exactly
        // once: on success, on re-issue or on final failure.
        final Trace trace = FirebasePerformance.startTrace(apiRequest.path);
        Logger.logDebug("API request " + apiRequest + " :\n" + urlStr + "\nparam:" + params);
        pendingTags.add(tag);
        StringRequest stringRequest = new StringRequest(apiRequest.method, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stays empty if the body is not valid JSON, so the callback then gets {} exactly
                // as it does on a final failure.
                JSONObject responseObject = new JSONObject();
                try {
                    responseObject = new JSONObject(response);
                    if (responseObject.has("error_code")) {
                        // The code is converted with toString before comparing, so both a numeric
                        // 5001 and the string "5001" trigger logout.
                        String code = responseObject.get("error_code").toString();
                        if (code.equals("5001")) {
                            // 認証失敗
                            SessionManager.logout();
                            Logger.logDebug("Rooms API token 認証失敗. ログアウト");
                        }
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                retryCount = 0;
                trace.putAttribute("Result", "Success");
                trace.stop();
                pendingTags.remove(tag);
                callback.onResult(responseObject, apiRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The count is read before it is incremented, so counts 0 to 3 cause a re-issue
                // and count 4 ends the request. A call that keeps failing is therefore sent five
                // times, and Volley may retry each send under retryPolicy. Because the counter is
                // shared, failures of other requests can use up these attempts. The increment
                // happens after performRequest only queues the new attempt, so the count is
                // updated before that attempt can report back.
                if (3 >= retryCount) {
                    // The re-issue adds the tag and starts a trace of its own.
                    pendingTags.remove(tag);
                    performRequest(request, headers);
                    trace.incrementMetric("RetryCnt", 1);
                    trace.stop();
                    retryCount++;
                } else {
                    try {
                        // networkResponse is null when no response arrived, for example on a
                        // timeout; the exception this causes is caught below and only logged.
                        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        Logger.logError("NetWorkError Status Code : " + error.networkResponse.statusCode);
                        Logger.logError(body);
                    } catch (Exception e) {
                        Logger.logThrowable(e);
                    }
                    retryCount = 0;
                    trace.putAttribute("Result", "Fail");
                    trace.stop();
                    pendingTags.remove(tag);
                    callback.onResult(new JSONObject(), apiRequest);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Entries with a null value are dropped, and a null params map gives an empty body
                // rather than failing.
                Map<String, String> map = new HashMap<>();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        try {
                            if (!TextUtils.isEmpty(String.valueOf(entry.getKey())) && entry.getValue() != null) {
                                map.put(entry.getKey(), entry.getValue());
                            }
                        } catch (NullPointerException exception) {
                            Logger.logException(exception);
                        }
                    }
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The same headers map is reused on each re-issue; putting the same Content-Type
                // again leaves it unchanged.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Header names are compared case-insensitively. A token saved here is what the
                // next send reads through loadToken.
                try {
                    String header = null;
                    for (String key : response.headers.keySet()) {
                        if ("Rooms-Api-Token".equalsIgnoreCase(key)) {
                            header = response.headers.get(key);
                            break;
                        }
                    }
                    if (header != null) {
                        AppPreferences.saveToken(header);
                    }
                } catch (Exception exception) {
                    Logger.logException(exception);
                }
                return super.parseNetworkResponse(response);
            }
        };
        // Setting the tag here is what lets cancelRequest and cancelRequests find the request in
        // the queue.
        getRequestQueue().add(stringRequest).setRetryPolicy(retryPolicy).setTag(tag);
    }

    // TLSv1.2 のソケットファクトリを使う HurlStack を作成
    private static HurlStack createHurlStack() {
        // When TLSv1.2 setup succeeds, this also replaces the process-wide default socket factory
        // and hostname verifier for every HttpsURLConnection. If it fails, a plain HurlStack is
        // returned and those defaults are left as they were.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Passing null for all three arguments uses the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
            TlsSocketFactory socketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(createHostnameVerifier());
            return new HurlStack(null, socketFactory);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return new HurlStack();
    }

    // 信頼するホスト名かをチェックする
    public static HostnameVerifier createHostnameVerifier() {
        // A host is accepted only if it first passes the platform's own check and then either
        // equals an entry in trustedHosts or contains one as a substring.
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (!platformHostnameVerifier.verify(hostname, session)) {
                    Logger.logDebug("verify: " + hostname);
                    return false;
                }
                if (Arrays.asList(ApiEndpoints.trustedHosts).contains(hostname)) {
                    return true;
                }
                for (String host : ApiEndpoints.trustedHosts) {
                    if (hostname.contains(host)) {
                        return true;
                    }
                }
                Logger.logDebug("verify: " + hostname);
                return false;
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    // リクエストキューを取得
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // タイムアウト時間を延長（20秒,リトライ3回）
            requestQueue = Volley.newRequestQueue(MainApplication.getAppContext(), createHurlStack());
            // Each request has a 20000 ms initial timeout and up to 3 Volley retries, using the
            // default backoff multiplier.
            retryPolicy = new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
        return requestQueue;
    }

    /**
     * タグを含むリクエストをすべてキャンセル
     */
    @SuppressWarnings("unused")
    public void cancelRequests(final String tag) {
        // Matches by substring. For example, the tag "Room" cancels requests tagged "RoomList" and
        // "RoomDetail" and clears all of their pendingTags entries.
        if (tag == null) {
            return;
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    if (request.getTag() instanceof String) {
                        return ((String) request.getTag()).contains(tag);
                    }
                    return false;
                }
            });
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is being iterated; removeAll removes every copy of each match.
            List<String> result = new ArrayList<>();
            for (String pendingTag : pendingTags) {
                if (pendingTag.contains(tag)) {
                    result.add(pendingTag);
                }
            }
            pendingTags.removeAll(result);
        }
    }

    public void cancelRequest(String tag) {
        if (tag == null) {
            return;
        }

        if (requestQueue != null) {
            // cancelAll matches tags by equality, but remove drops only one pendingTags entry even
            // if several queued requests share this tag.
            requestQueue.cancelAll(tag);
            pendingTags.remove(tag);
        }
    }
}
