/*
 * Registration reply holding a status flag and the issued token, which is null when the server
 * sends no token key.
 */
package com.sellerix.notification.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterResponseObject {
    @SerializedName("status")
    @Expose
    private boolean Status;

    @SerializedName("token")
    @Expose
    private String Token;

    public String getToken() {
        return Token;
    }

    public boolean isStatus() {
        return Status;
    }
}
