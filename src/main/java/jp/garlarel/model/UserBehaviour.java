/*
 * Collects the fields of one user history event and turns them into a map for sending. The
 * constructor fills the device and identity fields. One of the setSend methods must then set the
 * event type and rent before getSendData is called. Fields persist between calls, so a reused
 * instance carries over values that the next setter does not replace.
 */
package jp.garlarel.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.PageType;
import jp.garlarel.data.User;
import jp.garlarel.goodroom_android.R;

/**
 * 履歴送信
 */

public class UserBehaviour {

    private String history_type_select;

    /**
     * Identity fields default to "" so that getSendData sends empty strings rather than null
     * values.
     */
    private String uuid = "";

    private String session_id = "";

    private String user_ip = "";

    private String user_agent = "";

    private String member_id = "";

    private String rent_id = "";

    private String find_freeword = "";

    private String find_area_id = "";

    private String find_station_id = "";

    private String find_category_id = "";

    private String find_tenant_number_id = "";

    private String find_floor_plan_id = "";

    private String find_rent_lower_limit = "";

    private String find_rent_upper_limit = "";

    private String transition_source_area = "";

    public UserBehaviour(Context context, String user_ip) {
        this.user_ip = user_ip;
        uuid = AppPreferences.loadOrCreateDeviceUuid();
        // The session id is the device UUID itself, not a separate per-launch value.
        session_id = uuid;
        User user =  AppPreferences.loadUser();
        // Logged-in users, with a non-empty token, are sent by user id, and others by the device
        // UUID as member_id.
        member_id = !TextUtils.isEmpty(AppPreferences.loadToken()) ? user.getUser_id() : session_id;
        String appName = context.getResources().getString(R.string.app_name);
        // Builds a string such as "Android Application(<model>; Android <release>; <app
        // name>/<version>)".
        user_agent = "Android" + " " + "Application(" + Build.MODEL + "; " + "Android" + " "
                + Build.VERSION.RELEASE + "; " + appName + "/" + AppUtils.getVersionName(context) + ")";
    }

    public Map<String, String> getSendData() {
        Map<String, String> data = new HashMap<>();
        // String.valueOf turns an unset type into the text "null", so a setSend method must be
        // called first.
        data.put("history_type_select", String.valueOf(history_type_select));
        // member_id is sent only together with session_id.
        if (session_id != null) {
            data.put("session_id", session_id);
            data.put("member_id", member_id);
        }
        data.put("user_agent", user_agent);
        data.put("user_ip", user_ip);
        data.put("rent_id", rent_id);
        data.put("find_freeword", find_freeword);
        data.put("find_area_id", find_area_id);
        data.put("find_station_id", find_station_id);
        data.put("find_category_id", find_category_id);
        data.put("find_tenant_number_id", find_tenant_number_id);
        data.put("find_floor_plan_id", find_floor_plan_id);
        data.put("find_rent_lower_limit", find_rent_lower_limit);
        data.put("find_rent_upper_limit", find_rent_upper_limit);
        data.put("transition_source_area", transition_source_area);
        return data;
    }

    public void setSendContact(String rent_id) {
        history_type_select = "inquery";
        this.rent_id = rent_id;
    }

    public void setSendDeleteFav(String rent_id) {
        history_type_select = "del_favorites";
        this.rent_id = rent_id;
    }

    /**
     * Records a detail view and derives the source area from the page type name.
     */
    public void setSendDetail(String rent_id, String pageType) {
        history_type_select = "detail";
        this.rent_id = rent_id;
        // Mapping null to "" lets valueOf fail in the same way as for any unknown name.
        if (pageType == null) {
            pageType = "";
        }
        try {
            // valueOf matches the PageType constant name exactly; any name that is not a constant,
            // including "", is caught and leaves the area empty.
            transition_source_area = PageType.valueOf(pageType).code;
        } catch (Exception e) {
            transition_source_area = "";
        }
    }

    /**
     * Records an added favorite; the other fields keep their previous values.
     */
    public void setSendNewFav(String rent_id) {
        history_type_select = "reg_favorites";
        this.rent_id = rent_id;
    }

    public void setSendPreview(String rent_id) {
        history_type_select = "preview";
        this.rent_id = rent_id;
    }

}
