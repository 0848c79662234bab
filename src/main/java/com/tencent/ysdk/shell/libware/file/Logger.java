/*
 * Filters log calls through one static level set by init, then passes them to android.util.Log
 * with the given tag or "YSDK".
 */
package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.util.Log;

/**
 * SDK log. Level from YSDK_LOG_LEVEL: 0 silent, 1 (default) errors, warnings and debug lines;
 * debug() lines only show at level 2 and above.
 */
public class Logger {
  private static final String DEFAULT_TAG = "YSDK";
  private static int sLevel = 1;
  private static String sAppId = "";

  private Logger() {
  }

  public static void init(Context context, String appId, String level) {
    sAppId = appId == null ? "" : appId;
    try {
      // A null or non-numeric level such as "abc" fails here and falls back to 1; "2 " is trimmed
      // and parsed as 2.
      sLevel = Integer.parseInt(level.trim());
    } catch (Exception e) {
      sLevel = 1;
    }
    // This line is itself gated by the new level, so level 0 hides it.
    d(DEFAULT_TAG, "Logger init appId:" + sAppId + " level:" + sLevel);
  }

  public static void d(String msg) {
    d(DEFAULT_TAG, msg);
  }

  public static void d(String tag, String msg) {
    if (sLevel >= 1) {
      // String.valueOf turns a null message into "null" before it reaches Log.
      Log.d(tag, String.valueOf(msg));
    }
  }

  /**
   * Detail lines, shown only at level 2 and above.
   */
  public static void debug(String tag, String msg) {
    if (sLevel >= 2) {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void w(String msg) {
    w(DEFAULT_TAG, msg);
  }

  public static void w(String tag, String msg) {
    if (sLevel >= 1) {
      Log.w(tag, String.valueOf(msg));
    }
  }

  public static void e(String msg) {
    e(DEFAULT_TAG, msg);
  }

  public static void e(String tag, String msg) {
    if (sLevel >= 1) {
      Log.e(tag, String.valueOf(msg));
    }
  }

  public static void e(String tag, Throwable throwable) {
    if (sLevel >= 1) {
      // Logs the full stack trace as a single error entry.
      Log.e(tag, Log.getStackTraceString(throwable));
    }
  }
}
