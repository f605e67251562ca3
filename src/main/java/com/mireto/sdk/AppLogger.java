package com.mireto.sdk;

import android.util.Log;

/**
 * The SDK's logging entry point.
 */
public final class AppLogger {
  private AppLogger() {}

  public static void error(String tag, String msg, Throwable tr) {
    Log.e(tag, msg, tr);
  }
}
