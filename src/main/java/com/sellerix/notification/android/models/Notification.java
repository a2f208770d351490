/*
 * Gson model of one notification as the server sends it, with its target client and device,
 * display content, priority, lifetime, free-form properties and timestamps. Two fields are local
 * state: the opened flag, which is written under its own key when the model is serialized, and
 * InGame, which starts true and can be changed. getCreateAtTime turns the created_at string into
 * epoch milliseconds and falls back to the current time.
 */
package com.sellerix.notification.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class Notification {
    @SerializedName("_id")
    @Expose
    private String id = null;

    @SerializedName("client_id")
    @Expose
    private String clientId = null;

    @SerializedName("device_id")
    @Expose
    private String deviceId = null;

    /**
     * A missing in_game key leaves this true, because Gson builds the object with the default
     * constructor and keeps the initializer.
     */
    @SerializedName("in_game")
    @Expose
    private boolean InGame = true;

    @SerializedName("notification_obj")
    @Expose
    private NotificationObject notificationObject = null;

    @SerializedName("priority")
    @Expose
    private String priority = null;

    /**
     * Boxed, so a missing ttl stays null rather than becoming 0.
     */
    @SerializedName("ttl")
    @Expose
    private Integer ttl = null;

    /**
     * Holds arbitrary JSON values; Gson maps nested objects to maps, arrays to lists and numbers
     * to Double.
     */
    @SerializedName("properties")
    @Expose
    private Map<String, Object> properties = null;

    /**
     * Kept as raw strings; only createdAt is parsed, by getCreateAtTime.
     */
    @SerializedName("expired_at")
    @Expose
    private String expiredAt = null;

    @SerializedName("created_at")
    @Expose
    private String createdAt = null;

    /**
     * Local state set from this side.
     */
    @SerializedName("opened")
    @Expose
    private boolean NotificationOpened = false;

    public String getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean InGame() {
        return InGame;
    }

    public void setInGame(boolean InGame) {
        this.InGame = InGame;
    }

    public NotificationObject getNotificationObj() {
        return notificationObject;
    }

    public String getPriority() {
        return priority;
    }

    public Integer getTtl() {
        return ttl;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isNotificationOpened() {
        return NotificationOpened;
    }

    public void setNotificationOpened(boolean NotificationOpened) {
        this.NotificationOpened = NotificationOpened;
    }

    /**
     * Parses createdAt with the last pattern assigned below, which expects a literal Z after the
     * fraction. On any parse failure, including a null createdAt, it returns the current time, so
     * a bad timestamp reads as now.
     */
    public long getCreateAtTime() {
        SimpleDateFormat simpleDateFormat = null;

        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        } catch (Exception ignored) {
        }

        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        } catch (Exception ignored) {
        }

        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } catch (Exception ignored) {
        }

        try {
            if (simpleDateFormat == null)
                return System.currentTimeMillis();

            // The Z is matched only as a literal, so without this the value would be read in the
            // device's time zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = simpleDateFormat.parse(createdAt);

            return Objects.requireNonNull(date).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
