/*
 * Represents one notification setting: a type, its display name, a key, and whether it is selected
 * and editable.
 */
package jp.garlarel.model;

public class Notification {
    private String notification_select;
    private boolean editable_select;
    private String notification_type = "";
    private String notification_type_name = "";
    private String notification_key = "";

    public boolean getEditable_select() {
        return editable_select;
    }

    public String getNotification_key() {
        return notification_key;
    }

    /**
     * Only the exact strings "true" or "1" count as selected; null, "false", "0" or anything else
     * gives false.
     */
    public boolean getNotification_select() {
        return "true".equals(notification_select) || "1".equals(notification_select);
    }

    public void setNotification_select(String notification_select) {
        this.notification_select = notification_select;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public String getNotification_type_name() {
        return notification_type_name;
    }
}
