/*
 * Broadcast receiver that passes every received intent unchanged to the AudioChangeListener given
 * at construction, through checkAudioRouteAndApplyChanges.
 */
package com.lanrodex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VxaAudioChangeBroadcastReceiver extends BroadcastReceiver {
    private AudioChangeListener mAudioChangeListener;

    public VxaAudioChangeBroadcastReceiver(AudioChangeListener listener) {
        mAudioChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mAudioChangeListener.checkAudioRouteAndApplyChanges(intent);
    }
}
