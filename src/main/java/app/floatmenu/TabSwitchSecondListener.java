/*
 * Passes the owning FloatMenuView and the string "2" to FloatMenuView.access$1700 on each click.
 */
package app.floatmenu;

import android.view.View;

class TabSwitchSecondListener
  implements View.OnClickListener
{
  final FloatMenuView owner;
  
  TabSwitchSecondListener(FloatMenuView paramFloatMenuView)
  {
    owner = paramFloatMenuView;
  }
  
  public void onClick(View paramView)
  {
    FloatMenuView.access$1700(owner, "2");
  }
}
