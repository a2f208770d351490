/*
 * Helpers for the game services: launching another app by intent, scheduling a repeating service
 * alarm, checking whether the game's process is in the foreground, and turning a JSON array into
 * strings. StartAlarm stores the application context that isUnityGameRunning later uses. When no
 * alarm has been set in this process, it falls back to TimerService.instance.
 */
package com.dream.gameservices;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
    /**
     * Set by StartAlarm; null until the first call.
     */
    private static Context appContext;

    public static void OpenApp(Context context, String data, String type, String action, String packageName) {
        Intent intent = new Intent(action);
        // Empty or null data and type become null, so the intent carries only what was given.
        intent.setDataAndType(TextUtils.isEmpty(data) ? null : Uri.parse(data), TextUtils.isEmpty(type) ? null : type);
        if (!TextUtils.isEmpty(packageName))
            intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One repeating alarm per name starts the service again every interval; without a running
     * service instance the alarm starts TimerService.
     */
    public static void StartAlarm(Context context, String name, long intervalMs, Service service) {
        appContext = context.getApplicationContext();
        Intent intent = new Intent(context, service != null ? service.getClass() : TimerService.class);
        // The request code is the name's hash. With FLAG_UPDATE_CURRENT, a second call with the
        // same name and service yields the same PendingIntent, so it replaces that alarm rather
        // than adding one.
        PendingIntent pendingIntent = PendingIntent.getService(context, name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run comes one interval after now, then every interval. For example, 60000 ms
        // gives now+60 s, now+120 s, and so on. ELAPSED_REALTIME_WAKEUP also wakes a sleeping
        // device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMs, intervalMs, pendingIntent);
    }

    public static boolean isUnityGameRunning(String packageName) {
        Context context = appContext != null ? appContext : TimerService.instance;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Only the first process whose name equals the package counts, and it counts only at
        // foreground importance. A backgrounded or absent game gives false.
        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo process : processes)
                if (process.processName.equals(packageName))
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return false;
    }

    /**
     * Keeps the array's order, and an empty array gives an empty list.
     */
    public static List<String> getStringListFromJsonArray(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            list.add(jsonArray.getString(i));
        return list;
    }
}
