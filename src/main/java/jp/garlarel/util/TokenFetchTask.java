/*
 * Fetches an API token off the main thread. It sends one GET to the given URL with an API-key
 * bearer header, app headers and the supplied cookie, then reads the rooms-api-token response
 * header. Redirects are not followed, so the header comes from the first response. The token, or
 * null when the header is absent or an IO error occurs, goes to the listener in onPostExecute.
 * setCallback must be called before execute, since onPostExecute uses the listener without a null
 * check.
 */
package jp.garlarel.util;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import jp.garlarel.api.AppMetaData;

public final class TokenFetchTask extends AsyncTask<String, Void, String> {
    private String url = "";
    private String cookie = "";

    public TokenFetchTask(String url, String cookie) {
        this.url = url;
        this.cookie = cookie;
    }

    @Override
    protected String doInBackground(String... params) {
        String token = null;
        HttpURLConnection connection = null;

        try {
            URL urlObj = new URL(url);

            //REST Getを投げるためHttpURLConnection
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept-Language", "jp");
            connection.setRequestProperty("Authorization", "Bearer " + AppMetaData.getApiKey());
            connection.setRequestProperty("Goodroom-App", "2");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            connection.addRequestProperty("Cookie", this.cookie);
            connection.connect();

            Map<String, List<String>> headers = connection.getHeaderFields();
            String responseHeaders = null;
            // Keys are compared case-insensitively; the null key HttpURLConnection uses for the
            // status line never matches.
            for (String key : headers.keySet()) {
                List<String> value = headers.get(key);
                responseHeaders = responseHeaders + key + "：" + value + "\r\n";
                Logger.logDebug(key + ":" + value);
                if ("rooms-api-token".equalsIgnoreCase(key)) {
                    // If the header repeats, getHeaderField returns its last value.
                    token = connection.getHeaderField(key);
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return token;
    }

    @Override
    protected void onPostExecute(String token) {
        super.onPostExecute(token);
        callback.onResult(token);
    }

    private TokenFetchTask.OnResultListener callback;

    public void setCallback(TokenFetchTask.OnResultListener cb) {
        callback = cb;
    }

    /**
     * A class rather than an interface, so callers override only onResult; the default does
     * nothing.
     */
    public static class OnResultListener {
        public void onResult(String token) {}
    }
}
