/*
 * Robolectric tests for game timers. Bridge adds, lists, removes and clears timers, and
 * TimerService counts them down when it is started. Timer state lives in static fields that are
 * reset before each test. Time is moved forward with the shadow system clock, and foreground or
 * background is faked through the shadow ActivityManager's process list. Each check runs
 * TimerService by building the service that Bridge just started.
 */
package com.dream.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestKit.notifications;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Timer.timers, Timer.doneTimers and TimerService.instance are static and outlive a test, so
     * they are cleared to keep the tests independent.
     */
    @Before
    public void clearTimers() {
        Timer.timers.clear();
        Timer.doneTimers.clear();
        TimerService.instance = null;
    }

    @Test
    public void timerRunsDownAndNotifiesOnlyWhileTheGameIsInBackground() {
        // Adding a timer schedules a repeating alarm for TimerService, and the expected interval
        // is 60000 ms, one minute.
        Bridge.AddTimer(app, "build", 60, 60, "Ready", "Your build is done", false, "");
        assertTrue(Bridge.GetOngoingTimers(app).contains("\"timerName\":\"build\""));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(TimerService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(60000, alarm.interval);

        // At 61 seconds the 60-second timer has run out; in the foreground it moves to the done
        // list without a notification.
        setGameInForeground(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        runTimerService();
        assertEquals("[\"build\"]", Bridge.GetDoneTimers(app));
        assertEquals("{\"timers\":[]}", Bridge.GetOngoingTimers(app));
        assertEquals(0, notifications(app).size());

        Bridge.AddTimer(app, "harvest", 30, 30, "Harvest", "Crops are ready", false, "");
        // In the background the run-out posts a notification with the timer's title, and the done
        // list keeps build and adds harvest after it.
        setGameInForeground(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        runTimerService();
        assertEquals("[\"build\",\"harvest\"]", Bridge.GetDoneTimers(app));
        assertEquals(1, notifications(app).size());
        assertEquals("Harvest", notifications(app).get(0).extras.getString("android.title"));
    }

    @Test
    public void loopingTimerStartsAgain() {
        setGameInForeground(true);
        // A looping timer is listed as done and also restarts with its full 10 seconds remaining.
        Bridge.AddTimer(app, "daily", 10, 10, "Daily", "Reward waiting", true, "def");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        runTimerService();
        assertEquals("[\"daily\"]", Bridge.GetDoneTimers(app));
        assertTrue(Bridge.GetOngoingTimers(app).contains("\"timeRemain\":10"));
    }

    @Test
    public void timersRunningOutAtOneCheckAreAllDone() {
        setGameInForeground(true);
        // Both timers have run out by 21 seconds, so one service run must mark both done, not only
        // the first.
        Bridge.AddTimer(app, "first", 10, 10, "First", "first", false, "");
        Bridge.AddTimer(app, "second", 20, 20, "Second", "second", false, "");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        runTimerService();
        String done = Bridge.GetDoneTimers(app);
        assertTrue(done.contains("\"first\"") && done.contains("\"second\""));
        assertEquals("{\"timers\":[]}", Bridge.GetOngoingTimers(app));
    }

    @Test
    public void timersRunDownOnlyByTheTimePassedAcrossDeviceRestarts() {
        setGameInForeground(true);
        // Worked example: after 300 seconds, 700 of 1000 remain. Each loop drops the in-memory
        // timers and resets the clock to zero, imitating a restart, then advances 100 and then 50
        // seconds. The reloaded timer loses only that uptime: 700 - 100 - 50 = 550.
        Bridge.AddTimer(app, "mine", 1000, 1000, "Mine", "mine", false, "");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(300));
        runTimerService();
        for (int uptime : new int[]{100, 50}) {
            Timer.timers.clear();
            ShadowPausedSystemClock.reset();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(uptime));
            runTimerService();
        }
        assertTrue(Bridge.GetOngoingTimers(app).contains("\"timeRemain\":550"));
    }

    @Test
    public void removeAndClearTimers() {
        Bridge.AddTimer(app, "a", 100, 100, "A", "a", false, "");
        Bridge.AddTimer(app, "b", 100, 100, "B", "b", false, "");
        // Removing a by name leaves b in place; ClearTimers then empties the list.
        Bridge.RemoveTimer(app, "a");
        String ongoing = Bridge.GetOngoingTimers(app);
        assertFalse(ongoing.contains("\"timerName\":\"a\""));
        assertTrue(ongoing.contains("\"timerName\":\"b\""));

        Bridge.ClearTimers(app);
        assertEquals("{\"timers\":[]}", Bridge.GetOngoingTimers(app));
    }

    /**
     * Lets Bridge start TimerService, then builds the service from that started intent and
     * delivers one start command, which performs one check.
     */
    private void runTimerService() {
        Bridge.StartTimerService(app);
        Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * The process importance decides whether the game counts as foreground, and IMPORTANCE_CACHED
     * stands for background.
     */
    private void setGameInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

}
