/*
 * Payload of an update response: the notification batch plus the server's clock value, which is
 * boxed so that a missing server_time reads as null.
 */
package com.sellerix.notification.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationData {
    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications = null;

    @SerializedName("server_time")
    @Expose
    private Long serverTime;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public Long getServerTime() {
        return serverTime;
    }
}
