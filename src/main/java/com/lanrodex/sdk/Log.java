package com.lanrodex.sdk;

class Log {
  private Log() {
  }

  private final static String DEFAULT_LOG_TAG = "Lanrodex";

  /**
   * Tags with the class of the first stack frame not belonging to Log. It uses "Lanrodex" only if
   * every frame is Log's.
   */
  private static String getLogTag() {
    for (final StackTraceElement stackTraceElement : new Throwable().getStackTrace()) {
      if (!stackTraceElement.getClassName().equals(Log.class.getName())) {
        return stackTraceElement.getClassName();
      }
    }

    return DEFAULT_LOG_TAG;
  }

  public static void e(final Throwable throwable) {
    // Quiet mode suppresses both stderr and logcat output.
    if (!sQuiet) {
      throwable.printStackTrace();
      android.util.Log.e(getLogTag(), android.util.Log.getStackTraceString(throwable));
    }
  }

  public static void e(final String message) {
    if (!sQuiet) {
      System.err.println(message);
      android.util.Log.e(getLogTag(), message);
    }
  }

  static void setQuiet(final boolean quiet) {
    sQuiet = quiet;
  }

  private static boolean sQuiet = false;
}
