/*
 * Singleton that bridges the byte-array IHttpUrl interface to HttpUrl's String methods, converting
 * bytes to and from String with the platform default charset on each call.
 */
package com.lanrodex.sdk;

import com.lanrodex.sdk.jni.IHttpUrl;

public final class HttpUrlAdapter extends IHttpUrl {
  private static final HttpUrlAdapter ourInstance = new HttpUrlAdapter();

  public static HttpUrlAdapter getInstance() {
    return ourInstance;
  }

  private HttpUrlAdapter() {
  }

  @Override
  public byte[] urlEncode(byte[] unescaped) {
    return HttpUrl.getInstance().urlEncode(new String(unescaped)).getBytes();
  }

  @Override
  public byte[] urlDecode(byte[] escaped) {
    return HttpUrl.getInstance().urlDecode(new String(escaped)).getBytes();
  }
}
