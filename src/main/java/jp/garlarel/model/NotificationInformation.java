/*
 * Groups notification settings under a name and note; the list starts empty and has no setter, so
 * the getter never returns null.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.List;

public class NotificationInformation {

    private String notification_name = "";
    private String notification_note = "";

    private List<Notification> notifications = new ArrayList<Notification>();

    public String getNotification_name() {
        return notification_name;
    }

    public String getNotification_note() {
        return notification_note;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}
