/*
 * Receives each notification batch as a JSON string; also marked Serializable.
 */
package com.sellerix.notification.android.interfaces;

import java.io.Serializable;

public interface NotificationListener extends Serializable {
    public void OnNotificationReceived(String NotificationJson);
}
