/*
 * Holds fixed string tables and two lookup maps keyed by the same two-digit codes. The arrays list
 * identifiers for inquiry kinds, reservation steps, visit types, list screens and list kinds. The
 * maps give each code a display name and a map coordinate.
 */
package jp.garlarel.api;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class AppConstants {

    public static final String[] inquiryTypes = {
            "contact",
            "preview",
            "come",
            "inquiry",
    };

    public static final String[] reservationSteps = {
            // 内見予約のステップ
            "top",
            "date",
            // お客様情報入力
            "input",
            // 確認
            "confirm",
            "complete",
    };

    /**
     * The numbers in the comments are one more than each entry's array index, so store_visit sits
     * at index 0.
     */
    public static final String[] visitTypes = {
            // 内見予約のタイプ
            // 1 店舗内見
            "store_visit",
            // 2 自己内見
            "self_visit",
            "referral",
    };

    /**
     * The same 1-based numbering as visitTypes applies: line_list, numbered 2, sits at index 1.
     */
    public static final String[] listScreens = {
            // 一覧画面のタイプ
            "estate_list", // 1 物件一覧
            "line_list", // 2 沿線選択
            "station_list", // 3 駅選択
            "area_list", // 4 市区町村選択
            "commuting_time_list" // 5 通勤時間選択
    };

    public static final String[] listKinds = {
            // 一覧画面の一覧種別
            "preview_list", // 内見一覧
            "contact_list", // お問い合わせ一覧
            "application_list", // 来店申し込み一覧
    };

    /**
     * Built with double-brace initialization, an anonymous HashMap subclass whose instance
     * initializer runs the puts. The field is final, but the map itself is a plain HashMap that
     * still accepts put and remove.
     */
    public static final Map<String, String> prefectureNames = new HashMap<String, String>() {
        {
            put("01", "渋谷"); //東京
            put("03", "梅田"); //大阪
            put("04", "名古屋"); // 愛知
            put("05", "天神"); // 福岡
            put("06", "札幌"); // 北海道
            put("07", "広島"); // 広島
        }
    };
    /**
     * Uses the same six keys as prefectureNames, so a code present in one map is present in the
     * other. A code in neither, such as "02", gets null from get.
     */
    public static final Map<String, LatLng> prefectureLocations = new HashMap<String, LatLng>() {
        {
            put("01", new LatLng(35.658034, 139.701636)); //東京
            put("03", new LatLng(34.70416, 135.4958896)); //大阪
            put("04", new LatLng(35.1709194, 136.8793482)); // 愛知
            put("05", new LatLng(33.5892046, 130.3976195)); // 福岡
            put("06", new LatLng(43.0686645, 141.3485666)); // 北海道
            put("07", new LatLng(34.3977, 132.4753)); // 広島
        }
    };
}
