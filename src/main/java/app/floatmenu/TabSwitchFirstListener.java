/*
 * Passes the owning FloatMenuView and the string "1" to FloatMenuView.access$1700 on each click.
 */
package app.floatmenu;

import android.view.View;

class TabSwitchFirstListener
  implements View.OnClickListener
{
  final FloatMenuView owner;
  
  TabSwitchFirstListener(FloatMenuView paramFloatMenuView)
  {
    owner = paramFloatMenuView;
  }
  
  public void onClick(View paramView)
  {
    FloatMenuView.access$1700(owner, "1");
  }
}
