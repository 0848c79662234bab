package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * A plugin that has been loaded: its file record and the context its classes and resources are
 * read through.
 */
public class LoadedPluginInfo {
  public Context mPluginContext;
  private final PluginFileInfo mPluginFileInfo;

  public LoadedPluginInfo(PluginFileInfo fileInfo, Context pluginContext) {
    mPluginFileInfo = fileInfo;
    mPluginContext = pluginContext;
  }

  public PluginFileInfo getPluginFileInfo() {
    return mPluginFileInfo;
  }
}
