/*
 * Defers a prepared report: run passes the stored builder to Reporter.report.
 */
package app.floatmenu;

import app.icon.Reporter;

class ReportSendTask
  implements Runnable
{
  final Reporter.ReportBuilder report;
  
  ReportSendTask(FloatMenuView paramFloatMenuView, Reporter.ReportBuilder paramReportBuilder)
  {
    report = paramReportBuilder;
  }
  
  public void run()
  {
    Reporter.report(report);
  }
}
