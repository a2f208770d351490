/*
 * Holds at most one screen-waking wake lock for the app: Acquire first releases any lock it
 * already holds, then takes a new one. Release can be called at any time, including when nothing
 * is held.
 */
package com.sellerix.notification.android.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockerUtil {
    private static PowerManager.WakeLock wakeLock;

    public static void Acquire(Context context) {
        Release();
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, context.getPackageName() + "WakeLockUtil");
        // The 10000 ms timeout makes the lock end by itself even if Release is never called.
        wakeLock.acquire(10000);
    }

    public static void Release() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        // Cleared even when the lock had already timed out, so a later Release does nothing.
        wakeLock = null;
    }
}
