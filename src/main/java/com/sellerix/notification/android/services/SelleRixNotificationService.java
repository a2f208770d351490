/*
 * Keeps a polling loop running for as long as this service exists. onCreate starts a single-thread
 * scheduler that runs DoLongPolling every check interval. Each tick asks ApiRequestUtil for
 * updates, then shows any notifications and passes them to the Unity bridge. A per-instance flag
 * stops ticks from overlapping a request that is still waiting for its reply. onDestroy stops the
 * scheduler and broadcasts to SelleRixNotificationReceiver, which hands polling over to the job
 * scheduler.
 */
package com.sellerix.notification.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sellerix.notification.android.core.UnitySelleRixNotification;
import com.sellerix.notification.android.interfaces.ClientUpdateListener;
import com.sellerix.notification.android.models.NotificationResponse;
import com.sellerix.notification.android.receivers.SelleRixNotificationReceiver;
import com.sellerix.notification.android.utils.ApiRequestUtil;
import com.sellerix.notification.android.utils.NotificationUtil;
import com.sellerix.notification.android.utils.StorageUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SelleRixNotificationService extends Service {
    private static final String TAG = "DNNService";
    /**
     * This value is returned from onUnbind. When it is true, the system calls onRebind rather than
     * onBind when clients bind again.
     */
    public static boolean AllowRebind = true;
    private ScheduledExecutorService scheduler;
    private String clientToken;
    private boolean isRequestRunning;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        StartLongPoling();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate, which restarts polling.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        return new LocalBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");

        return AllowRebind;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        StopLongPoling();

        sendBroadcast(new Intent(this, SelleRixNotificationReceiver.class));

        super.onDestroy();
    }

    private void StartLongPoling() {
        try {
            clientToken = StorageUtil.GetClientToken(this);
            final int interval = StorageUtil.GetCheckInterval(this);
            final String baseAddress = StorageUtil.GetBaseAddress(this);

            // If there is no stored token, no address or no positive interval, nothing is
            // scheduled and the service stays idle.
            if (interval <= 0 || clientToken == null || baseAddress == null) {
                return;
            }

            // Any earlier scheduler is shut down first, so a second call does not leave two loops
            // polling.
            StopLongPoling();

            ApiRequestUtil.SetBaseAddress(baseAddress, interval);

            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first tick runs at once. The delay counts from the end of each tick, but a tick
            // ends as soon as the request is queued, so ticks come about once per interval whether
            // or not a reply has arrived.
            scheduler.scheduleWithFixedDelay(DoLongPolling, 0, interval, TimeUnit.MILLISECONDS);

            Log.d(TAG, "Start LongPoling Done!");
        } catch (Exception e) {
            Log.e(TAG, "Start LongPoling Error: " + e);
        }
    }

    private void StopLongPoling() {
        try {
            // The flag is cleared so that a later StartLongPoling is not blocked by a request from
            // the old loop. A late callback from that request may still arrive and clear it again.
            isRequestRunning = false;

            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
                scheduler = null;
            }


            Log.d(TAG, "StopLongPoling Done!");
        } catch (Exception e) {
            Log.e(TAG, "StopLongPoling Error : " + e);
        }
    }

    private final Runnable DoLongPolling = () -> {
        try {
            // A tick that lands while a reply is pending is skipped. A tick sent no more than one
            // interval after the last request gets OnError "Request Throttled" from
            // ApiRequestUtil, and that callback clears the flag for the next tick.
            if (isRequestRunning) {
                return;
            }

            isRequestRunning = true;

            ApiRequestUtil.GetUpdates(this, clientToken, new ClientUpdateListener() {
                @Override
                public void OnUpdate(NotificationResponse response) {
                    try {
                        UnitySelleRixNotification.SetServerTime(response.getData().getServerTime());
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
                        isRequestRunning = false;
                    }
                }

                @Override
                public void OnError(String error) {
                    isRequestRunning = false;
                    Log.e(TAG, "GetUpdates Error : " + error);
                }
            });
        } catch (Exception e) {
            isRequestRunning = false;
            Log.e(TAG, "DoLongPolling Error: " + e);
        }
    };


    public class LocalBinder extends Binder {
        /**
         * Gives a client bound in the same process direct access to this service instance.
         */
        public SelleRixNotificationService get() {
            return SelleRixNotificationService.this;
        }
    }
}
