/*
 * Collects static helpers used across the app: emptiness checks for strings and collections,
 * query-string building and parsing, regex and list lookups, resource and pixel conversions,
 * version comparison against a server value, MD5 hex hashing and a toast shortcut. The helpers
 * keep no state of their own. resolveLargeAreaCd reads the saved preferences, and showToast reads
 * the application context.
 */
package jp.garlarel.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.garlarel.data.Search;
import jp.garlarel.data.UpdateType;
import jp.garlarel.util.Logger;

public class AppUtils {

    /**
     * A plain substring test that stops at the first hit. An empty array gives false, and a null
     * target throws.
     */
    public static boolean containsAny(String target, String[] candidates) {
        for (String cand : candidates) {
            if (target.contains(cand)) {
                return true;
            }
        }
        return false;
    }

    public static String buildQueryString(final Map<String, String> params) {
        if (params == null) return "";
        StringBuffer queryString = new StringBuffer("?");
        for (Map.Entry<String, String> param : params.entrySet()) {
            queryString.append(param.getKey());
            queryString.append("=");
            queryString.append(param.getValue());
            queryString.append("&");
        }
        // Cutting the last character removes the trailing & after the final pair; for an empty map
        // that same cut removes the ? and returns an empty string. {a=1, b=2} gives ?a=1&b=2, in
        // the map's iteration order and unencoded.
        return queryString.substring(0, queryString.length() - 1);
    }

    public static Map<String, String> parseQueryString(final String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (isEmpty(query)) return map;

        // Each piece must contain =, since an index of -1 makes substring throw. The value keeps
        // any later = signs, e.g. a=1&b=x=y gives {a=1, b=x=y}. A repeated key keeps its last
        // value, and a leading ? is not removed.
        String[] params = query.split("&");
        for(String param : params) {
            int idx = param.indexOf("=");
            String k = param.substring(0, idx);
            String v = param.substring(idx + 1);
            map.put(k, v);
        }
        return map;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        try {
            BigDecimal bd_density = new BigDecimal(Float.toString(density));
            BigDecimal bd_dp = new BigDecimal(Integer.toString(dp));
            // Takes the exact decimal product and rounds half up, so density 1.5 and 3 dp give 5
            // where a cast would give 4. The catch falls back to truncation, for example when
            // intValueExact overflows.
            return bd_density.multiply(bd_dp).setScale(0, BigDecimal.ROUND_HALF_UP).intValueExact();
        } catch (Exception e) {
            return (int) (dp * density);
        }
    }
    public static String regexFirstGroup(String pattern, String from) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(from);

        try {
            // Only the first match is used, and no match gives an empty string. The pattern must
            // have a capturing group, or group(1) throws.
            if (m.find())
                return m.group(1);
            else
                return "";

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static final int getColorCompat(Context context, @ColorRes int colorId) {
        // API 23 and above go through ContextCompat; older devices call the Resources method
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    public static final Drawable getDrawableCompat(Context context, @DrawableRes int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getDrawable(context, drawableId);
        } else {
            return context.getResources().getDrawable(drawableId);
        }
    }

    public static int indexOfMapValue(@NonNull List<HashMap<String, String>> list,
                                       @NonNull String key,
                                       @NonNull String target) {
        int index = 0;
        for (HashMap<String, String> map : list) {
            // Every map checked before a hit must hold key, or calling equals on null throws. The
            // first matching index is returned, or -1 if none matches.
            if (map.get(key).equals(target)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static String findMapValue(@NonNull List<HashMap<String, String>> list,
                                      @NonNull String key,
                                      @NonNull String lookupKey,
                                      @NonNull String lookupTarget) {
        int index = indexOfMapValue(list, lookupKey, lookupTarget);
        if (index < 0) {
            return "";
        } else {
            // Returns an empty string when nothing matches; a matching map without key gives null.
            return list.get(index).get(key);
        }
    }

    public static UpdateType checkUpdateType(final String serverVersion, Context context) {
        String appVersion = AppUtils.getVersionName(context);
        String[] appVersions = appVersion.split("\\.");
        String[] serverVersions = serverVersion.split("\\.");

        // Equal strings mean no update, as does either version having fewer than three
        // dot-separated parts.
        if (appVersion.equals(serverVersion)
                || appVersions.length < 3
                || serverVersions.length < 3) {

            return UpdateType.NONE;
        }

        try {
            if (Integer.parseInt(serverVersions[0]) > Integer.parseInt(appVersions[0])) { // Major update
                return UpdateType.MAJOR_UPDATE;
            } else if (Integer.parseInt(serverVersions[0]) == Integer.parseInt(appVersions[0])) {
                if (Integer.parseInt(serverVersions[1]) > Integer.parseInt(appVersions[1])) { // Minor update
                    return UpdateType.MINOR_UPDATE;
                } else if (Integer.parseInt(serverVersions[1]) == Integer.parseInt(appVersions[1])) {
                    if (Integer.parseInt(serverVersions[2]) > Integer.parseInt(appVersions[2])) { // Patch
                        return UpdateType.MINOR_UPDATE;
                    }
                }
            }

            return UpdateType.NONE;
        } catch (Exception ex) {
            Logger.logException(ex);

            return UpdateType.NONE;
        }
    }

    public static String getVersionName(final Context context) {
        PackageManager pm = context.getPackageManager();
        String ver = "";
        try {
            // Returns an empty string when the package lookup fails.
            ver = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isCollectionEmpty(final Collection<?> c) {
        return c == null || c.size() == 0;
    }

    public static boolean isNotEmpty(final String s) {
        return !isEmpty(s);
    }

    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            int bytes[] = new int[messageDigest.length];
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                bytes[i] = messageDigest[i] & 0xff;
                // Bytes up to 0xf get a leading zero, e.g. 0x0a becomes 0a. Each byte is therefore
                // two lowercase hex digits, and the result is 32 characters long.
                if (bytes[i] <= 0xf) hexString.append("0");
                hexString.append(Integer.toHexString(bytes[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers then get this fixed string for every
        // input.
        return "HGfdsaTy34hgf7OPKJu8GVSr23FA16Hy";
    }

    /**
     * Only "&amp;" is replaced, in a single pass: "&amp;amp;" becomes "&amp;".
     */
    public static String unescapeAmp(String escapedString) {
        Pattern p = Pattern.compile("&amp;");
        Matcher m = p.matcher(escapedString);
        return m.replaceAll("&");
    }

    public static String resolveLargeAreaCd(Search search) {
        String result;

        // Prefers the Search's own code, and otherwise uses the saved large-area code.
        if (isNotEmpty(search.getLargeAreaCd())) {
            result = search.getLargeAreaCd();
        } else {
            result = AppPreferences.loadLargeAreaCode();
        }

        return result;
    }

    public static void showToast(String text) {
        // Uses the application context from the Facebook SDK, so no Activity is needed. Like any
        // Toast, it must be created on a thread with a Looper.
        Toast.makeText(FacebookSdk.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
