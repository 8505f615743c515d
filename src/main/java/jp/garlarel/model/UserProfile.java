/*
 * Plain mutable holder for a customer's profile: thirteen String fields, each with a getter and a
 * setter that read or overwrite it directly. No setter validates, converts or copies its input, so
 * values such as the birthday, telephone number or area code keep whatever text the caller passed,
 * and any field never set reads back as null. Fields and accessors use snake_case names, and
 * callers must use these exact spellings.
 */
package jp.garlarel.model;

public class UserProfile {
    /**
     * Kept as text; no date parsing or format check is done here.
     */
    private String birthday;
    private String customer_gender;
    private String customer_image_path;
    private String customer_mail_address;
    private String customer_name;
    private String customer_tel_number;
    /**
     * Despite the is_ prefix this is a String, not a boolean, so callers compare its text rather
     * than test it as a flag.
     */
    private String is_mail_magazine;
    private String large_area_cd;
    private String move_in_condition;
    /**
     * Stored as text rather than a number, so it is never parsed or range-checked here.
     */
    private String moving_persons;
    private String moving_reason;
    private String moving_season;
    private String work_station_name;

    public String getBirthday() {
        return birthday;
    }

    public String getCustomer_gender() {
        return customer_gender;
    }

    public String getCustomer_image_path() {
        return customer_image_path;
    }

    public String getCustomer_mail_address() {
        return customer_mail_address;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_tel_number() {
        return customer_tel_number;
    }

    public String getIs_mail_magazine() {
        return is_mail_magazine;
    }

    public String getLarge_area_cd() {
        return large_area_cd;
    }

    public String getMove_in_condition() {
        return move_in_condition;
    }

    public String getMoving_persons() {
        return moving_persons;
    }

    public String getMoving_reason() {
        return moving_reason;
    }

    public String getMoving_season() {
        return moving_season;
    }

    public String getWork_station_name() {
        return work_station_name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCustomer_gender(String customer_gender) {
        this.customer_gender = customer_gender;
    }

    public void setCustomer_image_path(String customer_image_path) {
        this.customer_image_path = customer_image_path;
    }

    public void setCustomer_mail_address(String customer_mail_address) {
        this.customer_mail_address = customer_mail_address;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public void setCustomer_tel_number(String customer_tel_number) {
        this.customer_tel_number = customer_tel_number;
    }

    public void setIs_mail_magazine(String is_mail_magazine) {
        this.is_mail_magazine = is_mail_magazine;
    }

    public void setLarge_area_cd(String large_area_cd) {
        this.large_area_cd = large_area_cd;
    }

    public void setMove_in_condition(String move_in_condition) {
        this.move_in_condition = move_in_condition;
    }

    public void setMoving_persons(String moving_persons) {
        this.moving_persons = moving_persons;
    }

    public void setMoving_reason(String moving_reason) {
        this.moving_reason = moving_reason;
    }

    public void setMoving_season(String moving_season) {
        this.moving_season = moving_season;
    }

    public void setWork_station_name(String work_station_name) {
        this.work_station_name = work_station_name;
    }
}
