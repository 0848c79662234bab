package com.tencent.ysdk.shell.framework.config;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK settings of assets/ysdkconf.ini (java Properties format). Read once; a read before
 * init() loads the file too.
 */
public class Config {
  private static final String TAG = "YSDK_CONFIG";
  private static Properties sConfig;

  private Config() {
  }

  /**
   * Loads ysdkconf.ini from the app's assets. A missing file leaves an empty config, so every key
   * gives its default.
   */
  public static synchronized void init() {
    Properties config = new Properties();
    Context context = YSDKSystem.getInstance().getApplicationContext();
    if (context != null) {
      try (InputStream in = context.getAssets().open(YSDKSystem.YSDK_CONFIG_FILE)) {
        config.load(in);
      } catch (Exception e) {
        Logger.e(TAG, "read " + YSDKSystem.YSDK_CONFIG_FILE + " fail: " + e);
      }
    } else {
      Logger.e(TAG, "Config init: context is null");
    }
    sConfig = config;
  }

  private static synchronized Properties config() {
    if (sConfig == null) {
      init();
    }
    return sConfig;
  }

  /**
   * The trimmed value of key, or defaultValue when the key is missing or empty.
   */
  public static String readConfig(String key, String defaultValue) {
    String value = config().getProperty(key);
    if (value == null || value.trim().length() == 0) {
      return defaultValue;
    }
    return value.trim();
  }

  /**
   * The value of key as a number, or defaultValue when it is missing or not a number.
   */
  public static int readConfig(String key, int defaultValue) {
    try {
      return Integer.parseInt(readConfig(key, String.valueOf(defaultValue)));
    } catch (NumberFormatException e) {
      Logger.e(TAG, "config " + key + " is no number");
      return defaultValue;
    }
  }

  /**
   * A switch: "true"/"1" is on, "false"/"0" is off, anything else gives defaultValue.
   */
  public static boolean isSwitchEnabled(String key, boolean defaultValue) {
    String value = readConfig(key, "");
    if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
      return true;
    }
    if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
      return false;
    }
    return defaultValue;
  }

  /**
   * Logs every setting (debug setups).
   */
  public static void printAllConfig() {
    Properties config = config();
    for (String key : config.stringPropertyNames()) {
      Logger.d(TAG, key + "=" + config.getProperty(key));
    }
  }
}
