/*
 * Callback for one update poll, receiving either the parsed response or an error message.
 */
package com.sellerix.notification.android.interfaces;

import com.sellerix.notification.android.models.NotificationResponse;

public interface ClientUpdateListener {
    public void OnUpdate(NotificationResponse Response);

    public void OnError(String Error);
}
