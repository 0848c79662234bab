/*
 * Fills one PluginFileInfo through chained setters; build returns that same object, not a copy.
 */
package com.tencent.ysdk.framework.dynamic.manager;

/**
 * Builds a PluginFileInfo.
 */
public class PluginFileInfoBuilder {
  /**
   * Created with the builder, so any field left unset keeps its default of 0 or an empty string.
   */
  private final PluginFileInfo info = new PluginFileInfo();

  public PluginFileInfoBuilder setMaxHostVersion(int maxHostVersion) {
    info.maxHostVersion = maxHostVersion;
    return this;
  }

  public PluginFileInfoBuilder setMinHostVersion(int minHostVersion) {
    info.minHostVersion = minHostVersion;
    return this;
  }

  public PluginFileInfoBuilder setFilePath(String filePath) {
    info.filePath = filePath;
    return this;
  }

  public PluginFileInfoBuilder setPluginVersion(int version) {
    info.versionCode = version;
    return this;
  }

  public PluginFileInfoBuilder setPluginMd5(String md5) {
    info.md5 = md5;
    return this;
  }

  public PluginFileInfoBuilder setDownloadUrl(String url) {
    info.downloadUrl = url;
    return this;
  }

  /**
   * Calling build twice, or setting after build, changes the record already returned; preload
   * stays false because no setter covers it.
   */
  public PluginFileInfo build() {
    return info;
  }
}
