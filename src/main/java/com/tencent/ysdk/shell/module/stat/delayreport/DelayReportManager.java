package com.tencent.ysdk.shell.module.stat.delayreport;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stat reports made before the SDK could send them. report() (at the end of SDK init) sends
 * the held ones; reports added after that are sent at once. Sending is posted to the UI thread, so
 * it comes after the lifecycle calls that are running (init inside onCreate is followed by onStart
 * before the cold-launch report).
 */
public class DelayReportManager {
  private static final String TAG = "YSDK_DELAY_REPORT";
  private static volatile DelayReportManager instance;
  private final List<DelayReport> mReports = new ArrayList<>();
  private final Handler mUiHandler = new Handler(Looper.getMainLooper());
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
    mUiHandler.post(new Runnable() {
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
