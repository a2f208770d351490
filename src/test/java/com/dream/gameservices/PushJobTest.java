/*
 * Robolectric tests for the push listener and the Post HTTP helper. Each test gets a StandInServer
 * on a fresh temporary folder, and pushes are queued on it per product. PushService is started
 * through Bridge and then polled by hand, one start command per poll. Confirmations are read back
 * from the confirms.txt file the server writes. The Post test runs its own JDK HTTP server and
 * waits for Post.asyncTask to finish after every call, since results arrive asynchronously.
 */
package com.dream.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestKit.answer;
import static testsupport.TestKit.notifications;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The package name serves as the product id in pushes, the key given to CancelNotification,
     * the preferences file name and the prefix of the stored last push id.
     */
    private final String product = app.getPackageName();
    private StandInServer server;
    private File data;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder();
        server = new StandInServer(0, data).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pushListenerNotifiesNewPushesForThisClientAndConfirmsThem() throws Exception {
        Bridge.SetGameRunning(false);
        // Push 1 is queued before the listener starts and has an empty client list; the first poll
        // must show nothing, although push 4 later does show with the same empty list.
        server.queuePush(product, push(1, "[]", ""));
        // Starting the listener must start PushService; the test then builds that service itself
        // and drives each poll with startCommand.
        Bridge.StartPushListener(app, server.url("/push"), server.url("/push/confirm"), "player-7", 60000);
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create();
        assertTrue(Bridge.isServiceRunning("PushService"));

        poll(service);
        assertEquals(0, notifications(app).size());

        // Push 2 names player-7, the client id given to the listener, so it is shown and then
        // confirmed; the confirmation appears in the server's file as the product followed by the
        // id.
        server.queuePush(product, push(2, "[\"player-7\"]", "gem:5"));
        poll(service);
        assertEquals(1, notifications(app).size());
        assertEquals("Title 2", notifications(app).get(0).extras.getString("android.title"));
        Await.until(() -> confirms().contains(product + " 2"));

        // After the notification is cancelled, another poll must not show push 2 again.
        Notifications.CancelNotification(List.of(product), app);
        assertEquals(0, notifications(app).size());
        poll(service);
        assertEquals(0, notifications(app).size());

        // Push 3 is for another client, so nothing is shown, yet its id 3 is still stored as the
        // last push under product + ".push".
        server.queuePush(product, push(3, "[\"someone-else\"]", ""));
        poll(service);
        assertEquals(0, notifications(app).size());
        assertEquals(3, app.getSharedPreferences(product, Context.MODE_PRIVATE).getInt(product + ".push", -1));

        // A second local server serves the large icon; the count is awaited rather than read at
        // once because the notification with its icon appears asynchronously.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/icon.png", exchange -> answer(exchange, 200, app.getResources().openRawResource(R.drawable.def).readAllBytes()));
        icons.start();
        // Swaps the empty icon field in the push JSON for the URL of the local icon server.
        server.queuePush(product, push(4, "[]", "").replace("\"icon\":\"\"", "\"icon\":\"http://127.0.0.1:" + icons.getAddress().getPort() + "/icon.png\""));
        poll(service);
        Await.until(() -> notifications(app).size() == 1);
        assertNotNull(notifications(app).get(0).getLargeIcon());
        Await.until(() -> confirms().contains(product + " 4"));
        icons.stop(0);

        // These assertions fix the order in which gifts are handed out: an empty gift first, then
        // gem:5 from push 2, then empty again.
        assertEquals("", Bridge.GetGiftFromPush());
        assertEquals("gem:5", Bridge.GetGiftFromPush());
        assertEquals("", Bridge.GetGiftFromPush());
    }

    @Test
    public void postGivesOneCallbackOnTheMainThreadAndForgetsTheTask() throws Exception {
        // postTasks is static, so it is cleared first; the final emptiness check then covers only
        // this test's five calls.
        Post.postTasks.clear();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/busy", exchange -> answer(exchange, 503, "busy".getBytes()));
        http.createContext("/gone", exchange -> answer(exchange, 410, new byte[0]));
        http.createContext("/empty", exchange -> answer(exchange, 200, new byte[0]));
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        List<String> calls = new CopyOnWriteArrayList<>();
        // Each entry records whether the callback ran on the main looper, plus the trimmed text,
        // so a callback off the main thread shows up in the list.
        Post.Callback callback = new Post.Callback() {
            public void onResult(String response) {
                calls.add((Looper.getMainLooper().isCurrentThread() ? "result " : "off the main thread ") + response.trim());
            }

            public void onError(String why) {
                calls.add((Looper.getMainLooper().isCurrentThread() ? "error " : "off the main thread ") + why.trim());
            }
        };
        // Expected mapping: a 503 with body busy reports the body as an error, a 410 with no body
        // reports HTTP 410, a 200 with an empty body reports an empty result, and a refused
        // connection reports the ConnectException.
        call(() -> Post.Call(base + "/busy", callback));
        call(() -> Post.Call(base + "/busy", callback, new Pair<>("product_id", product)));
        call(() -> Post.Call(base + "/gone", callback));
        call(() -> Post.Call(base + "/empty", callback));
        // Stopping the server before the last call makes that connection fail outright.
        http.stop(0);
        call(() -> Post.Call(base + "/busy", callback));
        // The empty result trims to nothing, which leaves "result " with its trailing space.
        assertEquals(List.of("error busy", "error busy", "error HTTP 410", "result "), calls.subList(0, 4));
        assertTrue(calls.get(4).startsWith("error java.net.ConnectException"));
        assertTrue(Post.postTasks.isEmpty());
    }

    /**
     * Runs one Post call and blocks until its AsyncTask reports FINISHED, so the callbacks land in
     * call order.
     */
    private void call(Runnable post) {
        post.run();
        Await.until(() -> Post.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * One start command runs one poll, and the helper waits on Post.asyncTask so the poll's
     * request has finished before any assertion.
     */
    private void poll(ServiceController<PushService> service) {
        service.startCommand(0, 1);
        Await.until(() -> Post.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        Await.until(() -> Post.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Returns what the server has written to confirms.txt, or an empty string before the first
     * confirmation; an I/O error fails the test.
     */
    private String confirms() {
        try {
            File file = new File(data, "confirms.txt");
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds one push as JSON. The clients field is itself JSON nested inside a string, so its
     * quotes are escaped: for ["player-7"] it becomes "{\"clients\":[\"player-7\"]}".
     */
    private String push(int id, String clients, String gift) {
        return "{\"id\":" + id + ",\"product_id\":\"" + product + "\",\"title\":\"Title " + id + "\",\"message\":\"Message\","
                + "\"icon\":\"\",\"type\":null,\"sound\":true,\"vibrate\":false,\"vibrate_pattern\":\"\",\"uri\":\"\","
                + "\"gift\":\"" + gift + "\",\"clients\":\"{\\\"clients\\\":" + clients.replace("\"", "\\\"") + "}\"}";
    }

}
