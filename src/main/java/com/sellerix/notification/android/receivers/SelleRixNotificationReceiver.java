/*
 * Handles an incoming broadcast, such as the one the polling service sends from onDestroy, by
 * scheduling the update job so that polling goes on through the job scheduler.
 */
package com.sellerix.notification.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sellerix.notification.android.utils.JobUtil;

public class SelleRixNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "DNNReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, "DNNService Stopped, So Restarting It...");
            JobUtil.ScheduleJob(context);
        } catch (Exception e) {
            // Failures are only logged, so onReceive does not throw back to the system.
            Log.e(TAG, "DNNReceiver Error : " + e);
        }
    }
}
