/*
 * A saved search condition: title and text pairs for the search type, the space and the other
 * conditions, plus the search parameter string. getAddSendData packs seven of these fields into a
 * map whose keys are the field names. large_area_cd and search_key are not part of that map.
 */
package jp.garlarel.model;

import java.util.HashMap;

/**
 * 保存条件
 */
public class SearchSaved {

    private String large_area_cd;
    private String search_condition_text;
    /**
     * Default titles are preset here, while search_type_title has none and stays null until it is
     * set.
     */
    private String search_condition_title = "条件";
    private int search_key;
    private String search_parameter;
    private String search_space_text;
    private String search_space_title = "家賃/広さ/間取り";
    private String search_type_text;
    private String search_type_title;

    /**
     * Any field that was never set is stored as a null value, which HashMap accepts, so the
     * receiver must cope with missing text.
     */
    public HashMap<String, String> getAddSendData() {
        HashMap<String, String> data = new HashMap<>();
        data.put("search_type_title", getSearch_type_title());
        data.put("search_type_text", getSearch_type_text());
        data.put("search_space_title", getSearch_space_title());
        data.put("search_space_text", getSearch_space_text());
        data.put("search_condition_title", getSearch_condition_title());
        data.put("search_condition_text", getSearch_condition_text());
        data.put("search_parameter", getSearch_parameter());
        return data;
    }

    public String getLarge_area_cd() {
        return large_area_cd;
    }

    public String getSearch_condition_text() {
        return search_condition_text;
    }

    public String getSearch_condition_title() {
        return search_condition_title;
    }

    /**
     * search_key is not sent by getAddSendData, but it is kept for other uses of the saved entry.
     */
    public int getSearch_key() {
        return search_key;
    }

    public String getSearch_parameter() {
        return search_parameter;
    }

    public String getSearch_space_text() {
        return search_space_text;
    }

    public String getSearch_space_title() {
        return search_space_title;
    }

    public String getSearch_type_text() {
        return search_type_text;
    }

    public String getSearch_type_title() {
        return search_type_title;
    }

    public void setSearch_condition_text(String search_condition_text) {
        this.search_condition_text = search_condition_text;
    }

    public void setSearch_condition_title(String search_condition_title) {
        this.search_condition_title = search_condition_title;
    }

    public void setSearch_key(int search_key) {
        this.search_key = search_key;
    }

    public void setSearch_parameter(String search_parameter) {
        this.search_parameter = search_parameter;
    }

    public void setSearch_space_text(String search_space_text) {
        this.search_space_text = search_space_text;
    }

    public void setSearch_space_title(String search_space_title) {
        this.search_space_title = search_space_title;
    }

    public void setSearch_type_text(String search_type_text) {
        this.search_type_text = search_type_text;
    }

    public void setSearch_type_title(String search_type_title) {
        this.search_type_title = search_type_title;
    }

}
