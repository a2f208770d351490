/*
 * Stream and byte helpers, used by HttpRequestProcessorAdapter to copy a response into a file and
 * close its streams.
 */
package com.lanrodex.sdk;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Utils {
  private Utils() {
  }

  static boolean isEmpty(final String text) {
    return text == null || text.isEmpty();
  }

  /**
   * Copies in 8 KB chunks until end of stream; neither stream is closed here.
   */
  static void copy(final InputStream in, final OutputStream out) throws IOException {
    final byte[] buffer = new byte[8192];
    int read;

    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  /**
   * Closes each non-null stream, ignoring failures.
   */
  static void close(final Closeable... closeables) {
    for (final Closeable closeable : closeables) {
      if (closeable != null) {
        try {
          closeable.close();
        }
        catch (final IOException ignored) {}
      }
    }
  }

  /**
   * Empty data counts as valid. Each byte is read as a character, so only 0-9, a-f and A-F pass.
   */
  static boolean isValidHexString(final byte[] data) {
    for (final byte b : data) {
      if (Character.digit(b, 16) < 0) {
        return false;
      }
    }

    return true;
  }
}
