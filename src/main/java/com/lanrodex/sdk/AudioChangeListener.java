package com.lanrodex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.lanrodex.sdk.jni.androidsdk;

/**
 * Follows the audio route. Where the native core reports dynamic voice processing switching on,
 * echo cancellation follows the route: the platform's on the built-in speaker and earpiece, the
 * SDK's own on a headset or Bluetooth device.
 */
final class AudioChangeListener {
  private static final AudioChangeListener sInstance = new AudioChangeListener();

  private AudioManager mAudioManager;

  /**
   * The route of the last check, as an AudioDeviceInfo type.
   */
  int mRoute;

  private AudioChangeListener() {
  }

  static AudioChangeListener getInstance() {
    return sInstance;
  }

  void register(final Context context) {
    mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    final IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
    filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
    filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    context.getApplicationContext().registerReceiver(new VxaAudioChangeBroadcastReceiver(this), filter);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      mAudioManager.registerAudioDeviceCallback(new VxaAudioDeviceCallback(this), null);
    }
  }

  void checkAudioRouteAndApplyChanges(final Intent intent) {
    mRoute = currentRoute();

    final int[] switching = { 0 };
    if (androidsdk.vx_get_dynamic_voice_processing_switching_enabled(switching) == 0 && switching[0] != 0) {
      final boolean builtIn = mRoute == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER || mRoute == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
      androidsdk.vx_set_platform_aec_enabled(builtIn ? 1 : 0);
      androidsdk.vx_set_lanrodex_aec_enabled(builtIn ? 0 : 1);
    }
  }

  private int currentRoute() {
    if (mAudioManager.isBluetoothScoOn()) {
      return AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
    }

    if (mAudioManager.isBluetoothA2dpOn()) {
      return AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
    }

    if (mAudioManager.isWiredHeadsetOn()) {
      return AudioDeviceInfo.TYPE_WIRED_HEADSET;
    }

    return mAudioManager.isSpeakerphoneOn() ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
  }
}
