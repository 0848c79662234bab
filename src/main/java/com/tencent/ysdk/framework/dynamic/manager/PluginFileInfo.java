/*
 * Record of one plugin apk, read from and written to a SharedPreferences file under fixed keys.
 * readFromSp takes the version key as the sign that a record is stored, and writeToSp saves all
 * seven fields in one edit. The fields are package-private so that PluginFileInfoBuilder can set
 * them.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.SharedPreferences;

/**
 * Record of one plugin apk on disk, kept in SharedPreferences (sp_download_plugin,
 * sp_preload_plugin).
 */
public class PluginFileInfo {
  private static final String KEY_VERSION = "plugin_version";
  private static final String KEY_PATH = "plugin_path";
  private static final String KEY_MD5 = "plugin_md5";
  private static final String KEY_URL = "plugin_url";
  private static final String KEY_MAX_HOST = "plugin_max_host_version";
  private static final String KEY_MIN_HOST = "plugin_min_host_version";
  private static final String KEY_PRELOAD = "plugin_preload";

  /**
   * PluginManager uses this version to name the plugin's directory.
   */
  int versionCode;
  String filePath = "";
  String md5 = "";
  String downloadUrl = "";
  int maxHostVersion;
  int minHostVersion;
  boolean preload;

  /**
   * Fills this record from sp and returns it, or null when sp holds no record.
   */
  public PluginFileInfo readFromSp(SharedPreferences sp) {
    // A record without plugin_version counts as absent, even when other keys are present.
    if (sp == null || !sp.contains(KEY_VERSION)) {
      return null;
    }
    // Missing keys fall back to 0, an empty string or false.
    versionCode = sp.getInt(KEY_VERSION, 0);
    filePath = sp.getString(KEY_PATH, "");
    md5 = sp.getString(KEY_MD5, "");
    downloadUrl = sp.getString(KEY_URL, "");
    maxHostVersion = sp.getInt(KEY_MAX_HOST, 0);
    minHostVersion = sp.getInt(KEY_MIN_HOST, 0);
    preload = sp.getBoolean(KEY_PRELOAD, false);
    return this;
  }

  public void writeToSp(SharedPreferences sp) {
    // One editor saves all the keys together, and apply writes them to disk in the background.
    sp.edit().putInt(KEY_VERSION, versionCode).putString(KEY_PATH, filePath)
        .putString(KEY_MD5, md5).putString(KEY_URL, downloadUrl)
        .putInt(KEY_MAX_HOST, maxHostVersion).putInt(KEY_MIN_HOST, minHostVersion)
        .putBoolean(KEY_PRELOAD, preload).apply();
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getFilePath() {
    return filePath;
  }

  public int getMaxHostVersion() {
    return maxHostVersion;
  }

  public int getMinHostVersion() {
    return minHostVersion;
  }

  public boolean isHasPreload() {
    return preload;
  }

  public void setPreload(boolean preload) {
    this.preload = preload;
  }
}
