/*
 * Holds one conversation with an agency branch: its messages, the linked rentals, visit and
 * move-in identifiers, the unread count and a summary of the latest message. Several derived
 * getters read nested objects and substitute an empty string or zero when those objects are
 * absent, so views can bind to them without null checks. getLastMessageCreatedDate parses
 * last_message_created_at with the same yy/MM/dd HH:mm pattern that Message uses for its own
 * timestamp.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.garlarel.data.LargeArea;

public class MessageThread implements Serializable {

    public static final String COME = "come";
    public static final String CONTACT = "contact";
    public static final String PREVIEW = "preview";

    private String id;

    private AgencyBranch agency_branch;
    private Agency agency;
    private String agency_rep_image_url;
    /**
     * Starts as an empty list, so getMessages returns a non-null list until setMessages is given
     * null.
     */
    private ArrayList<Message> messages = new ArrayList();
    private int move_in_id;
    private String move_in_status;
    private String move_in_time;
    private String division;
    private boolean is_previewed;
    /**
     * A raw string that only getLastMessageCreatedDate parses; its plain getter returns it
     * unchanged.
     */
    private String last_message_created_at;
    private String latest_message_text;
    private int self_visit_id;
    private int store_visit_id;
    private int unread_message_count;
    private String visit_hope_day;
    private LargeArea large_area;
    private String thread_title;
    private String thread_sub_title;
    /**
     * Has no initial value; getFirstRentId, getFirstRentName and getRentsCount each treat a null
     * list as having no rentals.
     */
    private ArrayList<Rent> realestates;

    public Agency getAgency() {
        return agency;
    }

    public String getAgencyBranchImage() {
        // Only a missing branch is guarded here, so a branch whose image URL is null yields null,
        // whereas the telephone getter below also checks the number itself.
        return agency_branch == null ? "" : agency_branch.getImage_url();
    }

    public String getAgencyBranchName() {
        return agency_branch == null ? "" : agency_branch.getAgency_branch_name();
    }

    public String getAgencyBranchTellNumber() {
        return (agency_branch == null || agency_branch.getAgency_branch_tel_number() == null) ? "" : agency_branch.getAgency_branch_tel_number();
    }

    public String getAgencyBranchUrl() {
        return agency_branch == null ? "" : agency_branch.getAgency_branch_url();
    }

    public AgencyBranch getAgency_branch() {
        return agency_branch;
    }

    public void setAgency_branch(AgencyBranch agency_branch) {
        this.agency_branch = agency_branch;
    }

    public String getAgency_rep_image_url() {
        return agency_rep_image_url;
    }

    public void setAgency_rep_image_url(String agency_rep_image_url) {
        this.agency_rep_image_url = agency_rep_image_url;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getFirstRentId() {
        // Only the first rental is considered, and an id of "0" is treated the same as having no
        // rental, yielding an empty string.
        if (realestates != null && !realestates.isEmpty() && !realestates.get(0).getId().equals("0")) {
            return realestates.get(0).getId();
        }

        return "";
    }

    public String getFirstRentName() {
        if (realestates != null && !realestates.isEmpty()) {
            // Returns the first rental's title as that rental gives it, which may itself be null;
            // an absent or empty list gives an empty string.
            return realestates.get(0).getTitle_by_gr();
        }

        return "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LargeArea getLarge_area() {
        return large_area;
    }

    public void setLarge_area(LargeArea large_area) {
        this.large_area = large_area;
    }

    public Date getLastMessageCreatedDate() throws ParseException {
        // Throws ParseException for a string that does not match the pattern, including an empty
        // one, so callers must handle it, unlike Message's display getters, which swallow it.
        return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.JAPAN).parse(last_message_created_at);
    }

    public String getLast_message_created_at() {
        return last_message_created_at;
    }

    public void setLast_message_created_at(String last_message_created_at) {
        this.last_message_created_at = last_message_created_at;
    }

    public String getLatest_message_text() {
        return latest_message_text;
    }

    public void setLatest_message_text(String latest_message_text) {
        this.latest_message_text = latest_message_text;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public int getMove_in_id() {
        return move_in_id;
    }

    public void setMove_in_id(int move_in_id) {
        this.move_in_id = move_in_id;
    }

    public String getMove_in_status() {
        return move_in_status;
    }

    public void setMove_in_status(String move_in_status) {
        this.move_in_status = move_in_status;
    }

    public String getMove_in_time() {
        return move_in_time;
    }

    public void setMove_in_time(String move_in_time) {
        this.move_in_time = move_in_time;
    }

    public ArrayList<Rent> getRealestates() {
        return realestates;
    }

    public void setRealestates(ArrayList<Rent> realestates) {
        this.realestates = realestates;
    }

    public int getRentsCount() {
        // A null list counts as zero rentals rather than throwing.
        if (realestates == null) {
            return 0;
        } else {
            return realestates.size();
        }
    }

    public int getSelf_visit_id() {
        return self_visit_id;
    }

    public void setSelf_visit_id(int self_visit_id) {
        this.self_visit_id = self_visit_id;
    }

    public int getStore_visit_id() {
        return store_visit_id;
    }

    public void setStore_visit_id(int store_visit_id) {
        this.store_visit_id = store_visit_id;
    }

    public String getThreadSubTitle() {
        // Title and sub-title have no setters here and are exposed only through these
        // null-to-empty getters.
        return thread_sub_title == null ? "" : thread_sub_title;
    }

    public String getThreadTitle() {
        return thread_title == null ? "" : thread_title;
    }

    public int getUnread_message_count() {
        return unread_message_count;
    }

    public void setUnread_message_count(int unread_message_count) {
        this.unread_message_count = unread_message_count;
    }

    public String getVisit_hope_day() {
        return visit_hope_day;
    }

    public void setVisit_hope_day(String visit_hope_day) {
        this.visit_hope_day = visit_hope_day;
    }

    /**
     * The isIs_ prefix makes bean introspection read this as a boolean property named
     * is_previewed.
     */
    public boolean isIs_previewed() {
        return is_previewed;
    }

    public void setIs_previewed(boolean is_previewed) {
        this.is_previewed = is_previewed;
    }

    public void setAgency(Agency agency) {
        this.agency = agency;
    }

}
