/*
 * Stand-in for the Bugly crash-report SDK (com.tencent.bugly.opengame.crashreport.CrashReport):
 * the members BuglyModule calls. No crash service is reached: initCrashReport installs an
 * uncaught-exception handler that asks the strategy's CrashHandleCallback for its extras and
 * writes the report as text to <files>/bugly/crash_<time>.txt, then hands the exception on to the
 * handler that was there before.
 */
package com.tencent.bugly.opengame.crashreport;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CrashReport {
  private static final String TAG = "BuglyStandin";
  public static final int CRASHTYPE_JAVA_CRASH = 0;
  private static Context sContext;
  private static String sAppId = "";
  private static String sDeviceModel = "";
  private static String sUserId = "";
  private static UserStrategy sStrategy;
  private static Thread.UncaughtExceptionHandler sPrevious;
  private static final Thread.UncaughtExceptionHandler HANDLER = new Thread.UncaughtExceptionHandler() {
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
      try {
        writeReport(error);
      } catch (Throwable e) {
        Log.e(TAG, "crash report not written: " + e);
      }
      if (sPrevious != null) {
        sPrevious.uncaughtException(thread, error);
      }
    }
  };

  public static class CrashHandleCallback {
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
        String errorStack) {
      return null;
    }

    public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
        String errorStack) {
      return null;
    }
  }

  public static class UserStrategy {
    String packageName = "";
    String version = "";
    String channel = "";
    long reportDelay;
    CrashHandleCallback callback;

    public UserStrategy(Context context) {
    }

    public void setAppPackageName(String name) {
      packageName = name;
    }

    public void setAppVersion(String appVersion) {
      version = appVersion;
    }

    public void setAppChannel(String appChannel) {
      channel = appChannel;
    }

    public void setAppReportDelay(long delayMs) {
      reportDelay = delayMs;
    }

    public void setCrashHandleCallback(CrashHandleCallback handleCallback) {
      callback = handleCallback;
    }
  }

  public static void setDeviceModel(Context context, String model) {
    sDeviceModel = model;
  }

  public static void setUserId(String userId) {
    sUserId = userId;
  }

  /**
   * The debug flag is ignored here, while Bugly's own initCrashReport uses it to turn on its debug
   * logging.
   */
  public static synchronized void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    sContext = context;
    sAppId = appId;
    sStrategy = strategy;
    if (Thread.getDefaultUncaughtExceptionHandler() != HANDLER) {
      sPrevious = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(HANDLER);
    }
    Log.i(TAG, "crash report on for app " + appId);
  }

  private static void writeReport(Throwable error) throws Exception {
    StringWriter stack = new StringWriter();
    error.printStackTrace(new PrintWriter(stack));
    String type = error.getClass().getName();
    String message = String.valueOf(error.getMessage());
    StringBuilder report = new StringBuilder()
        .append("appId=").append(sAppId).append('\n')
        .append("package=").append(sStrategy == null ? "" : sStrategy.packageName).append('\n')
        .append("version=").append(sStrategy == null ? "" : sStrategy.version).append('\n')
        .append("channel=").append(sStrategy == null ? "" : sStrategy.channel).append('\n')
        .append("model=").append(sDeviceModel).append('\n')
        .append("userId=").append(sUserId).append('\n')
        .append("errorType=").append(type).append('\n')
        .append("errorMessage=").append(message).append('\n');
    CrashHandleCallback callback = sStrategy == null ? null : sStrategy.callback;
    if (callback != null) {
      Map<String, String> userData = callback.onCrashHandleStart(CRASHTYPE_JAVA_CRASH, type, message, stack.toString());
      if (userData != null) {
        for (Map.Entry<String, String> entry : userData.entrySet()) {
          report.append("userData.").append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
      }
      byte[] extra = callback.onCrashHandleStart2GetExtraDatas(CRASHTYPE_JAVA_CRASH, type, message, stack.toString());
      report.append("extraData=").append(extra == null ? "" : Base64.encodeToString(extra, Base64.NO_WRAP)).append('\n');
    }
    report.append("stack=\n").append(stack);
    File dir = new File(sContext.getFilesDir(), "bugly");
    dir.mkdirs();
    File file = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(report.toString().getBytes(StandardCharsets.UTF_8));
    }
    Log.e(TAG, "crash report written: " + file);
  }
}
