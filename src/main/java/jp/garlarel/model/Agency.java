/*
 * Serializable data holder for an agency's integer id and name, set and read through plain
 * accessors with no checks.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class Agency implements Serializable {
    private int id;
    private String agency_name;

    public String getAgency_name() {
        return agency_name;
    }

    public int getId() {
        return id;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
