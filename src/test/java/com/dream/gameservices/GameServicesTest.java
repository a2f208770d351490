/*
 * Robolectric tests that drive Bridge, AppLayer, FilesService, VideoPlaybackService and
 * SaveGameService against the test application and a set-up UnityPlayerActivity, then check the
 * intents, files and callbacks they produce. Most checks take the next started activity or service
 * from the shadow application. Each call must therefore be followed by exactly one read, in the
 * same order, or later assertions see the wrong intent. The upload test runs a StandInServer over
 * a temporary folder and reads back what it wrote to disk.
 */
package com.dream.gameservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup() takes the activity through create, start and resume, so calls that need a live
     * activity can use it.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void intentsAndStorePagesStartTheirActivities() {
        // The five-argument form sets the data, type, action and target package on the intent, and
        // the test reads each one back.
        Bridge.OpenIntent(app, "https://example.com/game", "text/html", Intent.ACTION_VIEW, "com.android.chrome");
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/game", intent.getDataString());
        assertEquals("text/html", intent.getType());
        assertEquals("com.android.chrome", intent.getPackage());

        // The three-argument form takes a short action word; "edit" must map to
        // Intent.ACTION_EDIT.
        Bridge.OpenIntent(activity, "myket://comment?id=game", "edit");
        intent = nextActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("myket://comment?id=game", intent.getDataString());

        // Each store call must start one intent aimed at the store package checked in
        // assertStorePage, with the action and the details or collection URI shown.
        Bridge.OpenProductPage(activity, "com.example.game");
        assertStorePage(Intent.ACTION_VIEW, "bazaar://details?id=com.example.game");
        Bridge.OpenCafebazaarSurveyPage(activity, "com.example.game");
        assertStorePage(Intent.ACTION_EDIT, "bazaar://details?id=com.example.game");
        Bridge.OpenDeveloperPage(activity, "dream");
        assertStorePage(Intent.ACTION_VIEW, "bazaar://collection?slug=by_author&aid=dream");
    }

    @Test
    public void shareSendsTextAndImageThroughAChooser() {
        // Share starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT rather than from the started intent itself.
        Bridge.Share(activity, "Play with me");
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));

        // With an image path, the send intent also carries in EXTRA_STREAM a file URI built from
        // that path.
        Bridge.Share(activity, "My score", "/sdcard/score.png");
        send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/score.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void installedAppCheckFinishesTheGameOnlyWhenATargetAppIsInstalled() {
        // With nothing installed, the check lets the game go on, so the activity must not be
        // finishing.
        AppLayer.InitialCheck(activity);
        Bridge.AppLayer();
        assertFalse(activity.isFinishing());

        // Installing a package in the shadow package manager and running InitialCheck again makes
        // AppLayer finish the activity and show a toast whose text must match the one asserted.
        PackageInfo target = new PackageInfo();
        target.packageName = "";
        target.applicationInfo = new ApplicationInfo();
        target.applicationInfo.packageName = "";
        shadowOf(app.getPackageManager()).installPackage(target);
        AppLayer.InitialCheck(activity);
        Bridge.AppLayer();
        assertTrue(activity.isFinishing());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesAreReadMovedAndExtracted() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The file holds two lines, and only the first line is expected back from
        // GetTextFromDownloads.
        Files.write(new File(downloads, "fa.txt").toPath(), "\u0633\u0644\u0627\u0645\nsecond".getBytes(StandardCharsets.UTF_8));
        assertEquals("\u0633\u0644\u0627\u0645", Bridge.GetTextFromDownloads("fa"));
        // No de.txt exists, so the answer only has to mention the missing file's name.
        assertTrue(Bridge.GetTextFromDownloads("de").contains("de.txt"));

        File internal = new File(FilesService.getInternalStorageDirectory(app), "shot.png");
        Files.write(internal.toPath(), new byte[]{1, 2, 3});
        // The target is in a shots subfolder that nothing creates beforehand, so a successful move
        // implies the folder is made on the way.
        File external = new File(FilesService.getPicturesFolder(app, "Game"), "shots/shot.png");
        assertTrue(FilesService.moveToExternalStorage(app, internal.getPath(), external.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(external.toPath()));
        // A move copies the bytes and removes the source, so a second move of the now missing
        // source returns false.
        assertFalse(internal.exists());
        assertFalse(FilesService.moveToExternalStorage(app, internal.getPath(), external.getPath()));

        // The extracted file must match the raw resource byte for byte.
        String extracted = FilesService.extractRawResource(app, R.drawable.def, "def.png");
        try (InputStream resource = app.getResources().openRawResource(R.drawable.def)) {
            assertArrayEquals(resource.readAllBytes(), Files.readAllBytes(new File(extracted).toPath()));
        }

        // Only MEDIA_MOUNTED counts as writable; storage mounted read-only does not.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FilesService.isExternalStorageWritable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(FilesService.isExternalStorageWritable());
    }

    @Test
    public void videoScreenShowsSkipOnTapAndCallsBackOnSkipOrEnd() {
        List<Boolean> skipped = new ArrayList<>();
        // The callback receives true on skip and false when the video plays to its end, and the
        // list records the order.
        VideoPlaybackService.Show(activity, "file:///sdcard/intro.mp4", "Skip intro", skipped::add);
        Intent intent = nextActivity();
        // The activity is built from the very intent Show started, so it sees the same file name
        // and skip text.
        VideoPlaybackService video = Robolectric.buildActivity(VideoPlaybackService.class, intent).setup().get();
        TextView skip = video.findViewById(R.id.video_skip);
        assertEquals("Skip intro", skip.getText().toString());
        // The skip label starts hidden and appears only after a tap on the full-screen cover.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        video.findViewById(R.id.fullscreen_cover).performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(List.of(true), skipped);
        assertTrue(video.isFinishing());

        // A second instance checks the end-of-video path: firing the VideoView's completion
        // listener calls back with false and finishes the activity.
        video = Robolectric.buildActivity(VideoPlaybackService.class, intent).setup().get();
        VideoView view = video.findViewById(R.id.video_view);
        assertEquals("file:///sdcard/intro.mp4", shadowOf(view).getVideoURIString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(List.of(true, false), skipped);
        assertTrue(video.isFinishing());

        // Clearing the static file name and callback imitates the process being killed while the
        // intent survives; the activity must then finish at once instead of playing.
        ReflectionHelpers.setStaticField(VideoPlaybackService.class, "mFileName", null);
        ReflectionHelpers.setStaticField(VideoPlaybackService.class, "mCallback", null);
        assertTrue("recreated after the process was killed", Robolectric.buildActivity(VideoPlaybackService.class, intent).setup().get().isFinishing());
    }

    @Test
    public void saveUploadDeliversTheBytesToTheServer() throws Exception {
        File data = folder.newFolder();
        StandInServer server = new StandInServer(0, data).start();
        try {
            byte[] save = "{\"coins\":120}".getBytes(StandardCharsets.UTF_8);
            // Launch only asks for a service start. The test then builds that service from the
            // next started intent and runs one start command to do the upload.
            SaveGameService.Launch(activity, server.url("/save"), save);
            Robolectric.buildService(SaveGameService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // The upload is expected at saves/000000.bin in the server's data folder, and the wait
            // ends once its length equals the 13 bytes of the save.
            File upload = new File(data, "saves/000000.bin");
            Await.until(() -> upload.length() == save.length);
            assertArrayEquals(save, Files.readAllBytes(upload.toPath()));
        } finally {
            server.stop();
        }
    }

    /**
     * Store page intents must carry the given action and URI and target one fixed store package
     * for all three store calls.
     */
    private void assertStorePage(String action, String uri) {
        Intent intent = nextActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
        assertEquals("com.farsitel.bazaar", intent.getPackage());
    }

    /**
     * Takes the next started activity intent from the shadow application; each call consumes one,
     * and it returns null when none remain.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }
}
