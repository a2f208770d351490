/*
 * Reports how registration ended: the issued client token, or an error message.
 */
package com.sellerix.notification.android.interfaces;

public interface RegisterListener {
    public void OnRegisterDone(String ClientToken);

    public void OnRegisterError(String Error);
}
