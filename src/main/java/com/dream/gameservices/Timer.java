/*
 * Keeps game countdown timers across app restarts and reboots in a static list, with the names of
 * finished timers in doneTimers. PersistData writes both to the package-named shared preferences
 * after each change, and InitialTimers reloads them. Time is counted in seconds as uptime plus a
 * stored bootTime offset, with lastTime holding the latest value seen. CheckTimers moves that
 * clock on, subtracts the elapsed seconds from each timer, and passes expired ones to TimerIsDone,
 * which restarts or removes them and notifies when the game is not running. After a process start,
 * InitialTimers must run before the lists are read.
 */
package com.dream.gameservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timer {
    public static List<TimerObject> timers = new ArrayList<>();
    public static List<String> doneTimers = new ArrayList<>();
    public static boolean pause = false;
    private static String TAG = "Timer>>";

    /**
     * A timer whose name matches one already listed is not added, and the existing entry keeps its
     * remaining time. The list is still persisted and an alarm is still started at timerDuration
     * times 1000.
     */
    public static void AddTimer(Context context,String timerName, long timerDuration, long timeRemain, String notiTitle, String notiMsg, boolean loop,String notifType) {
        TimerObject timerObject = new TimerObject(timerName, timerDuration, timeRemain, notiTitle, notiMsg, loop, GetCurrentTime(context),notifType);
        if (!timers.contains(timerObject))
            timers.add(timerObject);

        PersistData(context);

        Utils.StartAlarm(context, timerName, timerDuration * 1000, TimerService.instance);


    }
    /**
     * Brings remaining times up to date before building text such as {"timers":[{...}]}. Its keys
     * (notifTitle, notifMsg) differ from ToJson's and lastTime is left out, so
     * TimerObject.FromJson cannot read this text back. Returns an empty string if building fails.
     */
    public static String GetOngoingTimers(Context context) {
        CheckTimers("GetOngoingTimers",context);
        PersistData(context);
        try {

            JSONArray jsonArray = new JSONArray();
            for (TimerObject timerObject : timers) {
                JSONObject obj = new JSONObject();
                obj.put("timerName", timerObject.name);
                obj.put("timerDuration", timerObject.timerDuration);
                obj.put("timeRemain", timerObject.timeRemain);
                obj.put("notifTitle", timerObject.notiTitle);
                obj.put("notifMsg", timerObject.notiMsg);
                obj.put("loop", timerObject.loop);
                obj.put("notifType", timerObject.notifType);
                jsonArray.put(obj);
            }
            JSONObject object = new JSONObject();
            object.put("timers", jsonArray);
            return object.toString();
        } catch (Exception ex) {
            Log.d("#=>", ex.toString());
        }
        return "";
    }
    /**
     * Only reads; CheckTimers is what moves bootTime forward. For example, with bootTime 0 and
     * lastTime 500, 100 seconds after a reboot 100 + 0 is behind 500, so the result is 100 + 500 =
     * 600. Without a reboot, an uptime of 700 gives 700.
     */
    private static long GetCurrentTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The time is the uptime plus bootTime, the stored time when the device last restarted.
        if(SystemClock.elapsedRealtime()/1000 + sharedPreferences.getLong("bootTime", 0) < sharedPreferences.getLong("lastTime", 0)){
            return SystemClock.elapsedRealtime()/1000 + sharedPreferences.getLong("lastTime", 0);
        }
        else
            return SystemClock.elapsedRealtime()/1000 + sharedPreferences.getLong("bootTime", 0);


    }
    public static void CheckTimers(String from,Context context) {


        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // An uptime behind the stored time means the device restarted: time goes on from there.
        if(SystemClock.elapsedRealtime()/1000 + sharedPreferences.getLong("bootTime", 0) < sharedPreferences.getLong("lastTime", 0)){
            // Both new values are built from the old lastTime, because the getters run before
            // commit. With lastTime 500 and 100 seconds of uptime, bootTime becomes 500 and
            // lastTime becomes 600. Time while the device was off is not counted.
            sharedPreferences.edit().putLong("bootTime", sharedPreferences.getLong("lastTime", 0))
                    .putLong("lastTime",(SystemClock.elapsedRealtime()/1000) + sharedPreferences.getLong("lastTime", 0)).commit();
        }
        else {
            sharedPreferences.edit().putLong("lastTime",(SystemClock.elapsedRealtime()/1000) + sharedPreferences.getLong("bootTime", 0)).commit();
        }


        // Walks backwards because TimerIsDone may remove the current entry; the entries still to
        // visit sit at lower indices and keep their positions.
        for (int i = timers.size() - 1; i >= 0; i--) {
            // Each timer loses the seconds since its own lastTime. With lastTime 580, remaining 30
            // and a clock of 600, it drops to 10 and lastTime moves to 600. A timer with 15
            // remaining would reach -5 and finish.
            timers.get(i).timeRemain -= (sharedPreferences.getLong("lastTime", 0) - timers.get(i).lastTime);


            Log.e("+>>>","Check timers value : " + timers.get(i).name + " [timeremin] = " + timers.get(i).timeRemain +
            "  [time passed] = " + (sharedPreferences.getLong("lastTime", 0) - timers.get(i).lastTime)
                    +" timer lasttime: " + timers.get(i).lastTime);


            if (timers.get(i).timeRemain <= 0){
                TimerIsDone(context, timers.get(i).name);

            }
            else {
                timers.get(i).lastTime = GetCurrentTime(context);
            }
        }
        PersistData(context);

    }

    /**
     * The name must be in the list, because the first match's index is used directly. A looping
     * timer restarts at its full duration from now, and any other timer is removed. The name is
     * added to doneTimers only once. The notification, shown only when the Unity game is not
     * running, still gets the timer object after it has left the list.
     */
    public static void TimerIsDone(Context context, String timerName) {

        int i = FindTimerWithName(timerName, true);
        TimerObject timerObject = timers.get(i);
        if (timerObject.loop) {
            timerObject.timeRemain = timerObject.timerDuration;
            timerObject.lastTime = GetCurrentTime(context);
        } else
            RemoveTimerWithIndex(context, i);
        if (!doneTimers.contains(timerName))
            doneTimers.add(timerName);
        PersistData(context);
        if (!Utils.isUnityGameRunning(context.getPackageName())){

            Notifications.TimerPushNotification(context, timerObject);
        }

    }

    /**
     * Returns the done names as a JSON array string, such as ["egg"], without clearing them.
     */
    public static String GetDoneTimers(Context context) {
        try {
            JSONArray jsonArray = new JSONArray(doneTimers);
            return jsonArray.toString();
        } catch (Exception ex) {
            Log.d("#=>", ex.toString());
        }
        return "";
    }

    /**
     * With reverse true the scan starts at index 0 and returns the first match; with false it
     * starts from the end. Returns -1 when nothing matches.
     */
    private static int FindTimerWithName(String timerName, boolean reverse) {
        if (reverse) {

            for (int i = 0; i < timers.size(); i++) {
                if (timers.get(i).name.equals(timerName))
                    return i;
            }
        } else {
            if (timers.size() != 0) {
                for (int i = timers.size() - 1; i >= 0; i--) {
                    if (timers.get(i).name.equals(timerName))
                        return i;
                }
            }
        }
        return -1;
    }


    private static void RemoveTimerWithIndex(Context context, int index) {
        timers.remove(index);
        PersistData(context);
    }

    /**
     * Drops the name from both timers and doneTimers, then persists; any exception is logged
     * instead of thrown.
     */
    public static void RemoveTimerWithName(Context context,String timerName) {
        try {
            for (int i = 0; i < timers.size(); i++) {
                if (timers.get(i).name.equals(timerName)) {
                    Log.d("+>>>", "timers : " + timers.get(i).name);
                    timers.remove(i);
                }
            }

            Log.d("+>>>", "doneTimers : " + doneTimers.size());
            for (int i = 0; i < doneTimers.size(); i++) {
                if (doneTimers.get(i).equals(timerName))
                {
                    Log.d("+>>>","doneTimers : " + doneTimers.get(i));
                    doneTimers.remove(i);
                }

            }
            PersistData(context);
        }catch (Exception ex){
            Log.d("+>>>",ex.getMessage());
        }
    }

    /**
     * Each list is loaded only while it is empty, so repeated calls, as TimerService makes on
     * create and on every start, do not duplicate entries. doneTimers comes back from a string
     * set, so its order is not kept. Without a saved timers string, parsing the empty default
     * throws; this is logged and timers stays empty.
     */
    public static void InitialTimers(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (doneTimers.size() == 0)
            try {
                doneTimers = new ArrayList<String>(sharedPreferences.getStringSet("doneTimers", new HashSet<String>()));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        if (timers.size() == 0) {
            try {
                JSONObject jsonObject = new JSONObject(sharedPreferences.getString("timers", ""));
                JSONArray jsonArray = jsonObject.getJSONArray("timers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    timers.add(TimerObject.FromJson(jsonArray.get(i).toString()));
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }


    }

    /**
     * Stores timers as {"timers":[...]} in ToJson's form and doneTimers as a string set; both
     * commits go through one editor.
     */
    public static void PersistData(Context context) {
        try {

            JSONArray jsonArray = new JSONArray();


            for (TimerObject timerObject : timers) {
                jsonArray.put(timerObject.ToJson());
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timers", jsonArray);

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("timers", jsonObject.toString()).commit();
            editor.putStringSet("doneTimers", new HashSet<String>(doneTimers)).commit();


        } catch (Exception ex) {
            Log.d("#=>", ex.toString());
        }
    }


    public static class TimerObject {
        public String name;
        public long timerDuration;
        public long timeRemain;
        public String notiTitle;
        public String notiMsg;
        public String notifType;
        public boolean loop;
        public long lastTime;

        public TimerObject(String name, long timerDuration, long timeRemain, String notiTitle, String notiMsg, boolean loop, long lastTime,String notifType) {
            this.name = name;
            this.timerDuration = timerDuration;
            this.timeRemain = timeRemain;
            this.notiTitle = notiTitle;
            this.notiMsg = notiMsg;
            this.loop = loop;
            this.lastTime = lastTime;
            this.notifType = notifType;

        }

        public JSONObject ToJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", name);
                jsonObject.put("timerDuration", timerDuration);
                jsonObject.put("timeRemain", timeRemain);
                jsonObject.put("notiTitle", notiTitle);
                jsonObject.put("notiMsg", notiMsg);
                jsonObject.put("loop", loop);
                jsonObject.put("lastTime", lastTime);
                jsonObject.put("notifType", notifType);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Timers count as equal when their names' hash codes match, and AddTimer's contains check
         * relies on this.
         */
        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;

            return obj.hashCode() == this.hashCode();
        }

        /**
         * notifType falls back to def for data saved without it; a parse error gives null.
         */
        public static TimerObject FromJson(String text) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                return new TimerObject(jsonObject.getString("name"),
                        jsonObject.getLong("timerDuration"),
                        jsonObject.getLong("timeRemain"),
                        jsonObject.getString("notiTitle"),
                        jsonObject.getString("notiMsg"),
                        jsonObject.getBoolean("loop"),
                        jsonObject.getLong("lastTime"),
                        jsonObject.has("notifType")?jsonObject.getString("notifType"):"def");
            } catch (JSONException e) {
                Log.e("parsing error", "Json parsing error: " + e.getMessage());
                return null;
            }
        }

    }
}
