/*
 * Body posted on registration, carrying the client id, the device id and an expiry integer under
 * their JSON keys; the caller fills it through the setters.
 */
package com.sellerix.notification.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterRequestObject {
    @SerializedName("client_id")
    @Expose
    private String ClientId;

    @SerializedName("device_id")
    @Expose
    private String DeviceId;

    /**
     * A primitive int, so it is serialized as 0 when never set.
     */
    @SerializedName("expired_at")
    @Expose
    private int ExpiredAt;

    public void setClientId(String clientId) {
        ClientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setExpiredAt(int expiredAt) {
        ExpiredAt = expiredAt;
    }

    public String getClientId() {
        return ClientId;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public int getExpiredAt() {
        return ExpiredAt;
    }
}
