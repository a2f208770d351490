/*
 * Top-level body of an update poll, with a status flag and the data payload; both are null when
 * their keys are missing.
 */
package com.sellerix.notification.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationResponse {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private NotificationData data;

    public NotificationData getData() {
        return data;
    }

    public Boolean getStatus() {
        return status;
    }
}
