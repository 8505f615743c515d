package jp.garlarel.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppConstants;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.util.ListUtils;

public class GoodroomUri {
    private Uri mUri;
    private String[] paths;
    /**
     * Kept unmodified, so canOpenNative and getInquirySelect still see the base URL and any area
     * segment.
     */
    private String originalUriStr;
    @Nullable
    private LargeArea mArea = null;

    public GoodroomUri(String uriStr) {
        originalUriStr = uriStr;
        mUri = Uri.parse(uriStr);

        String path = mUri.getPath();
        if (!TextUtils.isEmpty(path)) {
            // substring(1) drops the leading slash so "/area/detail/12" gives ["area", "detail",
            // "12"]. A path of just "/" yields one empty segment, which isTop treats as the top
            // page.
            paths = path.substring(1).split("/");
        } else {
            paths = new String[]{};
        }

        // No area is stripped when the stored large areas are null or the path has no segments.
        if (AppPreferences.loadLargeAreas() != null && paths.length > 0) {
            LargeArea largeArea = AppPreferences.loadLargeAreas().getLargeAreaByEname(paths[0]);
            if (largeArea != null) {
                mArea = largeArea;
                // Only the first "/ename/", the path's first segment, is removed; the query and
                // later segments keep theirs.
                mUri = Uri.parse(uriStr.replaceFirst(Pattern.quote("/" + paths[0] + "/"), "/"));
                path = mUri.getPath();
                if (path != null) {
                    paths = path.substring(1).split("/");
                } else {
                    paths = new String[]{};
                }
            }
        }
    }

    private boolean isDetail() {
        String screen = getPath(0);
        return "detail".equals(screen);
    }

    private boolean isSearchResult() {
        String path0 = getPath(0);
        String path1 = getPath(1);

        if (TextUtils.isEmpty(path0)) {
            return false;
        }

        // Matches search/<screen> only when the screen is listed in AppConstants.listScreens;
        // otherwise a first segment naming a strongly desired condition also counts.
        if (path0.equals("search") && !TextUtils.isEmpty(path1) && Arrays.asList(AppConstants.listScreens).contains(path1)) {
            return true;
        }

        return StronglyDesiredCondition.isStronglyDesiredCondition(path0);
    }

    private boolean isTop() {
        return TextUtils.isEmpty(getPath(0));
    }

    /**
     * Uriをネイティブ側で描画可能かチェック
     */
    public boolean canOpenNative() {
        if (!originalUriStr.startsWith(ApiEndpoints.webBaseUrl)) {
            return false;
        }

        return isTop() || isDetail() || isSearchResult();
    }

    public boolean containsQueryParameter(String key) {
        return mUri.getQueryParameterNames().contains(key);
    }

    public String convertDeeplink() {
        String path = TextUtils.join("/", paths);
        String queryStr = getQuery();

        // An empty or missing first segment maps to the deeplink path top.
        if (TextUtils.isEmpty(getPath(0))) {
            path = "top";
        }

        if (!TextUtils.isEmpty(getPath(0))) {
            if (StronglyDesiredCondition.isStronglyDesiredCondition(getPath(0))) {
                Map<String, String> query = AppUtils.parseQueryString(getQuery());
                // The condition from the path is appended after any existing
                // strongly_desired_condition value with "-", or becomes the value when there is
                // none.
                query.put("strongly_desired_condition", query.containsKey("strongly_desired_condition") && !TextUtils.isEmpty(query.get("strongly_desired_condition")) ? query.get("strongly_desired_condition") + "-" + getPath(0) : getPath(0));
                queryStr = AppUtils.buildQueryString(query).substring(1);
                ArrayList<String> temp = new ArrayList<String>(Arrays.asList(paths));
                temp.remove(0);
                temp.add(0, "search");
                temp.add(1, "estate_list");
                path = TextUtils.join("/", temp);
            }
        }

        String deeplink = "garlarel://" + path;

        if (!TextUtils.isEmpty(queryStr)) {
            deeplink += "?" + queryStr;
        }
        return deeplink;
    }

    public String getInquirySelect() {
        for (String visitType : AppConstants.visitTypes) {
            // Tests the raw URL text in visitTypes order and returns the first match, or "" when
            // none appears.
            if (originalUriStr.contains("inquiry_select=" + visitType)) {
                return visitType;
            }
        }

        return "";
    }

    public String getPath(int n) {
        if (paths.length > n) {
            return paths[n];
        }

        // Callers must allow for null, as isDetail does by calling equals on the constant.
        return null;
    }

    @NonNull
    public String getPathSnakeCase() {
        // Joins segments with "_", e.g. detail/12 gives detail_12.
        return ListUtils.join("_", Arrays.asList(paths));
    }

    public String[] getPaths() {
        return paths;
    }

    public String getQuery() {
        return mUri.getQuery();
    }

    public boolean pathContains(String str) {
        String path = mUri.getPath();
        if (path == null) return false;
        // Substring test on the possibly area-stripped path, not a per-segment match.
        return path.contains(str);
    }

    public boolean pathContainsAny(String[] list) {
        String path = mUri.getPath();
        if (path == null) return false;
        return AppUtils.containsAny(path, list);
    }
}
