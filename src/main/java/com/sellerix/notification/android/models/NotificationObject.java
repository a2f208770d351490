/*
 * Gson model of a notification's displayed content: title, body, and icon and sound kept as the
 * server's strings. It has only getters, so its values come solely from deserialization.
 */
package com.sellerix.notification.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationObject {
    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("body")
    @Expose
    private String body;

    @SerializedName("icon")
    @Expose
    private String Icon;

    @SerializedName("sound")
    @Expose
    private String Sound;

    public String getSound() {
        return Sound;
    }

    public String getIcon() {
        return Icon;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
