package com.lanrodex.sdk.jni;

/**
 * Static forwarders to native functions. Arguments and results pass through unchanged, with no
 * checks in Java.
 */
public class androidsdk {
  public static void report_absent_initialization() {
    androidsdkJNI.report_absent_initialization();
  }

  public static int vx_set_lanrodex_aec_enabled(int value) {
    return androidsdkJNI.vx_set_lanrodex_aec_enabled(value);
  }

  public static int vx_set_platform_aec_enabled(int value) {
    return androidsdkJNI.vx_set_platform_aec_enabled(value);
  }

  public static int vx_get_dynamic_voice_processing_switching_enabled(int[] enabled) {
    return androidsdkJNI.vx_get_dynamic_voice_processing_switching_enabled(enabled);
  }

}
