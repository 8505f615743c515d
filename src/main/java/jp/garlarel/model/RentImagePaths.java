/*
 * Holds one listing image's caption, interior path and sort number, exposed read-only.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class RentImagePaths implements Serializable {

    private String caption;
    private String interior_path;
    private int sort_no;

    public String getCaption() {
        return caption;
    }

    public String getInterior_path() {
        return interior_path;
    }
}
