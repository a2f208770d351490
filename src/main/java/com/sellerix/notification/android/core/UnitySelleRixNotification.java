/*
 * Bridges a Unity activity to the notification backend. It registers the device, saves the
 * returned token and settings, then starts and binds the polling service and schedules a
 * background job. Notifications arriving through OnNotificationData go straight to the Unity
 * listener as JSON while one is set, and otherwise are stored so the next init can deliver them.
 * The listener, server time and Gson are static, so static callers can reach them without the
 * instance. Stop only clears state, while Dispose also stops the jobs and the service.
 */
package com.sellerix.notification.android.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.util.Log;

import com.sellerix.notification.android.interfaces.NotificationListener;
import com.sellerix.notification.android.interfaces.RegisterListener;
import com.sellerix.notification.android.models.Notification;
import com.sellerix.notification.android.services.SelleRixNotificationService;
import com.sellerix.notification.android.utils.ApiRequestUtil;
import com.sellerix.notification.android.utils.JobUtil;
import com.sellerix.notification.android.utils.PermissionUtil;
import com.sellerix.notification.android.utils.StorageUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * Static bridge for Unity, holding a single shared instance. SetUnityContext must run before
 * InitSelleRixNotification, because init reads the activity and the Gson instance.
 */
public final class UnitySelleRixNotification {
    public final static String TAG = "DNN";
    private static final String Version = "v1.3.1";
    /**
     * Each constructor call sets this, so building an instance directly replaces the one
     * GetInstance returns.
     */
    private static UnitySelleRixNotification Instance = null;
    /**
     * Created lazily by SetUnityContext and nulled by Dispose; OnNotificationData and
     * SendPendingNotifications serialize with it.
     */
    public static Gson Gson = null;
    private Activity UnityActivity = null;
    private String BaseAddress = null;
    private String ProductClientToken = null;
    private String ClientId = null;
    private String DeviceId = null;
    /**
     * -1 marks no interval configured, and Stop and Dispose reset to it.
     */
    private int CheckInterval = -1;
    private Intent SelleRixNotificationIntent = null;
    /**
     * Static, so whether it is set decides if incoming notifications are delivered or stored, and
     * it is also the flag IsAppRunning reports.
     */
    private static NotificationListener NotificationListener = null;
    private ServiceConnection SelleRixNotificationConnection = null;
    /**
     * Last value recorded through SetServerTime; -1 means none since start or since the last Stop
     * or Dispose.
     */
    private static long LastServerTime = -1;

    public UnitySelleRixNotification() {
        Instance = this;
    }

    /**
     * Creates the shared instance on first call; later calls return the same object until a
     * constructor runs again.
     */
    public static UnitySelleRixNotification GetInstance() {
        if (Instance == null)
            Instance = new UnitySelleRixNotification();

        return Instance;
    }

    public void SetUnityContext(Activity Context) {
        if (Gson == null) {
            Gson = new Gson();
        }

        UnityActivity = Context;
    }

    /**
     * Stores the settings, delivers any stored notifications, requests notification permission on
     * API 33 and later, then registers with the server; the service is bound only after
     * registration succeeds.
     */
    public void InitSelleRixNotification(String Base_Address, String ClientToken, String CACode, String DeviceId, int CheckInterval, int TTL, RegisterListener Listener, NotificationListener NListener) {
        BaseAddress = Base_Address;
        ProductClientToken = ClientToken;
        ClientId = CACode;
        this.DeviceId = DeviceId;
        this.CheckInterval = CheckInterval;

        // Set before SendPendingNotifications, which delivers through this listener.
        NotificationListener = NListener;

        // Stored notifications are deleted only after they reach the listener; if delivery throws
        // they stay for a later init.
        if (SendPendingNotifications()) {
            StorageUtil.DeletePendingNotifications(UnityActivity);
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!PermissionUtil.HavePermission(UnityActivity, "android.permission.POST_NOTIFICATIONS")) {
                Log.w(UnitySelleRixNotification.TAG, "Current Device Don't Have POST_NOTIFICATIONS Permission, Trying To Get That...");
                PermissionUtil.RequestPermission(UnityActivity, "android.permission.POST_NOTIFICATIONS");
            }
        }

        ApiRequestUtil.SetBaseAddress(BaseAddress, this.CheckInterval);

        // Wraps the caller's listener so that both outcomes are passed on through the UI thread.
        ApiRequestUtil.RegisterClient(UnityActivity, ProductClientToken, CACode, DeviceId, TTL, new RegisterListener() {
            @Override
            public void OnRegisterDone(String Token) {
                try {
                    // Settings and token are saved before the service is bound and the job
                    // scheduled, and the caller hears of success last.
                    UnityActivity.runOnUiThread(() -> {
                        StorageUtil.SetBaseAddress(UnityActivity, BaseAddress);
                        StorageUtil.SetCheckInterval(UnityActivity, UnitySelleRixNotification.this.CheckInterval);
                        StorageUtil.SetClientToken(UnityActivity, Token);
                        BindNotificationService();
                        Listener.OnRegisterDone(Token);
                    });
                } catch (Exception e) {
                    Listener.OnRegisterError("OnRegisterError : " + e);
                    Log.e(UnitySelleRixNotification.TAG, "OnRegisterError : " + e);
                }
            }

            @Override
            public void OnRegisterError(String Error) {
                try {
                    UnityActivity.runOnUiThread(() -> Listener.OnRegisterError(Error));
                } catch (Exception e) {
                    Log.e(UnitySelleRixNotification.TAG, "OnRegisterError Error : " + e);
                }
            }
        });
    }

    /**
     * Clearing the listener makes later notifications get stored rather than delivered, but the
     * service stays bound and the job scheduled.
     */
    public void Stop() {
        NotificationListener = null;
        LastServerTime = -1;
        BaseAddress = null;
        ProductClientToken = null;
        ClientId = null;
        DeviceId = null;
        CheckInterval = -1;
    }

    /**
     * Stops all jobs and the polling service but keeps the listener. Gson becomes null, so
     * OnNotificationData only logs an error until SetUnityContext runs again.
     */
    public void Dispose() {
        JobUtil.StopAllJobs(UnityActivity);
        UnBindNotificationService();
        LastServerTime = -1;
        Gson = null;
        BaseAddress = null;
        ProductClientToken = null;
        ClientId = null;
        DeviceId = null;
        CheckInterval = -1;
    }

    /**
     * Static so it can be recorded without the instance; in this class only GetServerTime reads
     * it.
     */
    public static void SetServerTime(long ServerTime) {
        LastServerTime = ServerTime;
    }

    public static long GetServerTime() {
        return LastServerTime;
    }

    public static String GetVersion() {
        return Version;
    }

    /**
     * Delivers a batch as one JSON array string to the listener, or persists it for
     * SendPendingNotifications when no listener is set. Errors, such as a null Gson after Dispose,
     * are logged and the batch is dropped.
     */
    public static void OnNotificationData(Context context, List<Notification> Notifications) {
        try {
            // Read once, so a Stop on another thread can't clear it between the check and the call.
            final NotificationListener listener = NotificationListener;
            if (listener != null) {
                listener.OnNotificationReceived(Gson.toJson(Notifications));
            } else {
                StorageUtil.AddNewNotifications(context, Notifications);
            }
        } catch (Exception e) {
            Log.e(TAG, "OnNotificationData Error : " + e);
        }
    }

    /**
     * True while a non-null listener is set, from an init that passes one until Stop; Dispose does
     * not clear it.
     */
    public static boolean IsAppRunning() {
        return NotificationListener != null;
    }

    /**
     * Marks the notification that launched the activity as opened, then sends all stored
     * notifications to the listener. Returns false on any exception, such as a null listener, so
     * the caller keeps the stored ones.
     */
    private boolean SendPendingNotifications() {
        try {
            if (UnityActivity.getIntent().hasExtra("NID")) {
                String ExtraNotificationId = UnityActivity.getIntent().getStringExtra("NID");

                StorageUtil.SetNotificationOpened(UnityActivity, ExtraNotificationId, true);
                // Removing the extra keeps a later init on the same intent from marking it opened
                // again.
                UnityActivity.getIntent().removeExtra("NID");
            }

            NotificationListener.OnNotificationReceived(Gson.toJson(StorageUtil.GetPendingNotifications(UnityActivity)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "SendPendingNotifications Error : " + e);
            return false;
        }
    }

    /**
     * Stops and unbinds using the intent and connection from the last bind; an exception, such as
     * unbinding a connection that is not bound, is only logged.
     */
    private void UnBindNotificationService() {
        try {
            if (SelleRixNotificationIntent != null)
                UnityActivity.stopService(SelleRixNotificationIntent);

            if (SelleRixNotificationConnection != null)
                UnityActivity.unbindService(SelleRixNotificationConnection);
        } catch (Exception e) {
            Log.e(TAG, "UnBindNotificationService Error : " + e);
        }
    }

    private void BindNotificationService() {
        try {
            // Because the service is both started and bound, it keeps running until it is stopped
            // and unbound, which is why Dispose does both.
            SelleRixNotificationIntent = new Intent(UnityActivity, SelleRixNotificationService.class);
            SelleRixNotificationConnection = new NotificationServiceConnection(this);
            UnityActivity.startService(SelleRixNotificationIntent);
            UnityActivity.bindService(SelleRixNotificationIntent, SelleRixNotificationConnection, Context.BIND_AUTO_CREATE);
            // Scheduled alongside the service; Dispose cancels it through StopAllJobs.
            JobUtil.ScheduleJob(UnityActivity);
        } catch (Exception e) {
            Log.e(TAG, "BindNotificationService Error : " + e);
        }
    }

    /**
     * Scans the running services for one whose class name matches the notification service.
     */
    private boolean IsSelleRixNotificationServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SelleRixNotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
}
