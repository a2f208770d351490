/*
 * Performs one-time SDK setup. It loads the native library "lanrodex-sdk" and any extra libraries,
 * hands the context to the audio listener, network and JNI services singletons, and installs the
 * Android properties. It then copies the optional certificate asset into the cache directory as
 * ca-bundle.crt and calls JavaServices.Initialize with the adapter singletons. sInitialized is set
 * only after every step succeeds, so a call that returns false can be repeated and starts over.
 */
package com.lanrodex.sdk;

import android.app.ActivityManager;
import android.content.Context;

import com.lanrodex.sdk.jni.JavaServices;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public final class JniHelpers {
  /**
   * Daemon timer, so the memory logging it runs does not keep the process alive.
   */
  private static Timer sMemoryConsumptionTimer = new Timer(true);

  private static boolean sInitialized;

  private JniHelpers() {}

  public static boolean init(final Context context) {
    return init(context, null);
  }

  public static boolean init(final Context context, final String certFile) {
    return init(context, certFile, new String[0]);
  }

  public static boolean init(final Context context, final String certFile, final String[] libraryNames) {
    if (sInitialized) {
      return true;
    }

    try {
      System.loadLibrary("lanrodex-sdk");

      for (final String libraryName : libraryNames) {
        System.loadLibrary(libraryName);
      }
    }
    catch (final Exception | UnsatisfiedLinkError e) {
      Log.e(e);
      return false;
    }

    AudioChangeListener.getInstance().register(context);

    Network.getInstance().setContext(context);

    JniServices.getInstance().setContext(context);

    // From here on, getCertFile, getOutputDir and isCookieManagerAvail use this context and
    // certificate name instead of the placeholder.
    HttpRequestProcessorPropertiesHolder.setProperties(
        new HttpRequestProcessorPropertiesHolder.HttpRequestProcessorPropertiesAndroid(context, certFile)
    );

    if (certFile != null) {
      final String storageDir = context.getCacheDir().getAbsolutePath();
      InputStream ins = null;
      FileOutputStream fos = null;

      try {
        ins = context.getAssets().open(certFile);
        // The copy lands at cacheDir/ca-bundle.crt. A failure returns false before the native
        // services are initialized.
        fos = new FileOutputStream(storageDir + "/ca-bundle.crt");

        Utils.copy(ins, fos);
      }
      catch (final IOException e) {
        Log.e(e);

        return false;
      }
      finally {
        Utils.close(fos);
        Utils.close(ins);
      }
    }

    // One-element array used as an out parameter: Initialize may write an interval into it, and a
    // value of 0 or less leaves the memory timer off.
    final int[] memoryIntervalInSeconds = { 0 };
    JavaServices.Initialize(
        HttpRequestProcessorAdapter.getInstance(),
        CryptoFunctionsAdapter.getInstance(),
        HttpUrlAdapter.getInstance(),
        Network.getInstance(),
        JniServices.getInstance(),
        memoryIntervalInSeconds
    );

    if (memoryIntervalInSeconds[0] > 0) {
      // First run after 1000 ms, then every interval seconds. For example, an interval of 5 gives
      // a period of 5000 ms.
      sMemoryConsumptionTimer.scheduleAtFixedRate(
          new TimerTask() {
            @Override
            public void run() {
              final android.os.Debug.MemoryInfo[] memInfo = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
              // Nine slash-separated values in dalvik, native, other order, each given as private
              // dirty, PSS, shared dirty.
              android.util.Log.d(
                  "java_memory",
                  String.format(
                      "%d/%d/%d/%d/%d/%d/%d/%d/%d",
                      memInfo[0].dalvikPrivateDirty,
                      memInfo[0].dalvikPss,
                      memInfo[0].dalvikSharedDirty,
                      memInfo[0].nativePrivateDirty,
                      memInfo[0].nativePss,
                      memInfo[0].nativeSharedDirty,
                      memInfo[0].otherPrivateDirty,
                      memInfo[0].otherPss,
                      memInfo[0].otherSharedDirty
                  )
              );
            }
          },
          1000,
          memoryIntervalInSeconds[0] * 1000
      );
    }

    sInitialized = true;

    return true;
  }
}
