/*
 * Schedules the single update job that runs SelleRixNotificationJobService, with its timing taken
 * from the stored check interval, and cancels the app's jobs.
 */
package com.sellerix.notification.android.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sellerix.notification.android.services.SelleRixNotificationJobService;

public final class JobUtil {
    private static final String TAG = "JobUtil";
    /**
     * The id is fixed, so each schedule call replaces the pending job rather than adding another.
     */
    private static final int JobId = 465837733;

    public static void ScheduleJob(Context context) {
        try {
            // The latest start is three intervals, with a floor of 10 s: 2000 ms gives 6000, which
            // is raised to 10000, while 5000 ms gives 15000.
            long maxDelay = 3L * StorageUtil.GetCheckInterval(context);
            if (maxDelay <= 10000L) {
                maxDelay = 10000L;
            }

            ComponentName serviceName = new ComponentName(context, SelleRixNotificationJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(JobId, serviceName);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setBackoffCriteria(maxDelay, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
            // The job cannot start sooner than one interval after scheduling, and it is forced to
            // run once maxDelay has passed even if its constraints are unmet.
            builder.setMinimumLatency(StorageUtil.GetCheckInterval(context));
            builder.setOverrideDeadline(maxDelay);
            builder.setRequiresCharging(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresStorageNotLow(false);
                builder.setRequiresBatteryNotLow(false);
            }

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // cancelAll removes every job this app has with the scheduler, not only this id.
            jobScheduler.cancelAll();
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            Log.e(TAG, "ScheduleJob Error : " + e);
        }
    }

    public static void StopAllJobs(Context context) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
        } catch (Exception e) {
            Log.e(TAG, "StopAllJobs Error : " + e);
        }
    }
}
