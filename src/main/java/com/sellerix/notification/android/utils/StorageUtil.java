/*
 * Stores the plugin's settings and a queue of pending notifications in one private
 * SharedPreferences file, each under a short key. The client token, base address and check
 * interval are single values with a getter and a setter each. Notifications are kept as one JSON
 * array under "ns": AddNewNotifications and SetNotificationOpened read the whole list through
 * GetPendingNotifications, change it in memory and write the whole list back. Every write uses
 * commit, so the value is on disk when a setter returns.
 */
package com.sellerix.notification.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellerix.notification.android.core.UnitySelleRixNotification;
import com.sellerix.notification.android.models.Notification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class StorageUtil {
    /**
     * The one preference file name that every accessor in this class reads and writes.
     */
    private static final String PrefName = "DNNConfigs";

    public static String GetClientToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        return prefs.getString("ct", null);
    }

    public static int GetCheckInterval(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        // Returns -1 when no interval has been stored, so callers can tell "never set" apart from
        // any real interval.
        return prefs.getInt("cit", -1);
    }

    public static String GetBaseAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        return prefs.getString("ba", null);
    }

    public static List<Notification> GetPendingNotifications(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        String notes = prefs.getString("ns", null);
        // A missing key yields a new, mutable empty list, so AddNewNotifications can append to it
        // directly.
        if (notes == null)
            return new ArrayList<>();
        Type notificationListType = new TypeToken<List<Notification>>() {
        }.getType();
        // Uses UnitySelleRixNotification.Gson without a null check, so it must already be set
        // whenever "ns" holds a value; the two writers below create it first for this reason.
        return UnitySelleRixNotification.Gson.fromJson(notes, notificationListType);
    }

    public static void DeletePendingNotifications(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("ns");
        // commit writes synchronously, so a GetPendingNotifications call right after this returns
        // an empty list.
        edit.commit();
    }

    public static void AddNewNotifications(Context context, List<Notification> notifications) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Created here because the GetPendingNotifications call below and the toJson call both
        // need a non-null instance.
        if (UnitySelleRixNotification.Gson == null)
            UnitySelleRixNotification.Gson = new Gson();
        List<Notification> lastNotifications = GetPendingNotifications(context);
        // Only the incoming notifications are marked not in-game; entries already stored keep
        // their flag. No duplicate check is made, so adding the same id twice stores two entries.
        for (Notification notification : notifications)
            notification.setInGame(false);
        lastNotifications.addAll(notifications);
        edit.putString("ns", UnitySelleRixNotification.Gson.toJson(lastNotifications));
        edit.commit();
    }

    public static void SetNotificationOpened(Context context, String id, boolean opened) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        if (UnitySelleRixNotification.Gson == null)
            UnitySelleRixNotification.Gson = new Gson();
        List<Notification> lastNotifications = GetPendingNotifications(context);
        // Only the first entry with a matching id is changed. If none matches, the list is written
        // back unchanged.
        for (Notification notification : lastNotifications)
            if (notification.getId().equals(id)) {
                notification.setNotificationOpened(opened);
                break;
            }
        edit.putString("ns", UnitySelleRixNotification.Gson.toJson(lastNotifications));
        edit.commit();
    }

    public static void SetBaseAddress(Context context, String baseAddress) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ba", baseAddress);
        edit.commit();
    }

    public static void SetClientToken(Context context, String clientToken) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ct", clientToken);
        edit.commit();
    }

    public static void SetCheckInterval(Context context, int interval) {
        SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("cit", interval);
        edit.commit();
    }
}
