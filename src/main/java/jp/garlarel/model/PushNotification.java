/*
 * Ties a member and device to a list of notification settings; only the list, which starts empty,
 * is exposed.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.List;

public class PushNotification {
    private int id;
    private String member_id = "";
    private String device_id = "";
    private List<Notification> notifications = new ArrayList<Notification>();

    public List<Notification> getNotifications() {
        return notifications;
    }
}
