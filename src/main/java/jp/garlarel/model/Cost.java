/*
 * Read-only serializable holder for a cost's name, annotation and amount; the amount is a string,
 * and no constructor or setter here assigns these fields.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class Cost implements Serializable {
    private String name;
    private String annotation;
    private String amount_money;

    public String getAmountMoney() {
        return amount_money;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getName() {
        return name;
    }
}
