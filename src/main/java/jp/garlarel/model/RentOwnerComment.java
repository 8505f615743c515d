/*
 * Mutable serializable holder for an owner's comment on a rental: the comment text, its writer and
 * an image path, each read and written through a plain getter and setter.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class RentOwnerComment implements Serializable {
    private String image_path;
    private String writer;
    private String comment;

    public String getComment() {
        return comment;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getWriter() {
        return writer;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }
}
