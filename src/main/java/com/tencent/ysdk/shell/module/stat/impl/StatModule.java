package com.tencent.ysdk.shell.module.stat.impl;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventType;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The "stat" module: hands every stat event to Beacon. With the sensitive-permission switch off
 * (switchBeaconStrategy(false)) no device id is read for the reports.
 */
public class StatModule extends Module implements StatInterface {
  private static final String TAG = "YSDK_STAT";
  private final Map<String, Long> mReportCounts = new HashMap<>();
  private volatile boolean mSensitiveOpen = true;

  public StatModule() {
    name = "stat";
  }

  @Override
  public String getIMEI() {
    if (!mSensitiveOpen) {
      return "";
    }
    try {
      return DeviceUtils.getImei(YSDKSystem.getInstance().getApplicationContext());
    } catch (Exception e) {
      Logger.e(TAG, "getIMEI fail " + e);
      return "";
    }
  }

  /**
   * Sends one event. The fields are the given ones plus the fixed ones; an event that has been sent
   * maxReportNum times already (maxReportNum > 0) is dropped. The last flag asks for sending at
   * once.
   */
  @Override
  public boolean reportEvent(String eventCode, boolean isFirst, long eventTime, long maxReportNum,
      Map usrAppDataParams, Map sysDataParams, boolean realtime) {
    synchronized (mReportCounts) {
      Long count = mReportCounts.get(eventCode);
      long sent = count == null ? 0 : count;
      if (maxReportNum > 0 && sent >= maxReportNum) {
        Logger.d(TAG, eventCode + " dropped, sent " + sent + " times");
        return true;
      }
      mReportCounts.put(eventCode, sent + 1);
    }
    Map params = new HashMap();
    if (sysDataParams != null) {
      params.putAll(sysDataParams);
    }
    if (usrAppDataParams != null) {
      params.putAll(usrAppDataParams);
    }
    return send(eventCode, params, realtime);
  }

  @Override
  public boolean reportEvent(String eventCode, Map params, boolean realtime) {
    return send(eventCode, params, realtime);
  }

  @Override
  public void switchBeaconStrategy(boolean open) {
    mSensitiveOpen = open;
    Logger.d(TAG, "beacon sensitive switch " + open);
  }

  private boolean send(String eventCode, Map params, boolean realtime) {
    BeaconEvent event = BeaconEvent.builder()
        .withCode(eventCode)
        .withType(realtime ? EventType.REALTIME : EventType.NORMAL)
        .withIsSucceed(true)
        .withParams(params)
        .build();
    return BeaconReport.getInstance().report(event);
  }
}
