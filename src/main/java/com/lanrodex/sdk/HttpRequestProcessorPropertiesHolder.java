/*
 * Holds one process-wide HttpRequestProcessorProperties instance behind static getProperties and
 * setProperties. It starts as a placeholder that supplies no certificate stream and no output
 * directory and reports the cookie manager as available. setProperties replaces it with whatever
 * implementation is passed. The Android implementation opens the certificate by name from the
 * app's assets, reports cookie manager support by API level, and uses the context's cache
 * directory as the output directory.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class HttpRequestProcessorPropertiesHolder {
  private HttpRequestProcessorPropertiesHolder() {}

  private static class HttpRequestProcessorPropertiesDummy implements HttpRequestProcessorProperties {
    @Override
    public InputStream getCertFile() {
      return null;
    }

    @Override
    public boolean isCookieManagerAvail() {
      return true;
    }

    @Override
    public File getOutputDir() {
      return null;
    }
  }

  public static class HttpRequestProcessorPropertiesAndroid implements HttpRequestProcessorProperties {
    @Override
    public InputStream getCertFile() {
      // When Utils.isEmpty reports the name empty, null is returned without opening any asset.
      if (Utils.isEmpty(mCertFile))
        return null;

      try {
        return mContext.getAssets().open(mCertFile);
      }
      catch (IOException e) {
        // An asset that cannot be opened is logged and gives null, the same result as having no
        // certificate.
        Log.e(e);
      }

      return null;
    }

    @Override
    public boolean isCookieManagerAvail() {
      // True from API level 9 upward.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    @Override
    public File getOutputDir() {
      return mContext.getCacheDir();
    }

    private final Context mContext;
    private final String mCertFile;

    public HttpRequestProcessorPropertiesAndroid(Context context, String certFile) {
      mContext = context;
      mCertFile = certFile;
    }
  }

  public static HttpRequestProcessorProperties getProperties() {
    return mProperties;
  }

  public static void setProperties(HttpRequestProcessorProperties properties) {
    mProperties = properties;
  }

  /**
   * Starts as the placeholder, so getProperties returns an object even before any setProperties
   * call.
   */
  private static HttpRequestProcessorProperties mProperties = new HttpRequestProcessorPropertiesDummy();

  public interface HttpRequestProcessorProperties {
    InputStream getCertFile();
    boolean isCookieManagerAvail();
    File getOutputDir();
  }
}
