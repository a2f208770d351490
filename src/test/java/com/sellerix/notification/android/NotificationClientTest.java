/*
 * Drives the notification client under Robolectric against one StandInServer that runs for the
 * whole class and keeps its data in a temporary folder. Each test registers under a new client id.
 * The server files tokens and queued notifications by client id, so one test's notifications are
 * not handed to another's client. init passes the server address and a RegisterListener that
 * records tokens and errors, and runJob starts the job service's poll by hand. Await.until idles
 * the main looper until the callbacks posted by background work have landed, and the tests then
 * check what the client stored, scheduled, posted or handed to its listener.
 */
package com.sellerix.notification.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestKit.notifications;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sellerix.notification.android.core.UnitySelleRixNotification;
import com.sellerix.notification.android.interfaces.ClientUpdateListener;
import com.sellerix.notification.android.interfaces.NotificationListener;
import com.sellerix.notification.android.interfaces.RegisterListener;
import com.sellerix.notification.android.models.NotificationResponse;
import com.sellerix.notification.android.receivers.SelleRixNotificationReceiver;
import com.sellerix.notification.android.services.SelleRixNotificationJobService;
import com.sellerix.notification.android.services.SelleRixNotificationService;
import com.sellerix.notification.android.utils.ApiRequestUtil;
import com.sellerix.notification.android.utils.StorageUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;
import testsupport.Await;

/** The client keeps its Retrofit base address for the process, so all tests share one server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClientTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInServer server;
    /**
     * Static, so the count goes on across the new test instance that JUnit makes for each test;
     * newClient turns it into client-1, client-2 and so on.
     */
    private static int client;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These lists are filled from client callbacks, which can run on other threads while the test
     * thread reads them, hence the copy-on-write lists.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Holds each token passed to OnRegisterDone, or "off the UI thread" when the callback did not
     * run on the main looper, so a token assertion also checks the thread.
     */
    private final List<String> registered = new CopyOnWriteArrayList<>();
    private final List<String> refused = new CopyOnWriteArrayList<>();
    /**
     * Used as the NotificationListener when a test wants updates delivered; each call adds the
     * JSON it is given.
     */
    private final NotificationListener listener = received::add;
    private String clientId;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the new folder starts the server with no
        // tokens or queued notifications.
        server = new StandInServer(0, folder.newFolder()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newClient() {
        clientId = "client-" + ++client;
        // setup runs onCreate, which makes this activity UnityPlayer.currentActivity; the client
        // is then given it as its context, and the permission request checked later is expected on
        // this activity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnitySelleRixNotification.GetInstance().SetUnityContext(activity);
    }

    @Test
    public void initRegistersStoresSettingsAndSchedulesTheJob() {
        init(clientId, null);
        Await.until(() -> !registered.isEmpty());
        String token = registered.get(0);
        // The stored token must be the one the listener saw, and this also fails if the callback
        // came off the main thread.
        assertEquals(token, StorageUtil.GetClientToken(app));
        assertEquals(server.url("/"), StorageUtil.GetBaseAddress(app));
        // The 200 passed as the fifth argument of InitSelleRixNotification is what comes back as
        // the check interval.
        assertEquals(200, StorageUtil.GetCheckInterval(app));
        // Registration is expected to leave exactly one job pending and to have started the
        // polling service.
        assertEquals(1, jobScheduler().getAllPendingJobs().size());
        assertEquals(SelleRixNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("v1.3.1", UnitySelleRixNotification.GetVersion());

        // Dispose is expected to cancel the job, stop the service and unbind one connection; the
        // receiver, given even an empty intent, then schedules the job again.
        UnitySelleRixNotification.GetInstance().Dispose();
        assertEquals(0, jobScheduler().getAllPendingJobs().size());
        assertEquals(SelleRixNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        new SelleRixNotificationReceiver().onReceive(app, new Intent());
        assertEquals(1, jobScheduler().getAllPendingJobs().size());
    }

    @Test
    public void refusedRegistrationAndMissingNetworkReachOnRegisterError() {
        // The server answers an empty client id with 400 and this message, and the client must
        // pass the message on unchanged.
        init("", null);
        Await.until(() -> !refused.isEmpty());
        assertEquals("client_id and device_id are required", refused.get(0));

        // With no active network the next init is expected to fail with "Unreachable Network"; the
        // first refusal stays in the list, hence the wait for two.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        init(clientId, null);
        Await.until(() -> refused.size() == 2);
        assertEquals("Unreachable Network", refused.get(1));
    }

    @Test
    public void jobNotifiesAndKeepsUpdatesWithoutAListenerAndHandsThemOverWithOne() throws Exception {
        // Without a listener, the job is expected to keep both updates as pending, post a system
        // notification for each and record the server time.
        register();
        // Queued files are named in order, 000000.json then 000001.json, and the server sorts
        // them, so n1 comes before n2 in the answer.
        server.queueNotification(clientId, notification("n1"));
        server.queueNotification(clientId, notification("n2"));
        runJob();
        Await.until(() -> StorageUtil.GetPendingNotifications(app).size() == 2);
        assertTrue(UnitySelleRixNotification.GetServerTime() > 0);
        assertEquals(2, notifications(app).size());

        // The NID extra on the launch intent should mark n2 as opened when init hands over the
        // pending list as one JSON array, with n1 not opened and n2 opened, after which storage is
        // empty.
        activity.getIntent().putExtra("NID", "n2");
        init(clientId, listener);
        Await.until(() -> !received.isEmpty());
        JSONArray pending = new JSONArray(received.get(0));
        assertEquals(2, pending.length());
        assertFalse(pending.getJSONObject(0).getBoolean("opened"));
        assertTrue(pending.getJSONObject(1).getBoolean("opened"));
        assertEquals(0, StorageUtil.GetPendingNotifications(app).size());

        // With a listener set, n3 goes straight to it as its own array, and no third system
        // notification is posted.
        server.queueNotification(clientId, notification("n3"));
        runJob();
        Await.until(() -> received.size() == 2);
        assertEquals("n3", new JSONArray(received.get(1)).getJSONObject(0).getString("_id"));
        assertEquals(2, notifications(app).size());

        UnitySelleRixNotification.GetInstance().Stop();
        assertFalse(UnitySelleRixNotification.IsAppRunning());
    }

    @Test
    public void servicePollsUntilDestroyedThenHandsOverToTheJob() throws Exception {
        register();
        server.queueNotification(clientId, notification("s1"));
        // Same pause as runJob before the first poll.
        Thread.sleep(250);
        // create alone is expected to start polling, which posts s1 without any job being run.
        ServiceController<SelleRixNotificationService> service = Robolectric.buildService(SelleRixNotificationService.class).create();
        Await.until(() -> notifications(app).size() == 1);
        // Destroying the service is expected to send an explicit broadcast to
        // SelleRixNotificationReceiver, which, as the first test shows, reschedules the job.
        service.destroy();
        assertEquals(SelleRixNotificationReceiver.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
    }

    @Test
    public void throttledUpdateReachesOnError() throws Exception {
        register();
        runJob();
        List<String> errors = new CopyOnWriteArrayList<>();
        // This update comes straight after runJob's poll; OnError must already have been called
        // when GetUpdates returns, as nothing waits before the assertion.
        ApiRequestUtil.GetUpdates(app, registered.get(0), new ClientUpdateListener() {
            public void OnUpdate(NotificationResponse response) {
                errors.add("update");
            }

            public void OnError(String error) {
                errors.add(error);
            }
        });
        assertEquals(List.of("Request Throttled"), errors);
    }

    @Test
    public void aJobStartedWhileAnUpdateIsDeliveredSendsNoOtherRequest() throws Exception {
        // delivering tells the test that the listener has w1 in hand; release keeps it there until
        // a second job start has been tried.
        CountDownLatch delivering = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The listener holds the delivery of w1 for up to 10 s until release is counted down, and
        // records every JSON after that.
        init(clientId, json -> {
            if (json.contains("w1")) {
                delivering.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            received.add(json);
        });
        Await.until(() -> !registered.isEmpty());
        server.queueNotification(clientId, notification("w1"));
        runJob();
        assertTrue(delivering.await(10, TimeUnit.SECONDS));
        // While w1 is still being delivered, a new job start must return false, so no further job
        // work is begun.
        boolean started = Robolectric.buildService(SelleRixNotificationJobService.class).create().get().onStartJob(null);
        release.countDown();
        Await.until(() -> received.size() == 2);
        assertFalse(started);
    }

    private void register() {
        init(clientId, null);
        Await.until(() -> !registered.isEmpty());
    }

    private void init(String clientId, NotificationListener notificationListener) {
        UnitySelleRixNotification.GetInstance().InitSelleRixNotification(server.url("/"), "product-token", clientId, "device-1", 200, 3600,
                new RegisterListener() {
                    public void OnRegisterDone(String clientToken) {
                        // The thread is checked at the time of the callback, so assertions on
                        // registered catch a callback made off the main looper.
                        registered.add(Looper.getMainLooper().isCurrentThread() ? clientToken : "off the UI thread");
                    }

                    public void OnRegisterError(String error) {
                        refused.add(error);
                    }
                }, notificationListener);
    }

    private void runJob() throws InterruptedException {
        // throttledUpdateReachesOnError shows that an update asked for straight after another is
        // refused as throttled; this pause spaces the job's request from the one before it.
        Thread.sleep(250);
        // Calls onStartJob directly, with null parameters, instead of going through JobScheduler.
        Robolectric.buildService(SelleRixNotificationJobService.class).create().get().onStartJob(null);
    }

    private static String notification(String id) {
        // For example, notification("n1") gives _id n1 and a notification_obj titled "Title n1"
        // with body "Body".
        return "{\"_id\":\"" + id + "\",\"notification_obj\":{\"title\":\"Title " + id + "\",\"body\":\"Body\"},"
                + "\"priority\":\"high\",\"created_at\":\"2026-12-01T10:00:00.000Z\"}";
    }

    private JobScheduler jobScheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

}
