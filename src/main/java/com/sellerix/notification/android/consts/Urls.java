/*
 * Relative endpoint paths for client registration and for polling updates.
 */
package com.sellerix.notification.android.consts;

public final class Urls {
    public static final String ClientRegister = "/v1/client/register";
    public static final String ClientUpdate = "/v1/client/update";
}
