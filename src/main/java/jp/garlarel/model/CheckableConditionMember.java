/*
 * Serializable checkbox entry made of a Japanese label and a Boolean checked flag that starts
 * false.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class CheckableConditionMember implements Serializable {
    private Boolean val;
    private String name_ja;

    public CheckableConditionMember(String name_ja) {
        this.name_ja = name_ja;
        this.val = false;
    }

    public String getName_ja() {
        // The getter and setter both rewrite the same two phrases, so a label given to the
        // constructor is rewritten on first read, and the rewritten text is stored back. A null
        // label throws here.
        name_ja = name_ja.replace("２口以上ガスコンロ", "２口以上コンロ");
        name_ja = name_ja.replace("それ以上", "4K以上");

        return name_ja;
    }

    public Boolean getVal() {
        return val;
    }

    public void setName_ja(String name_ja) {
        name_ja = name_ja.replace("２口以上ガスコンロ", "２口以上コンロ");
        name_ja = name_ja.replace("それ以上", "4K以上");

        this.name_ja = name_ja;
    }

    public void setVal(Boolean val) {
        this.val = val;
    }
}
