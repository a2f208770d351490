/*
 * Runs timer checks from a background service. It publishes itself through the static instance
 * that Timer.AddTimer passes to Utils.StartAlarm. It reloads saved timers on create and on each
 * start, and each start also calls Timer.CheckTimers so due timers finish and notify.
 */
package com.dream.gameservices;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.Toast;

public class TimerService extends Service {
    public SharedPreferences sharedPreferences;
    public static TimerService instance;
    private String TAG = "+>>>";
    @Override
    public void onCreate() {
        instance = this;
        Timer.InitialTimers(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timer.InitialTimers(getApplicationContext());
        Timer.CheckTimers("from service", getApplicationContext());

        return super.onStartCommand(intent, flags, START_STICKY);
    }

    @Override
    public void onDestroy() {
        // Shows a fixed message as a long toast whenever the service is destroyed.
        Toast.makeText(getApplicationContext(), "\u0628\u0627 \u0628\u0633\u062a\u0646 \u0633\u0631\u0648\u06cc\u0633 \u062c\u0648\u0627\u06cc\u0632 \u0631\u0627 \u0627\u0632 \u062f\u0633\u062a \u0645\u06cc\u062f\u0647\u06cc\u062f", Toast.LENGTH_LONG).show();
    }
}
