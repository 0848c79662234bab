package com.tencent.ysdk.shell.module;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the SDK modules: name to class name. init() creates each by reflection, in
 * registry order, so a module whose class is not in the build is skipped.
 */
public class ModuleManager {
  private static final String TAG = "YSDK_MODULE";
  private static final String PKG = "com.tencent.ysdk.shell.module.";
  private static final String[][] REGISTRY = {
      {"stat", PKG + "stat.impl.StatModule"},
      {"user_qq", PKG + "user.impl.qq.QQUserModule"},
      {"user_wx", PKG + "user.impl.wx.WXUserModule"},
      {"user_guest", PKG + "user.impl.guest.GuestUserModule"},
      {"user_free_login", PKG + "user.impl.freelogin.FreeLoginUserModule"},
      {"pay", PKG + "pay.impl.PayModule"},
      {"share", PKG + "share.impl.ShareModule"},
      {"icon", PKG + "icon.impl.IconModule"},
      {"msgBox", PKG + "msgbox.impl.MsgBoxModule"},
      {"immersiveIcon", PKG + "immersiveicon.impl.ImmersiveIconModule"},
      {"antiAddiction", PKG + "antiaddiction.impl.AntiAddictModule"},
      {"bugly", PKG + "bugly.impl.BuglyModule"},
  };
  private static volatile ModuleManager instance;
  private final Map<String, Module> mModules =
      Collections.synchronizedMap(new LinkedHashMap<String, Module>());

  private ModuleManager() {
  }

  public static ModuleManager getInstance() {
    if (instance == null) {
      synchronized (ModuleManager.class) {
        if (instance == null) {
          instance = new ModuleManager();
        }
      }
    }
    return instance;
  }

  /**
   * Creates every registered module and calls its init(). A module that cannot be created or whose
   * init throws is left out and logged.
   */
  public synchronized void init() {
    for (String[] entry : REGISTRY) {
      if (mModules.containsKey(entry[0])) {
        continue;
      }
      try {
        Module module = (Module) Class.forName(entry[1]).getDeclaredConstructor().newInstance();
        if (module.name == null || module.name.length() == 0) {
          module.name = entry[0];
        }
        mModules.put(entry[0], module);
        module.init();
        Logger.d(TAG, "module ready: " + entry[0]);
      } catch (Throwable e) {
        mModules.remove(entry[0]);
        Logger.e(TAG, "module " + entry[0] + " not loaded: " + e);
      }
    }
  }

  /**
   * Runs every loaded module's selfCheck().
   */
  public synchronized void checkModuleConfig() {
    for (Module module : new ArrayList<>(mModules.values())) {
      try {
        module.selfCheck();
      } catch (Throwable e) {
        Logger.e(TAG, "selfCheck " + module.name + " fail: " + e);
      }
    }
  }

  /**
   * The loaded module of that name, or null.
   */
  public Module getModuleByName(String name) {
    return mModules.get(name);
  }
}
