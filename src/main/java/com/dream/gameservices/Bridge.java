/*
 * Static entry points that forward to timer, intent, share, file and service helpers and add no
 * logic of their own beyond small mappings. Timer calls go to the Timer class and its static
 * lists. Service starts build intents for PushService and TimerService, and status checks read
 * those services' static instance fields. The only state held here is app_is_running, which
 * SetGameRunning writes.
 */
package com.dream.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Bridge {

    //region timer

    public static boolean app_is_running;

    static public void AddTimer(Context context, String id, long hours, long min, String title, String msg, boolean addElapsedTime, String notif) {
        Timer.AddTimer(context, id, hours, min, title, msg, addElapsedTime, notif);
    }

    static public String GetDoneTimers(Context context) {
        return Timer.GetDoneTimers(context);
    }

    static public String GetOngoingTimers(Context context) {
        return Timer.GetOngoingTimers(context);
    }

    /**
     * Clears Timer.timers before persisting, so the emptied list is what gets saved. Any exception
     * is only logged.
     */
    static public void ClearTimers(Context context) {
        try {
            Timer.timers.clear();
            Timer.PersistData(context);
        } catch (Exception e) {
            Log.e("+>>>", e.getMessage());
        }
    }

    /**
     * Same order as ClearTimers, but it empties only the finished timers and leaves the ongoing
     * ones in place.
     */
    static public void ClearDoneTimers(Context context) {
        try {
            Timer.doneTimers.clear();
            Timer.PersistData(context);
        } catch (Exception e) {
            Log.e("+>>>", e.getMessage());
        }
    }

    static public void RemoveTimer(Context context, String timerId) {
        Log.e("+>>>", "try remove timer : " + timerId);
        Timer.RemoveTimerWithName(context, timerId);
    }

    //endregion

    static public void AppLayer() {
        AppLayer.CheckInstallApps();
    }

    public static void OpenIntent(Context context, String data, String type, String action, String packageName) {
        Utils.OpenApp(context, data, type, action, packageName);
    }

    static public void OpenCafebazaarSurveyPage(Context context, String packageName) {
        IntentService.OpenCafebazaarSurveyPage(context, packageName);
    }

    static public void OpenProductPage(Context context, String packageName) {
        IntentService.OpenProductPage(context, packageName);
    }

    static public void OpenDeveloperPage(Context context, String devName) {
        IntentService.OpenDeveloperPage(context, devName);
    }

    /**
     * "edit" maps to ACTION_EDIT and "view" to ACTION_VIEW; any other kind leaves action empty.
     * For example, "view" gives "" on the first line and ACTION_VIEW on the second. A null kind
     * throws, and context must be an Activity.
     */
    static public void OpenIntent(Context context, String uri, String kind) {
        String action = kind.equals("edit") ? Intent.ACTION_EDIT : "";
        action = kind.equals("view") ? Intent.ACTION_VIEW : action;
        IntentService.Open((Activity) context, uri, action);
    }

    //region share

    static public void Share(Context context, String msg) {
        IntentService.Share(context, msg);
    }

    static public void Share(Context context, String msg, String imagePath) {
        Log.d("+>>>", context.getPackageName() + " want to share msg : " + msg + " with image : " + imagePath);
        IntentService.Share(context, msg, imagePath);
    }

    //endregion

    public static void SetPauseGame(boolean value) {
        Timer.pause = value;
    }

    /**
     * The four values travel as the extras serverUrl, serverUrl_confirm, timeInterval and
     * client_id. setPackage keeps the intent inside this app's package.
     */
    public static void StartPushListener(Context context, String server, String server_confirm, String client_id, int interval) {
        Intent intentService = new Intent(context, PushService.class);
        intentService.setPackage(context.getPackageName());
        intentService.putExtra("serverUrl", server);
        intentService.putExtra("serverUrl_confirm", server_confirm);
        intentService.putExtra("timeInterval", interval);
        intentService.putExtra("client_id", client_id);
        context.startService(intentService);
    }

    public static void StartTimerService(Context context) {
        Intent intentService = new Intent(context, TimerService.class);
        intentService.setPackage(context.getPackageName());
        context.startService(intentService);
    }

    /**
     * For "TimerService" this returns true when either service has a live instance, so a running
     * PushService also counts. Unknown names return false.
     */
    static public boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;
        switch (serviceName) {
            case "PushService":
                serviceRunning = PushService.instance != null;
                break;
            case "TimerService":
                serviceRunning = TimerService.instance != null || PushService.instance != null;
                break;
        }

        return serviceRunning;
    }

    //region gift

    static public String GetGiftFromPush() {
        // Throws NullPointerException when PushService has no live instance;
        // isServiceRunning("PushService") tells whether one exists.
        return PushService.instance.ReceivedGift();
    }

    //endregion

    public static void SetGameRunning(boolean flag_running) {
        app_is_running = flag_running;
    }

    /**
     * The locale is used as the file name, so "en" reads the first line of en.txt in Downloads.
     */
    public static String GetTextFromDownloads(String locale) {
        return FilesService.GetTextFromDownloads(locale);
    }
}
