/*
 * Lazily created singleton that reads the game's version, channel and screen direction in init and
 * serves them afterwards. Before init the getters return defaults: the default channel, unknown
 * direction, version code 0 and an empty name. Each read is guarded on its own: a failed version
 * read keeps the earlier values, a missing or malformed zip comment falls back to the default
 * channel, and the direction comes from the activity's requested orientation or else its current
 * configuration.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.zip.ZipFile;

/**
 * Facts about the game, read at SDK init: channel, screen direction and version.
 */
public class YSDKGame {
  private static final String TAG = "YSDK_GAME";
  /**
   * Channel of a package that carries no channel mark.
   */
  static final String DEFAULT_CHANNEL = "00000000";
  /**
   * volatile so that the double-checked locking in getInstance hands other threads a fully built
   * object.
   */
  private static volatile YSDKGame instance;
  private String mChannelId = DEFAULT_CHANNEL;
  private EnumScreenDir mScreenDir = EnumScreenDir.SCREEN_DIR_UNKNOWN;
  private int mVersionCode;
  private String mVersionName = "";

  private YSDKGame() {
  }

  public static YSDKGame getInstance() {
    if (instance == null) {
      synchronized (YSDKGame.class) {
        if (instance == null) {
          instance = new YSDKGame();
        }
      }
    }
    return instance;
  }

  public void init(Activity act) {
    try {
      PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
      mVersionCode = info.versionCode;
      // versionName can be null, so it is mapped to "" to keep getGameVersionName non-null.
      mVersionName = info.versionName == null ? "" : info.versionName;
    } catch (Exception e) {
      Logger.e(TAG, "read version fail " + e);
    }
    // sourceDir is the installed apk path; channel and direction are read even when the version
    // read failed.
    mChannelId = readChannel(act.getApplicationInfo().sourceDir);
    mScreenDir = readScreenDir(act);
    Logger.d(TAG, "channel:" + mChannelId + " dir:" + mScreenDir + " version:" + mVersionName
        + "(" + mVersionCode + ")");
  }

  /**
   * The channel written by the channel packer into the apk's zip comment, or the default channel.
   */
  private static String readChannel(String apkPath) {
    if (TextUtils.isEmpty(apkPath)) {
      return DEFAULT_CHANNEL;
    }
    // try-with-resources closes the zip file even when reading the comment throws.
    try (ZipFile apk = new ZipFile(apkPath)) {
      String comment = apk.getComment();
      // The trimmed comment must be 1 to 64 letters, digits, underscores or hyphens: " store_01
      // \n" becomes "store_01", while a comment with an inner space or of 65 characters gives the
      // default.
      if (!TextUtils.isEmpty(comment) && comment.trim().matches("[0-9A-Za-z_\\-]{1,64}")) {
        return comment.trim();
      }
    } catch (Exception e) {
      // Any open or read error falls through to the default channel below.
      Logger.d(TAG, "no channel in apk: " + e.getMessage());
    }
    return DEFAULT_CHANNEL;
  }

  /**
   * From the activity's fixed orientation, else from the current configuration.
   */
  private static EnumScreenDir readScreenDir(Activity act) {
    switch (act.getRequestedOrientation()) {
      case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
        return EnumScreenDir.SCREEN_DIR_LANDSCAPE;
      case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
        return EnumScreenDir.SCREEN_DIR_PORTRAIT;
      default:
        // For unspecified, sensor, behind and the other requested orientations, the current
        // configuration decides; any value besides landscape or portrait gives unknown.
        int orientation = act.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          return EnumScreenDir.SCREEN_DIR_LANDSCAPE;
        }
        return orientation == Configuration.ORIENTATION_PORTRAIT
            ? EnumScreenDir.SCREEN_DIR_PORTRAIT : EnumScreenDir.SCREEN_DIR_UNKNOWN;
    }
  }

  public String getChannelId() {
    return mChannelId;
  }

  public EnumScreenDir getGameScreenDir() {
    return mScreenDir;
  }

  public int getGameVersionCode() {
    return mVersionCode;
  }

  public String getGameVersionName() {
    return mVersionName;
  }

  /**
   * A null or empty channel counts as default, as does the literal default value.
   */
  public boolean isDefaultChannel(String channel) {
    return TextUtils.isEmpty(channel) || DEFAULT_CHANNEL.equals(channel);
  }
}
