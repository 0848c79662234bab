package com.tencent.ysdk.shell.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.util.List;

/**
 * Setup checks shared by the modules' self checks. Errors are only logged (and, when asked, shown
 * as a toast); nothing here stops the app.
 */
public class BaseModuleSelfCheck {
  private static final String TAG = "YSDK_SELF_CHECK";

  public static void printConfigErrorInfo(String msg) {
    printConfigErrorInfo(msg, false);
  }

  /**
   * Logs a setup error; with showToast it is also shown to the developer.
   */
  public static void printConfigErrorInfo(final String msg, boolean showToast) {
    Logger.e(TAG, "YSDK配置错误: " + msg);
    if (showToast) {
      YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
          YSDKSystem.getInstance().makeWarnToast(null, msg);
        }
      });
    }
  }

  /**
   * The activity must handle orientation, keyboardHidden and screenSize changes itself.
   */
  protected static boolean checkConfigChanges(ActivityInfo info, String activityName) {
    int needed = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN
        | ActivityInfo.CONFIG_SCREEN_SIZE;
    if ((info.configChanges & needed) != needed) {
      printConfigErrorInfo("AndroidMainfest: the configChanges of " + activityName
          + " must hold orientation|keyboardHidden|screenSize");
      return false;
    }
    return true;
  }

  /**
   * A fixed orientation of the activity must be the game's one.
   */
  protected static boolean checkScreenOrientation(ActivityInfo info, String activityName) {
    EnumScreenDir dir = YSDKSystem.getInstance().getGameScreenDir();
    boolean landscape = info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    boolean portrait = info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    if ((landscape && dir == EnumScreenDir.SCREEN_DIR_PORTRAIT)
        || (portrait && dir == EnumScreenDir.SCREEN_DIR_LANDSCAPE)) {
      printConfigErrorInfo("AndroidMainfest: the screenOrientation of " + activityName
          + " differs from the game's");
      return false;
    }
    return true;
  }

  /**
   * The activity must use a translucent theme without title bar.
   */
  protected static boolean checkActivityTheme(ActivityInfo info, String activityName) {
    int theme = info.getThemeResource();
    if (theme != android.R.style.Theme_Translucent_NoTitleBar
        && theme != android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
      printConfigErrorInfo("AndroidMainfest: the theme of " + activityName
          + " must be @android:style/Theme.Translucent.NoTitleBar");
      return false;
    }
    return true;
  }

  /**
   * Whether the intent resolves, in this app, to the named activity.
   */
  protected static boolean queryIntentFilter(Intent intent, String activityName) {
    Context context = YSDKSystem.getInstance().getApplicationContext();
    if (context == null) {
      return false;
    }
    intent.setPackage(context.getPackageName());
    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
    if (list != null) {
      for (ResolveInfo info : list) {
        if (info.activityInfo != null && activityName.equals(info.activityInfo.name)) {
          return true;
        }
      }
    }
    return false;
  }
}
