/*
 * Reports whether a JSON API response has "result" equal to "success". It returns false for null
 * input, a missing key or any other value, and logs each failure.
 */
package jp.garlarel.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseChecker {

    public static boolean isSuccess(JSONObject jsonObject) {
        if (jsonObject == null) return false;

        boolean isOk = false;
        try {
            isOk = jsonObject.get("result").equals("success");
            if (!isOk) Logger.logDebug("API request fail." + "\n       " + jsonObject.toString());
        } catch (JSONException e) {
            Logger.logThrowable(e);
        } catch (NullPointerException e) {
            Logger.logThrowable(e);
        }
        return isOk;
    }
}
