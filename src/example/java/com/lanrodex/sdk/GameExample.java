/*
 * Drives the game-service and SDK entry points end to end under Robolectric. It builds the game
 * activity and starts a local HTTP server that keeps its files in a temporary folder. It then
 * calls each feature in turn and prints "call -> result" lines. Robolectric only records the
 * services and activities that the entry points start, so each step takes the next started intent
 * from the shadow application and builds that component by hand. Asynchronous steps are waited on
 * with await, which idles the main looper between short sleeps. The last part calls the SWIG
 * director methods directly, as native code would, against the Java adapters.
 */
package com.lanrodex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.dream.gameservices.Bridge;
import com.dream.gameservices.Post;
import com.dream.gameservices.PushService;
import com.dream.gameservices.R;
import com.dream.gameservices.SaveGameService;
import com.dream.gameservices.TimerService;
import com.dream.gameservices.VideoPlaybackService;
import com.jaldatia.bazaar.util.StringExtKt;
import com.lanrodex.sdk.jni.androidsdkJNI;
import com.sellerix.notification.android.core.UnitySelleRixNotification;
import com.sellerix.notification.android.interfaces.RegisterListener;
import com.sellerix.notification.android.services.SelleRixNotificationJobService;
import com.unity3d.player.UnityPlayerActivity;
import com.zalsavan.nativehttp.DreamNativeHttpClient;
import com.zalsavan.nativehttp.DreamNativeHttpListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

/**
 * Plays Unity's part: starts the game's activity and the stand-in server, then calls each entry
 * point as the game does and prints what it gives back. It sits in the voice SDK's package because
 * it also plays the native core's part, which calls that SDK's services back. Not a test: it
 * asserts nothing. Run it with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playTheGame() throws Exception {
        // setup() takes the activity through create, start and resume, and the same activity
        // serves as the Context for the Bridge calls.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        File data = Files.createTempDirectory("standin").toFile();
        // Port 0 lets the OS pick a free port. The server keeps its files under the temp folder,
        // which later steps read back (confirms.txt, saves/).
        StandInServer server = new StandInServer(0, data).start();
        String product = app.getPackageName();

        Bridge.AddTimer(game, "castle", 90, 90, "Castle", "Your castle is built", false, "");
        print("AddTimer + GetOngoingTimers", Bridge.GetOngoingTimers(game));
        // Moves the shadowed clock 91 s, past the 90 passed to AddTimer, before the timer service
        // runs its check.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(91));
        Bridge.StartTimerService(game);
        // Robolectric only records startService calls, so the service is built from the recorded
        // intent and given one start command by hand.
        Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        print("timer service check, GetDoneTimers", Bridge.GetDoneTimers(game) + ", notification while the game is in the foreground: " + lastNotificationTitle());

        // Push 1 has an empty title and gift; push 2 below carries both.
        server.queuePush(product, push(1, product, "", ""));
        Bridge.StartPushListener(game, server.url("/push"), server.url("/push/confirm"), "player-1", 60000);
        // The same service instance takes both start commands, one per queued push.
        var push = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create();
        push.startCommand(0, 1);
        // Waits for the poll's AsyncTask, Post.asyncTask, to finish before the next push is
        // queued.
        await(GameExample::pushPollFinished);
        server.queuePush(product, push(2, product, "Double coins weekend", "coins:500"));
        push.startCommand(0, 2);
        await(GameExample::pushPollFinished);
        await(GameExample::pushPollFinished);
        print("push listener, notification", lastNotificationTitle() + ", confirms: "
                + new String(Files.readAllBytes(new File(data, "confirms.txt").toPath())).trim());
        Bridge.GetGiftFromPush();
        print("GetGiftFromPush", Bridge.GetGiftFromPush());

        Bridge.Share(game, "Beat my score: 4200");
        // The started activity is a chooser, so the shared intent is read from its EXTRA_INTENT.
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        print("Share", shared.getAction() + " " + shared.getStringExtra(Intent.EXTRA_TEXT));
        Bridge.OpenProductPage(game, product);
        print("OpenProductPage", shadowOf(app).getNextStartedActivity().getDataString());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Puts en.txt in the public Downloads folder before GetTextFromDownloads("en") is called.
        Files.write(new File(downloads, "en.txt").toPath(), "Welcome, builder!\n".getBytes());
        print("GetTextFromDownloads(en)", Bridge.GetTextFromDownloads("en"));

        VideoPlaybackService.Show(game, "file:///sdcard/intro.mp4", "Skip", skipped -> print("video callback", "skipped=" + skipped));
        // The player activity is built from the intent that Show started. Clicking the cover and
        // then the skip button drives the callback passed to Show.
        Activity video = Robolectric.buildActivity(VideoPlaybackService.class, shadowOf(app).getNextStartedActivity()).setup().get();
        video.findViewById(R.id.fullscreen_cover).performClick();
        video.findViewById(R.id.video_skip).performClick();

        byte[] save = "{\"level\":7,\"coins\":1200}".getBytes();
        SaveGameService.Launch(game, server.url("/save"), save);
        Robolectric.buildService(SaveGameService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The upload is expected at saves/000000.bin in the server's folder. Waiting for its
        // length to equal the 24 save bytes, rather than just for the file to exist, avoids
        // reading a partly written file.
        File upload = new File(data, "saves/000000.bin");
        await(() -> upload.length() == save.length);
        print("SaveGameService.Launch, server stored", new String(Files.readAllBytes(upload.toPath())));

        print("requestText", http(false, "{\"requestId\":\"t1\",\"method\":\"POST\",\"url\":\"" + server.url("/v1/client/register")
                + "\",\"bodyJson\":\"{\\\"client_id\\\":\\\"web\\\",\\\"device_id\\\":\\\"tablet\\\"}\"}"));
        // A JDK HttpServer on a free loopback port serves the 24 save bytes with a fixed
        // Content-Length for downloadBytes, and is stopped right after.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/levels/pack.bin", exchange -> {
            exchange.sendResponseHeaders(200, save.length);
            exchange.getResponseBody().write(save);
            exchange.close();
        });
        files.start();
        print("downloadBytes", http(true, "{\"requestId\":\"d1\",\"url\":\"http://127.0.0.1:" + files.getAddress().getPort() + "/levels/pack.bin\"}"));
        files.stop(0);

        // A one-slot array lets the anonymous listener hand back the token, or "error: " plus the
        // message, to this method.
        String[] token = new String[1];
        UnitySelleRixNotification notifications = UnitySelleRixNotification.GetInstance();
        notifications.SetUnityContext(game);
        notifications.InitSelleRixNotification(server.url("/"), "product-token", "player-1", "device-1", 200, 3600, new RegisterListener() {
            public void OnRegisterDone(String clientToken) {
                token[0] = clientToken;
            }

            public void OnRegisterError(String error) {
                token[0] = "error: " + error;
            }
        }, json -> print("OnNotificationReceived", json));
        // Ends on either listener callback, since both set token[0].
        await(() -> token[0] != null);
        print("InitSelleRixNotification, OnRegisterDone", token[0]);
        server.queueNotification("player-1", "{\"_id\":\"n1\",\"notification_obj\":{\"title\":\"Raid tonight\",\"body\":\"Join your clan\"}}");
        Thread.sleep(250);
        // Runs the job service's onStartJob directly, with null parameters, instead of through
        // JobScheduler.
        Robolectric.buildService(SelleRixNotificationJobService.class).create().get().onStartJob(null);
        await(() -> UnitySelleRixNotification.GetServerTime() > 0);
        print("GetVersion, GetServerTime", UnitySelleRixNotification.GetVersion() + ", " + UnitySelleRixNotification.GetServerTime());

        // From here the SWIG director methods are called as the native library would call them,
        // with the Java adapter singletons as targets.
        print("JniHelpers.init", String.valueOf(JniHelpers.init(game)));
        print("INetwork.getApplicationUUID", new String(androidsdkJNI.SwigDirector_INetwork_getApplicationUUID(Network.getInstance())));
        print("IHttpUrl.urlEncode(voice room)", new String(androidsdkJNI.SwigDirector_IHttpUrl_urlEncode(HttpUrlAdapter.getInstance(), "voice room".getBytes())));
        print("ICryptoFunctions.md5Base64(voice)", new String(androidsdkJNI.SwigDirector_ICryptoFunctions_md5Base64(CryptoFunctionsAdapter.getInstance(), "voice".getBytes())));
        int[] status = new int[1];
        byte[] body = "{\"client_id\":\"voice\",\"device_id\":\"device-1\"}".getBytes();
        // The arguments follow process's order: request id 1, host and port taken from the server
        // URL without its scheme, and plain HTTP. Then come a 5000 ms timeout, no ETag, caching
        // off, the body written to register.json in the cache folder, and four header slots.
        androidsdkJNI.SwigDirector_HttpRequestProcessorBase_process(HttpRequestProcessorAdapter.getInstance(), 1, "POST".getBytes(),
                "application/json".getBytes(), body.length, body,
                server.url("").replace("http://", "").getBytes(), "/v1/client/register".getBytes(), false, 5000, new byte[0],
                game.getCacheDir().getPath().getBytes(), 0, "register.json".getBytes(), status, new int[1], new byte[4][], new byte[4][]);
        // Prints the status written into status[0] and the body saved to the file.
        print("HttpRequestProcessor.process", status[0] + " " + new String(Files.readAllBytes(new File(game.getCacheDir(), "register.json").toPath())));

        print("String.fromBase64(R2FtZSBvdmVy)", new String(StringExtKt.fromBase64("R2FtZSBvdmVy")));
        server.stop();
    }

    /**
     * Runs one DreamNativeHttpClient call and blocks up to 10 s on the latch. OnError goes through
     * OnDone so failures print too, and a timeout returns null.
     */
    private String http(boolean download, String request) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        String[] result = new String[1];
        DreamNativeHttpListener listener = new DreamNativeHttpListener() {
            public void OnDone(String json) {
                result[0] = json;
                done.countDown();
            }

            public void OnError(String json) {
                OnDone(json);
            }

            public void OnProgress(String json) {
            }
        };
        if (download)
            DreamNativeHttpClient.downloadBytes(request, listener);
        else
            DreamNativeHttpClient.requestText(request, listener);
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    /**
     * Builds one push record. Title and gift are inserted without escaping, so they must not
     * contain quotes. The clients field is itself a JSON string, hence its escaped quotes.
     */
    private static String push(int id, String product, String title, String gift) {
        return "{\"id\":" + id + ",\"product_id\":\"" + product + "\",\"title\":\"" + title + "\",\"message\":\"Log in now\",\"icon\":\"\","
                + "\"type\":null,\"sound\":true,\"vibrate\":true,\"vibrate_pattern\":\"\",\"uri\":\"\",\"gift\":\"" + gift + "\","
                + "\"clients\":\"{\\\"clients\\\":[]}\"}";
    }

    private String lastNotificationTitle() {
        var all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns the title of the last notification the shadow manager recorded, or "none" when
        // nothing was posted.
        return all.isEmpty() ? "none" : all.get(all.size() - 1).extras.getString("android.title");
    }

    private static void print(String call, String result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s, running pending main-looper tasks on
     * each turn. On timeout it returns quietly, and the next print shows whatever state was
     * reached.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean pushPollFinished() {
        return Post.asyncTask.getStatus() == AsyncTask.Status.FINISHED;
    }
}
