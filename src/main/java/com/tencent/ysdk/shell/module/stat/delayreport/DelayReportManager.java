package com.tencent.ysdk.shell.module.stat.delayreport;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stat reports made before the SDK could send them. report() (at the end of SDK init) sends
 * the held ones; reports added after that are sent at once.
 */
public class DelayReportManager {
  private static final String TAG = "YSDK_DELAY_REPORT";
  private static volatile DelayReportManager instance;
  private final List<DelayReport> mReports = new ArrayList<>();
  private boolean mReady;

  private DelayReportManager() {
  }

  public static DelayReportManager getInstance() {
    if (instance == null) {
      synchronized (DelayReportManager.class) {
        if (instance == null) {
          instance = new DelayReportManager();
        }
      }
    }
    return instance;
  }

  public void addDelayReport(DelayReport report) {
    synchronized (this) {
      if (!mReady) {
        mReports.add(report);
        return;
      }
    }
    send(report);
  }

  /**
   * Sends the held reports, and every later one at once.
   */
  public void report() {
    List<DelayReport> held;
    synchronized (this) {
      mReady = true;
      held = new ArrayList<>(mReports);
      mReports.clear();
    }
    for (DelayReport report : held) {
      send(report);
    }
  }

  private void send(final DelayReport report) {
    YSDKThreadManager.getInstance().start(new Runnable() {
      @Override
      public void run() {
        try {
          report.report();
        } catch (Exception e) {
          Logger.e(TAG, e);
        }
      }
    });
  }
}
