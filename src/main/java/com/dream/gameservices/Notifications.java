/*
 * Builds and posts system notifications and cancels them by id. Push picks a large icon (the given
 * bitmap or the app icon) and a small drawable looked up by name. Its tap action opens a link or
 * relaunches the game package, and it posts under the hash of this app's package name.
 * TimerPushNotification turns a Timer.TimerObject into a Push call, and CancelNotification removes
 * notifications whose ids are hashes of the given strings.
 */
package com.dream.gameservices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class Notifications {

    public static void Push(String gamePkg, Context context, String notiTitle, String notiMsg, String link, Bitmap bitmapParam, String notificationIcon) {
        final PackageManager pm = context.getPackageManager();

        Bitmap bitmap = bitmapParam;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        }

        // getIdentifier returns 0 when no drawable of that name exists. "def" is the default name
        // and is replaced whenever notificationIcon is not empty.
        int iconInteger = context.getResources().getIdentifier("def", "drawable", context.getPackageName());
        if (!TextUtils.isEmpty(notificationIcon)) {
            iconInteger = context.getResources().getIdentifier(notificationIcon, "drawable", context.getPackageName());
        }

        PendingIntent pendingIntent;
        if (!TextUtils.isEmpty(link)) {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.setData(Uri.parse(link));

            // A link opens in a new task through ACTION_VIEW; FLAG_ONE_SHOT lets the PendingIntent
            // fire only once.
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT );
        }
        else
        {
            // getLaunchIntentForPackage returns null when gamePkg has no launcher activity, and
            // addCategory on the next line would then throw.
            Intent launchIntent = pm.getLaunchIntentForPackage(gamePkg);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(notiTitle)
                .setContentText(notiMsg).setSmallIcon(iconInteger)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLights(0xff00ff00, 3000, 3000)
                .setAutoCancel(true).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id depends only on the package name, so each Push replaces the previous notification
        // instead of adding another.
        notificationManager.notify(context.getApplicationInfo().packageName.hashCode(), notification);
    }

    static public void CancelNotification(List<String> notificationsId, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by String.hashCode, so an entry matches only a notification posted with the hash
        // of the same string. Push's notification is reached by passing this app's package name.
        for (int i = 0; i < notificationsId.size(); i++)
            notificationManager.cancel(notificationsId.get(i).hashCode());
    }

    static public void TimerPushNotification(Context context, Timer.TimerObject timerObject) {
        // Nothing is posted when the title or the message is empty. An empty notifType falls back
        // to the "def" drawable, and the game relaunch is the tap action.
        if (!timerObject.notiTitle.equals("") && !timerObject.notiMsg.equals(""))
            Notifications.Push(context.getPackageName(), context, timerObject.notiTitle, timerObject.notiMsg, "", null, timerObject.notifType.equals("") ? "def" : timerObject.notifType);
    }
}
