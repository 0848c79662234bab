/*
 * Static facade whose methods pass the tag, message or throwable unchanged to the shell package's
 * Logger of the same name.
 */
package com.tencent.ysdk.libware.file;

/**
 * Log for the plugin-facing classes; writes through the SDK log.
 */
public class Logger {
  /**
   * Private, so the class is used only through its static methods.
   */
  private Logger() {
  }

  public static void d(String msg) {
    com.tencent.ysdk.shell.libware.file.Logger.d(msg);
  }

  public static void d(String tag, String msg) {
    com.tencent.ysdk.shell.libware.file.Logger.d(tag, msg);
  }

  public static void e(String msg) {
    com.tencent.ysdk.shell.libware.file.Logger.e(msg);
  }

  public static void e(String tag, String msg) {
    com.tencent.ysdk.shell.libware.file.Logger.e(tag, msg);
  }

  public static void e(String tag, Throwable throwable) {
    com.tencent.ysdk.shell.libware.file.Logger.e(tag, throwable);
  }
}
