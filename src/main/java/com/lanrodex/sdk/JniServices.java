/*
 * Singleton extending IJniServices, created on first getInstance through a holder class;
 * setContext keeps only the context's cache directory.
 */
package com.lanrodex.sdk;

import android.content.Context;

import com.lanrodex.sdk.jni.IJniServices;

import java.io.File;

final class JniServices extends IJniServices {
  public static JniServices getInstance() {
    return JniServicesHolder.sInstance;
  }

  public void setContext(final Context context) {
    mCacheDir = context.getCacheDir();
  }

  private static final class JniServicesHolder {
    private static JniServices sInstance = new JniServices();
  }

  private File mCacheDir;
}
