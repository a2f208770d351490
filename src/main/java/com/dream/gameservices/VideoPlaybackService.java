/*
 * Plays a video full screen and reports when it ends. Show stores the file name, skip text and
 * callback in static fields and starts the activity, which reads them in onCreate. Tapping the
 * screen or pressing back fades in a skip button that hides again 2.5 seconds after the latest
 * tap. Skipping, completion and setup errors all go through CloseVideo, which calls the callback
 * and finishes. The playback position is saved in onSaveInstanceState and restored in onResume.
 */
package com.dream.gameservices;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoPlaybackService extends Activity {
    private TextView mSkipButton;
    private VideoView mVideoView;
    /**
     * These fields are static so Show can pass values to the activity instance Android creates;
     * each new Show replaces them.
     */
    private static String mFileName;
    private static String mSkipText;
    private static VideoCallback mCallback;

    public static void Show(Activity activity, String fileName, String skipText, VideoCallback callback) {
        mFileName = fileName;
        mSkipText = skipText;
        mCallback = callback;
        activity.startActivity(new Intent(activity, VideoPlaybackService.class));
    }

    private int mStopPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Hide notification and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        try {
            // Set up the skip button, hidden at first
            mSkipButton = findViewById(R.id.video_skip);
            mSkipButton.setText(mSkipText);
            mSkipButton.setVisibility(View.INVISIBLE);
            mSkipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    CloseVideo(true);
                }
            });

            // Play Video
            mVideoView = findViewById(R.id.video_view);
            mVideoView.setVideoURI(Uri.parse(mFileName));

            // A recreated screen resumes from the saved position; onResume does the seek and
            // starts playback.
            mStopPosition = (savedInstanceState != null)?  savedInstanceState.getInt("position") : 0;
            // Close screen when video is done
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    CloseVideo(false);
                }
            });

            // Show the skip button if fullscreen is clicked.
            findViewById(R.id.fullscreen_cover).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    ShowSkipButton();
                }
            });
        }catch (Exception ex) {
            // Any setup failure closes the screen at once and reports it as skipped (true).
            Log.e("unity", "[ZalsaVan.AndroidGameServices.VideoPlaybackService] Exception: " + ex);
            CloseVideo(true);
        }
    }

    // When the window gains focus, hide the system UI.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus leaves the flags as they are; on regaining focus, immersive sticky mode
        // hides the bars again.
        if (false == hasFocus)
            return;
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it only shows the skip button.
        ShowSkipButton();
    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            // Exceptions are ignored, for instance when onCreate failed before mVideoView was set.
            mVideoView.seekTo(mStopPosition);
            mVideoView.start();
        }catch (Exception exc) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stop the playback
        mStopPosition = mVideoView.getCurrentPosition(); //stopPosition is an int
        // The position read above is what onResume seeks to if this same instance resumes.
        mVideoView.pause();

        // Save the current playback position (in milliseconds) to the
        // instance state bundle.
        savedInstanceState.putInt("position", mStopPosition);
    }

    private void CloseVideo(boolean abort) {
        // After the process was killed and the screen recreated, no game waits for the callback.
        if (mCallback != null)
            mCallback.OnVideoShown(abort);
        finish();
    }

    /**
     * Counts ShowSkipButton calls; a delayed hide runs only if no call came after the one that
     * scheduled it.
     */
    private int mLastHideCallId = 0;

    private void ShowSkipButton() {
        // For example, taps at 0 s and 2 s schedule hides at 2.5 s and 4.5 s. The first sees a
        // newer id and does nothing, so the button stays until 4.5 s.
        ++mLastHideCallId;
        final int callId = mLastHideCallId;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (callId == mLastHideCallId) {
                    HideSkipButton();
                }
            }
        }, 2500);
        // A button that is already visible only gets its hide timer reset, without fading in
        // again.
        if (mSkipButton.getVisibility() == View.VISIBLE)
            return;
        mSkipButton.setVisibility(View.VISIBLE);
        mSkipButton.setAlpha(0);
        mSkipButton.animate().alpha(1).setDuration(1000);
    }
    private void HideSkipButton() {
        mSkipButton.animate().alpha(0).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The button is made INVISIBLE only after the fade ends, so it stops taking clicks
                // once it can no longer be seen.
                mSkipButton.setVisibility(View.INVISIBLE);
            }
        });
    }
}
