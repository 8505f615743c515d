/*
 * Serializable title-and-detail pair for a rental remark; both fields start as empty strings, so
 * getters return "" rather than null unless a setter stores null.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class RentRemarks implements Serializable {

    private String title = "";
    private String detail_text = "";

    public String getDetail_text() {
        return detail_text;
    }

    public String getTitle() {
        return title;
    }

    public void setDetail_text(String detail_text) {
        this.detail_text = detail_text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
