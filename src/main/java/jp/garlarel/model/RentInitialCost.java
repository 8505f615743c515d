/*
 * Holds the initial-cost breakdown of a rental: cost rows, footer notes, assurance companies,
 * free-text notes and a total, read through getters.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.util.List;

public class RentInitialCost implements Serializable {
    private AssuranceCompanies assurance_companies;
    private List<Note> footer_notes;
    private List<Cost> costs;
    private String notes;
    private String total_cost;

    public AssuranceCompanies getAssuranceCompanies() {
        return assurance_companies;
    }

    public List<Cost> getCosts() {
        return costs;
    }

    public List<Note> getFooterNotes() {
        return footer_notes;
    }

    public String getNotes() {
        return notes;
    }

    public String getTotalCost() {
        // Strips every 約 and 円, so 約12万円 becomes 12万; throws NullPointerException when total_cost
        // is unset.
        return total_cost.replace("約", "").replace("円", "");
    }
}
