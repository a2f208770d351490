/*
 * Callback for the video screen; OnVideoShown gets true when playback was skipped or failed.
 */
package com.dream.gameservices;

public interface VideoCallback {
    void OnVideoShown(boolean showSkip);
}
