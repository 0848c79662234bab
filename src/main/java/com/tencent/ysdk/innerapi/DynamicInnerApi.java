package com.tencent.ysdk.innerapi;

import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

/**
 * Calls of the plugin (dynamic) layer into the SDK core.
 */
public class DynamicInnerApi {
  private DynamicInnerApi() {
  }

  /**
   * Reports a stat event with the device fields.
   */
  public static void reportApiEventWithDeviceInfo(String eventName, int ret, String msg, Map params) {
    StatHelper.reportApiEventWithDeviceInfo(eventName, ret, msg, params);
  }
}
