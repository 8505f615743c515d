/*
 * Holds one chat message: its body, sequence number, sender, a creation timestamp string, and an
 * optional representative and attached file. getDate parses the timestamp on demand with the
 * pattern yy/MM/dd HH:mm. getDateHeader and getTimeStampText reformat that parse into display
 * text, and return an empty string whenever created does not match. Equality and hashing use only
 * id, message_seq and message_body.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Message implements Serializable {

    /**
     * These are the possible values of sender_type; isFromUser compares only against MEMBER.
     */
    public static final String AGENCY = "agency";
    public static final String MEMBER = "member";
    public static final String GR = "gr";

    private int id;
    /**
     * String fields start as empty strings so unset values read as "" rather than null, though the
     * setters accept null.
     */
    private String sender_name = "";
    private String created = "";
    private String created_for_param = "";
    private String message_body = "";
    private int message_seq;
    private String sender_type = "";

    private AgencyRep agency_rep;
    private MessageFile message_file;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        // Two messages are equal when id, message_seq and body match; sender, timestamps, rep and
        // file are ignored, and hashCode uses the same three fields so the two stay consistent.
        if (id != message.id) return false;
        if (message_seq != message.message_seq) return false;
        return message_body != null ? message_body.equals(message.message_body) : message.message_body == null;

    }

    @Override
    public int hashCode() {
        // Example: id 2, message_seq 3 and a null body give 31*2+3 = 65, then 31*65+0 = 2015.
        int result = id;
        result = 31 * result + message_seq;
        result = 31 * result + (message_body != null ? message_body.hashCode() : 0);
        return result;
    }

    public String getAgencyRepName() {
        // Falls back to an empty string when either the rep or its full name is null.
        return (agency_rep != null && agency_rep.getAgency_rep_fullname() != null) ? agency_rep.getAgency_rep_fullname() : "";
    }

    public String getAgencyRepImagePath() {
        return (agency_rep != null && agency_rep.getImage_url() != null) ? agency_rep.getImage_url() : "";
    }

    public AgencyRep getAgency_rep() {
        return agency_rep;
    }

    public void setAgency_rep(AgencyRep agency_rep) {
        this.agency_rep = agency_rep;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated_for_param() {
        return created_for_param;
    }

    public void setCreated_for_param(String created_for_param) {
        this.created_for_param = created_for_param;
    }

    public Date getDate() throws ParseException {
        // A new formatter is built on each call; an empty or differently shaped created string
        // throws ParseException to the caller.
        return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.JAPAN).parse(created);
    }

    public String getDateHeader() {
        String result = "";

        try {
            // Reparses created and formats the month and day without padding, followed by a
            // Japanese weekday name; a parse failure leaves the result as an empty string.
            result = new SimpleDateFormat("M/d(E)", Locale.JAPAN).format(getDate());
        } catch (ParseException e) {
        }

        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    public MessageFile getMessage_file() {
        return message_file;
    }

    public void setMessage_file(MessageFile message_file) {
        this.message_file = message_file;
    }

    public int getMessage_seq() {
        return message_seq;
    }

    public void setMessage_seq(int message_seq) {
        this.message_seq = message_seq;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public boolean isFromUser() {
        boolean result = false;

        try {
            // A null sender_type makes equals throw, which is caught so the method returns false.
            result = sender_type.equals(MEMBER);
        } catch (NullPointerException e) {
        }

        return result;
    }

    public String getTimeStampText() {
        String result = "";

        try {
            // The hour has no padding, so a created time of 09:05 shows as 9:05.
            result = new SimpleDateFormat("H:mm", Locale.JAPAN).format(getDate());
        } catch (ParseException e) {
        }

        return result;
    }

    public String getSender_type() {
        return sender_type;
    }

    public void setSender_type(String sender_type) {
        this.sender_type = sender_type;
    }
}
