/*
 * Connection callback handed to bindService when the notification service is bound; both callbacks
 * only log under the bridge's log tag, and the returned binder is never used.
 */
package com.sellerix.notification.android.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class NotificationServiceConnection implements ServiceConnection {
    final UnitySelleRixNotification owner;

    NotificationServiceConnection(UnitySelleRixNotification owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d(UnitySelleRixNotification.TAG, "SelleRixNotification Service Connected!");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(UnitySelleRixNotification.TAG, "SelleRixNotification Service Disconnected!");
    }
}
