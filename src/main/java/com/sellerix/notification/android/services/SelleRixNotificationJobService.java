/*
 * Runs one update poll each time the job scheduler starts this service. It loads the stored token,
 * address and interval, then sends GetUpdates. On a reply it records the server time, shows any
 * notifications and passes them to the Unity bridge. A static flag blocks a second poll while one
 * is still waiting for its callback. Each run queues the next job through JobUtil, so the job
 * keeps rescheduling itself.
 */
package com.sellerix.notification.android.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import androidx.work.Configuration;

import com.sellerix.notification.android.core.UnitySelleRixNotification;
import com.sellerix.notification.android.interfaces.ClientUpdateListener;
import com.sellerix.notification.android.models.NotificationResponse;
import com.sellerix.notification.android.utils.ApiRequestUtil;
import com.sellerix.notification.android.utils.JobUtil;
import com.sellerix.notification.android.utils.NotificationUtil;
import com.sellerix.notification.android.utils.StorageUtil;

public class SelleRixNotificationJobService extends JobService {
    private static final String TAG = "DNNJobService";
    /**
     * The flag is static, so every instance of this service shares it. It is set before the
     * request and cleared in each callback path or when an exception is thrown.
     */
    private static boolean IsRequestRunning;

    public SelleRixNotificationJobService() {
        Configuration config = new Configuration.Builder()
                .setJobSchedulerJobIdRange(0, 1000)
                .build();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            if (IsRequestRunning) {
                return false;
            }

            IsRequestRunning = true;

            final String clientToken = StorageUtil.GetClientToken(this);

            // SetBaseAddress builds the HTTP client only on its first call in the process. After
            // that, the stored address and interval given here have no further effect on the
            // client.
            ApiRequestUtil.SetBaseAddress(StorageUtil.GetBaseAddress(this), StorageUtil.GetCheckInterval(this));

            ApiRequestUtil.GetUpdates(this, clientToken, new ClientUpdateListener() {
                @Override
                public void OnUpdate(NotificationResponse response) {
                    try {
                        UnitySelleRixNotification.SetServerTime(response.getData().getServerTime());

                        // An empty list is only logged: no system notification is posted and no
                        // Unity callback is made.
                        int notificationSize = response.getData().getNotifications().size();

                        if (notificationSize > 0) {
                            NotificationUtil.Notify(getApplicationContext(), response.getData().getNotifications());
                            UnitySelleRixNotification.OnNotificationData(getApplicationContext(), response.getData().getNotifications());

                            Log.d(TAG, notificationSize + " Notifications Received!");
                        } else {
                            Log.d(TAG, "Have No Notifications!");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "OnUpdate Error : " + e);
                    } finally {
                        IsRequestRunning = false;
                    }
                }

                @Override
                public void OnError(String error) {
                    IsRequestRunning = false;
                    Log.e(TAG, "GetUpdates Error : " + error);
                }
            });
        } catch (Exception e) {
            IsRequestRunning = false;
            Log.e(TAG, "onStartJob Error : " + e);
            return false;
        } finally {
            // Runs on every path, including the early return above. The next job is scheduled as
            // soon as GetUpdates is queued; the flag stays set until its callback arrives.
            JobUtil.ScheduleJob(getApplicationContext());
        }

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
