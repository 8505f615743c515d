/*
 * Read-only serializable holder for a company name and a list of money amounts kept as strings.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.util.List;

public class AssuranceCompanies implements Serializable {
    private String name;
    private List<String> amount_money;

    public List<String> getAmountMoney() {
        return amount_money;
    }

    public String getName() {
        return name;
    }
}
