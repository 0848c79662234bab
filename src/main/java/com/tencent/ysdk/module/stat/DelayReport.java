package com.tencent.ysdk.module.stat;

/**
 * A stat report held back until the SDK has started (see DelayReportManager).
 */
public class DelayReport {
  private final Runnable mReport;

  public DelayReport(Runnable report) {
    mReport = report;
  }

  public void report() {
    if (mReport != null) {
      mReport.run();
    }
  }
}
