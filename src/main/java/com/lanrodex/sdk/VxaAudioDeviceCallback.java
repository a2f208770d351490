/*
 * Turns audio device add and remove callbacks into Intents with action "VxaDevicesAdded" or
 * "VxaDevicesRemoved". Each goes to the listener's checkAudioRouteAndApplyChanges, the same method
 * the broadcast receiver calls. The device arrays are not passed on.
 */
package com.lanrodex.sdk;

import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

class VxaAudioDeviceCallback extends AudioDeviceCallback {
    private AudioChangeListener mAudioChangeListener;

    VxaAudioDeviceCallback(AudioChangeListener listener) {
        mAudioChangeListener = listener;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        Intent intent = new Intent("VxaDevicesAdded");
        mAudioChangeListener.checkAudioRouteAndApplyChanges(intent);
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        Intent intent = new Intent("VxaDevicesRemoved");
        mAudioChangeListener.checkAudioRouteAndApplyChanges(intent);
    }
}
