/*
 * Groups the agency and company details attached to one listing: branch identity, license, contact
 * number, business hours, holidays and the preview and visit flags. Rent reads these through its
 * own delegating methods and substitutes "", 0 or false when no instance is present. The boolean
 * flags and int codes default to false and 0 until set.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class RentCompanyInfo implements Serializable {

    private int agency_branch_id;
    private String agency_branch_address;
    private String agency_branch_license;
    private int agency_id;
    private int agency_rep_plan_type;
    private String business_hours_short;
    private String cti_tel_number;
    private RentCompany management_company;
    private RentRemarks management_status_building;
    private boolean online_preview_select;
    private boolean preview_enable;
    private RentCompany real_estate_company;
    private String regular_holiday;
    private boolean visit_enable;

    /**
     * Returns the real estate company's name, or "" when that company is null; management_company
     * is not consulted.
     */
    public String getAgencyBranchName() {
        return real_estate_company == null ? "" : real_estate_company.getName();
    }

    public String getAgency_branch_address() {
        return agency_branch_address;
    }

    public int getAgency_branch_id() {
        return agency_branch_id;
    }

    public String getAgency_branch_license() {
        return agency_branch_license;
    }

    public int getAgency_id() {
        return agency_id;
    }

    /**
     * Defaults to 0, the same value Rent returns when company info is missing.
     */
    public int getAgency_rep_plan_type() {
        return agency_rep_plan_type;
    }

    public String getBusiness_hours_short() {
        return business_hours_short;
    }

    public String getCti_tel_number() {
        return cti_tel_number;
    }

    public RentCompany getManagement_company() {
        return management_company;
    }

    /**
     * The accessor pair uses "bldg" in its name, while the field it reads and writes is
     * management_status_building.
     */
    public RentRemarks getManagement_status_bldg() {
        return management_status_building;
    }

    /**
     * Read by Rent.isOnlinePreviewEnable, which gives false when there is no company info.
     */
    public boolean getOnline_preview_select() {
        return online_preview_select;
    }

    public boolean isPreview_enable() {
        return preview_enable;
    }

    public RentCompany getReal_estate_company() {
        return real_estate_company;
    }

    public String getRegular_holiday() {
        return regular_holiday;
    }

    public boolean isVisit_enable() {
        return visit_enable;
    }

    public void setAgency_branch_address(String agency_branch_address) {
        this.agency_branch_address = agency_branch_address;
    }

    public void setAgency_branch_id(int agency_branch_id) {
        this.agency_branch_id = agency_branch_id;
    }

    public void setAgency_branch_license(String agency_branch_license) {
        this.agency_branch_license = agency_branch_license;
    }

    public void setAgency_id(int agency_id) {
        this.agency_id = agency_id;
    }

    public void setAgency_rep_plan_type(int agency_rep_plan_type) {
        this.agency_rep_plan_type = agency_rep_plan_type;
    }

    public void setBusiness_hours_short(String business_hours_short) {
        this.business_hours_short = business_hours_short;
    }

    public void setCti_tel_number(String cti_tel_number) {
        this.cti_tel_number = cti_tel_number;
    }

    public void setManagement_company(RentCompany management_company) {
        this.management_company = management_company;
    }

    public void setManagement_status_bldg(RentRemarks management_status_building) {
        this.management_status_building = management_status_building;
    }

    public void setOnline_preview_select(boolean online_preview_select) {
        this.online_preview_select = online_preview_select;
    }

    public void setPreview_enable(boolean preview_enable) {
        this.preview_enable = preview_enable;
    }

    public void setReal_estate_company(RentCompany real_estate_company) {
        this.real_estate_company = real_estate_company;
    }

    public void setRegular_holiday(String regular_holiday) {
        this.regular_holiday = regular_holiday;
    }

    public void setVisit_enable(boolean visit_enable) {
        this.visit_enable = visit_enable;
    }
}
