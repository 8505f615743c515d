/*
 * Serializable record of a rent company's name, URL and title, read through getters only.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class RentCompany implements Serializable {
    private String name;
    private String url;
    private String title;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
