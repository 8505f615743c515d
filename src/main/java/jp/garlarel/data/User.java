/*
 * Holds the signed-in user's ID, name, mail address and image path as strings. Each field starts
 * as "", so the getters return non-null values until a setter stores null.
 */
package jp.garlarel.data;

/**
 * ユーザー情報
 */
public class User {
    private String customer_image_path;
    private String user_id;
    private String user_mail_address;
    private String user_name;

    public User() {
        user_id = "";
        user_name = "";
        user_mail_address = "";
        customer_image_path = "";
    }

    public String getCustomer_image_path() {
        return customer_image_path;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_mail_address() {
        return user_mail_address;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setCustomer_image_path(String value) {
        customer_image_path = value;
    }

    public void setUser_id(String value) {
        user_id = value;
    }

    public void setUser_mail_address(String value) {
        user_mail_address = value;
    }

    public void setUser_name(String value) {
        user_name = value;
    }
}
