/*
 * Gson model of an error body from the server, holding a status flag and a message that are read
 * through the getters.
 */
package com.sellerix.notification.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorObject {
    @SerializedName("status")
    @Expose
    private boolean Status;

    @SerializedName("message")
    @Expose
    private String Message;

    public String getMessage() {
        return Message;
    }

    public boolean isStatus() {
        return Status;
    }
}
