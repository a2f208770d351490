/*
 * Wraps android.net.Uri percent-encoding, so urlEncode turns "voice room" into "voice%20room" and
 * urlDecode reverses it.
 */
package com.lanrodex.sdk;

import android.net.Uri;

/**
 * Percent-encoding of URL parts, UTF-8 based.
 */
final class HttpUrl {
  private static final HttpUrl ourInstance = new HttpUrl();

  static HttpUrl getInstance() {
    return ourInstance;
  }

  private HttpUrl() {
  }

  String urlEncode(final String unescaped) {
    return Uri.encode(unescaped);
  }

  String urlDecode(final String escaped) {
    return Uri.decode(escaped);
  }
}
