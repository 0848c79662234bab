/*
 * Reports a tap on the floating head icon as a click event with status 0 and source "floatHead";
 * the tap does nothing else.
 */
package app.floatmenu;

import android.view.View;

import app.icon.Reporter;
import app.report.ReportType;

class HeadIconClickListener
  implements View.OnClickListener
{
  HeadIconClickListener(FloatMenuView paramFloatMenuView) {}
  
  public void onClick(View paramView)
  {
    Reporter.report("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click", null, ReportType.Click, "floatHead");
  }
}
