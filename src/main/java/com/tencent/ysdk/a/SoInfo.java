package com.tencent.ysdk.a;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.io.File;

/**
 * Native library info for the start log: the SDK's .so files in the app's native library dir.
 */
public class SoInfo {
  private SoInfo() {
  }

  /**
   * Names of the native libraries whose name holds "ysdk", or "none".
   */
  public static String getYsdkSoNames() {
    try {
      File dir = new File(YSDKSystem.getInstance().getApplicationContext().getApplicationInfo().nativeLibraryDir);
      StringBuilder sb = new StringBuilder();
      String[] names = dir.list();
      if (names != null) {
        for (String name : names) {
          if (name.toLowerCase().contains("ysdk")) {
            sb.append(sb.length() > 0 ? "," : "").append(name);
          }
        }
      }
      return sb.length() > 0 ? sb.toString() : "none";
    } catch (Exception e) {
      return "none";
    }
  }
}
