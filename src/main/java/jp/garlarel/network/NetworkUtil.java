/*
 * Reports whether the device currently has a connected active network, and returns false when
 * there is no active network at all.
 */
package jp.garlarel.network;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * ネットワーク状態を監視する。
 */
public class NetworkUtil {
    // インターネットに接続されているか否かを取得する。
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            // 接続されているか否か。(接続状態の詳細は問わない)
            return connectivityManager.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }
}
