/*
 * Holds the selected large region: its code, Japanese and English names, a detail label and a
 * notice title and URL, all starting as "". makeDefaultLargeArea builds the preset Tokyo region.
 * pushLargeAreaCdToOneSignal mirrors the current code to a OneSignal tag so pushes can target the
 * region.
 */
package jp.garlarel.data;

import com.onesignal.OneSignal;

import java.io.Serializable;

import jp.garlarel.api.AppUtils;

public class LargeArea implements Serializable {
    private String large_area_cd = "";
    private String notice_url = "";
    private String large_area_ename = "";
    private String notice_title = "";
    private String large_area_name = "";
    private String large_area_detail_name = "";

    /**
     * Builds the fallback region with code "01" and its English and Japanese names. The detail
     * label lists the four prefectures the region covers, and the notice fields are left empty.
     */
    public static LargeArea makeDefaultLargeArea() {

        LargeArea savedLargeArea = new LargeArea();
        savedLargeArea.setLarge_area_cd("01");
        savedLargeArea.setLarge_area_ename("tokyo");
        savedLargeArea.setLarge_area_name("東京");
        savedLargeArea.setNotice_title("");
        savedLargeArea.setNotice_url("");
        savedLargeArea.setLarge_area_detail_name("東京、神奈川、千葉、埼玉");
        return savedLargeArea;

    }

    public String getLarge_area_cd() {
        return large_area_cd;
    }

    public String getLarge_area_detail_name() {
        return large_area_detail_name;
    }

    public String getLarge_area_ename() {
        return large_area_ename;
    }

    public String getLarge_area_name() {
        return large_area_name;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_url() {
        return notice_url;
    }

    /**
     * An empty code deletes the tag instead of sending "". This way a device without a region no
     * longer matches the tag of a previous region.
     */
    public void pushLargeAreaCdToOneSignal() {

        if (AppUtils.isEmpty(large_area_cd)) {
            OneSignal.deleteTag("large_area_cd");
        } else {
            OneSignal.sendTag("large_area_cd", large_area_cd);
        }
    }

    public void setLarge_area_cd(String large_area_cd) {
        this.large_area_cd = large_area_cd;
    }

    public void setLarge_area_detail_name(String large_area_detail_name) {
        this.large_area_detail_name = large_area_detail_name;
    }

    public void setLarge_area_ename(String large_area_ename) {
        this.large_area_ename = large_area_ename;
    }

    public void setLarge_area_name(String large_area_name) {
        this.large_area_name = large_area_name;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }
}
