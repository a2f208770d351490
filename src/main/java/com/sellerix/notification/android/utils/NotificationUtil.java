/*
 * Posts system notifications for a batch of server notifications, but only while the app is not
 * running. It first resolves the app's label and icon and creates a high-importance channel on
 * Android O and later. It then builds one notification per item, with a priority, a tap intent
 * that opens the app's launcher activity and an optional downloaded large icon. Each item is
 * posted under the channel tag with an id derived from its server id, and a WakeLockerUtil.Acquire
 * call follows.
 */
package com.sellerix.notification.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.sellerix.notification.android.R;
import com.sellerix.notification.android.core.UnitySelleRixNotification;
import com.sellerix.notification.android.interfaces.ImageDownloadListener;
import com.sellerix.notification.android.models.Notification;

import java.util.List;

public final class NotificationUtil {
    public static final String TAG = "NotificationUtil";

    public static void Notify(final Context context, final List<Notification> notifications) {
        try {
            if (UnitySelleRixNotification.IsAppRunning()) {
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The library's name and drawable are fallbacks for when the app's own label or icon
            // cannot be read.
            String appName = "SelleRix Notification";
            int appIcon = R.drawable.ic_notification;

            try {
                appIcon = context.getApplicationInfo().icon;
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                String currentAppName = applicationInfo.loadLabel(context.getPackageManager()).toString();

                // A label whose text is the string "null" keeps the fallback name.
                if (!currentAppName.equals("null")){
                    appName = currentAppName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Notify Error1 : " + e);
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "DNNChannel";
                    NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(appName + " Notification Channel");
                    channel.enableLights(true);
                    channel.setShowBadge(true);
                    channel.enableVibration(true);
                    // Creating a channel whose id already exists does not override settings the
                    // user has changed for it, so this call runs on every batch.
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Exception e) {
                Log.e(TAG, "Notify Error2 : " + e);
            }

            for (final Notification notification : notifications) {
                try {
                    // The id is the hash of the server id. The same server id always maps to the
                    // same notification id and pending-intent request code, so a resent item
                    // replaces its earlier notification.
                    int id = notification.getId().hashCode();
                    int priority = android.app.Notification.PRIORITY_DEFAULT;

                    // A null or unrecognised priority string keeps the default.
                    if (notification.getPriority() != null) {
                        switch (notification.getPriority()) {
                            case "max":
                                priority = android.app.Notification.PRIORITY_MAX;
                                break;
                            case "high":
                                priority = android.app.Notification.PRIORITY_HIGH;
                                break;
                            case "min":
                                priority = android.app.Notification.PRIORITY_MIN;
                                break;
                            case "low":
                                priority = android.app.Notification.PRIORITY_LOW;
                                break;
                        }
                    }

                    // If the package has no launch intent, this is null and putExtra throws. The
                    // per-item catch then skips just this notification.
                    Intent backIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // The tapped activity can read the server id from the NID extra.
                    backIntent.putExtra("NID", notification.getId());

                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                    taskStackBuilder.addNextIntentWithParentStack(backIntent);

                    android.app.Notification.Builder builder = new android.app.Notification.Builder(context);
                    builder.setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setOngoing(false)
                            .setShowWhen(true)
                            .setDefaults(android.app.Notification.DEFAULT_VIBRATE)
                            .setPriority(priority)
                            .setWhen(notification.getCreateAtTime())
                            .setContentTitle(notification.getNotificationObj().getTitle())
                            .setContentText(notification.getNotificationObj().getBody());

                    // Android 12 and later require a PendingIntent to declare its mutability,
                    // which FLAG_IMMUTABLE does here.
                    PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(id, PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pendingIntent);

                    // From Android O on, the app's icon is the small icon; earlier versions use
                    // the library drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setSmallIcon(appIcon);
                        builder.setChannelId("DNNChannel");
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        builder.setSmallIcon(R.drawable.ic_notification);
                    }

                    // With an icon URL, posting waits for the download and happens on the
                    // download's background thread. Without one, the notification is posted
                    // straight away.
                    if (notification.getNotificationObj().getIcon() != null && notification.getNotificationObj().getIcon().length() > 0) {
                        ImageDownloadListener imageDownloadListener = bitmap -> {
                            // A failed download still posts the notification, just without a large
                            // icon.
                            if (bitmap != null) {
                                builder.setLargeIcon(bitmap);
                            }

                            notificationManager.notify("DNNChannel", id, builder.build());
                            Log.d(TAG, "Notification With Id [" + id + "] Notify Done!");

                            WakeLockerUtil.Acquire(context);
                        };

                        new DownloadUtil().execute(Pair.create(notification.getNotificationObj().getIcon(), imageDownloadListener));
                    } else {
                        notificationManager.notify("DNNChannel", id, builder.build());
                        Log.d(TAG, "Notification With Id [" + id + "] Notify Done!");

                        WakeLockerUtil.Acquire(context);
                    }
                } catch (Exception e) {
                    // The per-item catch stops one bad item from halting the rest of the batch.
                    Log.e(TAG, "Notify Error3 : " + e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Notify Error4 : " + e);
        }
    }
}
