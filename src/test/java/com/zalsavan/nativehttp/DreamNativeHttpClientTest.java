/*
 * Tests DreamNativeHttpClient's requestText and downloadBytes against a JDK HttpServer on a
 * loopback port, started fresh for each test. A request is a JSON string, and each result arrives
 * as a JSON string on a Listener. request() starts the call and blocks until the first OnDone or
 * OnError has counted down the latch, giving each case 10 s to finish. The /echo route writes back
 * the method, selected headers, content type and body, which lets a test read off what the client
 * actually sent.
 */
package com.zalsavan.nativehttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestKit.answer;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DreamNativeHttpClientTest {
    /**
     * Static so that the route and the assertions share one array; every byte is set to 7 before
     * each test.
     */
    private static final byte[] FILE = new byte[100000];
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        Arrays.fill(FILE, (byte) 7);
        // Port 0 gets a free port, which url() reads back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // For a plain GET with X-Game set to hloff, this answers "GET game=hloff empty=false
        // type=null body=".
        server.createContext("/echo", exchange -> answer(exchange, 200, (exchange.getRequestMethod()
                + " game=" + exchange.getRequestHeaders().getFirst("X-Game")
                + " empty=" + exchange.getRequestHeaders().containsKey("X-Empty")
                + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
                + " body=" + new String(exchange.getRequestBody().readAllBytes())).getBytes()));
        server.createContext("/missing", exchange -> answer(exchange, 404, "nope".getBytes()));
        server.createContext("/file", exchange -> answer(exchange, 200, FILE));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestTextReportsBodyAndStatusAndSendsHeadersAndJson() throws Exception {
        // The header with an empty value must not reach the server (empty=false), and the one with
        // an empty key must not stop the request.
        Listener listener = request(false, "{\"requestId\":\"r1\",\"url\":\"" + url("/echo") + "\",\"headers\":["
                + "{\"key\":\"X-Game\",\"value\":\"hloff\"},{\"key\":\"\",\"value\":\"x\"},{\"key\":\"X-Empty\",\"value\":\"\"}]}");
        JSONObject done = new JSONObject(listener.done.get(0));
        assertEquals("r1", done.getString("requestId"));
        assertEquals(200, done.getInt("statusCode"));
        assertEquals("GET game=hloff empty=false type=null body=", done.getString("bodyText"));

        // For requestText a 404 still counts as a completed request: it comes to OnDone with its
        // status and body, not to OnError.
        done = new JSONObject(request(false, "{\"url\":\"" + url("/missing") + "\"}").done.get(0));
        assertEquals(404, done.getInt("statusCode"));
        assertEquals("nope", done.getString("bodyText"));

        // The lower-case method is expected to go out as POST, and bodyJson becomes the body with
        // a JSON content type.
        done = new JSONObject(request(false, "{\"method\":\"post\",\"url\":\"" + url("/echo") + "\",\"bodyJson\":\"{\\\"score\\\":3}\"}").done.get(0));
        assertEquals("POST game=null empty=false type=application/json; charset=utf-8 body={\"score\":3}", done.getString("bodyText"));

        // A HEAD request must complete with its 404 both without a body and with bodyJson given.
        for (String body : new String[]{"", ",\"bodyJson\":\"{}\""}) {
            done = new JSONObject(request(false, "{\"method\":\"head\",\"url\":\"" + url("/missing") + "\"" + body + "}").done.get(0));
            assertEquals(404, done.getInt("statusCode"));
        }
    }

    @Test
    public void requestTextReportsMalformedRequestsAndClosedPorts() throws Exception {
        // Input that is not JSON must end in OnError with errorType PluginFailure.
        assertEquals("PluginFailure", new JSONObject(request(false, "{not json").errors.get(0)).getString("errorType"));

        // Binding a socket and then closing it yields a port with nothing listening, so the
        // connection must fail and the error must keep the request id.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONObject error = new JSONObject(request(false, "{\"requestId\":\"r2\",\"url\":\"http://127.0.0.1:" + closedPort + "/\"}").errors.get(0));
        assertEquals("ConnectionFailure", error.getString("errorType"));
        assertEquals("r2", error.getString("requestId"));
    }

    @Test
    public void downloadBytesWritesATempFileInTheCacheDirOrReportsTheStatus() throws Exception {
        // setup makes the activity UnityPlayer.currentActivity, whose cache directory the download
        // is expected to write into.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        File cache = UnityPlayer.currentActivity.getCacheDir();

        Listener listener = request(true, "{\"requestId\":\"d1\",\"url\":\"" + url("/file") + "\",\"requestClass\":\"FileDownload\"}");
        File file = new File(new JSONObject(listener.done.get(0)).getString("tempFilePath"));
        assertEquals(cache, file.getParentFile());
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        // The last progress report must count all 100000 bytes.
        JSONObject progress = new JSONObject(listener.progress.get(listener.progress.size() - 1));
        assertEquals(FILE.length, progress.getLong("currentBytes"));
        // Deleted so that the check below sees only what the failed download leaves behind.
        file.delete();

        // Unlike requestText, a download that gets a 404 must report it through OnError as
        // HttpStatus with the code, and must leave no dream_http_ file in the cache.
        JSONObject error = new JSONObject(request(true, "{\"url\":\"" + url("/missing") + "\"}").errors.get(0));
        assertEquals("HttpStatus", error.getString("errorType"));
        assertEquals(404, error.getInt("statusCode"));
        assertFalse(Arrays.stream(cache.list()).anyMatch(name -> name.startsWith("dream_http_")));
    }

    private Listener request(boolean download, String json) throws InterruptedException {
        Listener listener = new Listener();
        if (download)
            DreamNativeHttpClient.downloadBytes(json, listener);
        else
            DreamNativeHttpClient.requestText(json, listener);
        // The timeout turns a missing callback into a failed assertion instead of a hang.
        assertTrue(listener.finished.await(10, TimeUnit.SECONDS));
        return listener;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The lists are copy-on-write because callbacks may run on a thread other than the test's;
     * only OnDone and OnError release the latch, so progress reports don't end the wait.
     */
    private static class Listener implements DreamNativeHttpListener {
        final List<String> done = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();
        final List<String> progress = new CopyOnWriteArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);

        public void OnDone(String jsonResult) {
            done.add(jsonResult);
            finished.countDown();
        }

        public void OnError(String jsonResult) {
            errors.add(jsonResult);
            finished.countDown();
        }

        public void OnProgress(String jsonResult) {
            progress.add(jsonResult);
        }
    }
}
