/*
 * Read-only holder for a representative's string id, full name and image URL; no constructor or
 * setter here assigns them.
 */
package jp.garlarel.model;

public class AgencyRep {
    private String id;
    private String agency_rep_fullname;
    private String image_url;

    public String getAgency_rep_fullname() {
        return agency_rep_fullname;
    }

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }
}
