/*
 * Serializable name and URL pair for a message file, with getters only.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class MessageFile implements Serializable {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
