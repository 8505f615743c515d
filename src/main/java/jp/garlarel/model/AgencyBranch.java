/*
 * Serializable data holder for one agency branch: an integer id plus name, display name, URL,
 * image URL and telephone number, all as strings. Every accessor is a plain get or set with no
 * validation or defaults, so each string field stays null until it is set.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class AgencyBranch implements Serializable {

    private int id;
    private String agency_branch_name;
    /**
     * Kept apart from agency_branch_name; nothing here derives one from the other, so callers set
     * both.
     */
    private String agency_branch_display_name;
    private String agency_branch_url;
    private String image_url;
    /**
     * Held as a String, so leading zeros and separators are kept as given.
     */
    private String agency_branch_tel_number;

    public String getAgency_branch_display_name() {
        return agency_branch_display_name;
    }

    public String getAgency_branch_name() {
        return agency_branch_name;
    }

    public String getAgency_branch_tel_number() {
        return agency_branch_tel_number;
    }

    public String getAgency_branch_url() {
        return agency_branch_url;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setAgency_branch_display_name(String agency_branch_display_name) {
        this.agency_branch_display_name = agency_branch_display_name;
    }

    public void setAgency_branch_name(String agency_branch_name) {
        this.agency_branch_name = agency_branch_name;
    }

    public void setAgency_branch_tel_number(String agency_branch_tel_number) {
        this.agency_branch_tel_number = agency_branch_tel_number;
    }

    public void setAgency_branch_url(String agency_branch_url) {
        this.agency_branch_url = agency_branch_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
