package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads SDK plugin apks. The plugin files live in &lt;app dir&gt;/ysdk_plugin/&lt;version&gt;/. Without a loaded
 * plugin the SDK runs on the built-in classes (version 0).
 */
public class PluginManager {
  private static final String TAG = "YSDK_PLUGIN";
  private static final String PLUGIN_DIR = "ysdk_plugin";
  private static volatile PluginManager instance;
  private LoadedPluginInfo mLoadedPluginInfo;

  private PluginManager() {
  }

  public static PluginManager getInstance() {
    if (instance == null) {
      synchronized (PluginManager.class) {
        if (instance == null) {
          instance = new PluginManager();
        }
      }
    }
    return instance;
  }

  /**
   * The plugin base directory of the app.
   */
  public static String getPluginBaseDir(Context context) {
    return context.getDir(PLUGIN_DIR, Context.MODE_PRIVATE).getAbsolutePath();
  }

  /**
   * &lt;base&gt;/&lt;version&gt;/&lt;sub&gt;, created if missing.
   */
  public static String makePluginDir(int version, String sub) {
    File dir = new File(getPluginBaseDir(YSDKSystem.getInstance().getApplicationContext())
        + File.separator + version + File.separator + sub);
    if (!dir.exists() && !dir.mkdirs()) {
      Logger.e(TAG, "makePluginDir fail " + dir);
    }
    return dir.getAbsolutePath();
  }

  public LoadedPluginInfo getLoadedPluginInfo() {
    return mLoadedPluginInfo;
  }

  /**
   * Version of the loaded plugin, 0 when none is loaded.
   */
  public int getLoadedPluginVersion() {
    return mLoadedPluginInfo == null ? 0 : mLoadedPluginInfo.getPluginFileInfo().getVersionCode();
  }

  /**
   * Opens the plugin apk with a class loader, which optimises its dex. With preload the apk is
   * only prepared for the next start; otherwise it becomes the loaded plugin.
   *
   * @return true when the apk could be opened
   */
  public boolean loadPlugin(Context context, PluginFileInfo info, boolean preload) {
    if (info == null || !new File(info.getFilePath()).isFile()) {
      Logger.e(TAG, "loadPlugin: no plugin file");
      return false;
    }
    try {
      final ClassLoader loader = new DexClassLoader(info.getFilePath(),
          makePluginDir(info.getVersionCode(), "odex"), makePluginDir(info.getVersionCode(), "lib"),
          context.getClassLoader());
      if (!preload) {
        // The plugin's context reads classes and resources from the plugin apk.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = pm.getPackageArchiveInfo(info.getFilePath(), 0).applicationInfo;
        appInfo.sourceDir = appInfo.publicSourceDir = info.getFilePath();
        final Resources resources = pm.getResourcesForApplication(appInfo);
        mLoadedPluginInfo = new LoadedPluginInfo(info, new ContextWrapper(context) {
          @Override
          public ClassLoader getClassLoader() {
            return loader;
          }

          @Override
          public Resources getResources() {
            return resources;
          }

          @Override
          public AssetManager getAssets() {
            return resources.getAssets();
          }
        });
      }
      Logger.d(TAG, "loadPlugin ok " + info.getVersionCode() + " preload " + preload);
      return true;
    } catch (Throwable e) {
      Logger.e(TAG, "loadPlugin fail " + e);
      return false;
    }
  }
}
