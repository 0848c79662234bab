package com.tencent.ysdk.shell.module;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Base of the SDK modules. ModuleManager creates each module, calls init() once at SDK init and
 * selfCheck() after all modules are up. A subclass sets name in its constructor.
 */
public class Module {
  protected static final String TAG = "YSDK_MODULE";
  protected String name = "";

  public void init() {
    Logger.d(TAG, "init module " + name);
  }

  /**
   * Checks the module's setup (manifest, config) and logs what is wrong.
   */
  protected void selfCheck() {
    Logger.d(TAG, "selfCheck module " + name);
  }
}
