/*
 * Inflates one menu item layout into this RelativeLayout, landscape or portrait by the constructor
 * flag, then looks up and keeps its tab layout, icon, label and point views. MenuItem.bindView
 * styles these views.
 */
package app.floatmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resource.ResourceLookup;

public class IconItemView
  extends RelativeLayout
{
  protected ImageView icon;
  private RelativeLayout tabLayout;
  protected TextView wordView;
  /**
   * Looked up by the view id named "com_tencent_ysdk_icon_item_red_point".
   */
  protected View yellowPointView;
  
  public IconItemView(Context paramContext, boolean paramBoolean)
  {
    super(paramContext);
    if (paramBoolean) {
      LayoutInflater.from(paramContext).inflate(ResourceLookup.getLayoutId("com_tencent_ysdk_icon_item_view_landscape"), this);
    } else {
      LayoutInflater.from(paramContext).inflate(ResourceLookup.getLayoutId("com_tencent_ysdk_icon_item_view_portrait"), this);
    }
    // Must run after inflation, because the inflated layout is attached to this view and
    // findViewById can only find children once they are attached.
    bindViews();
  }
  
  private void bindViews()
  {
    tabLayout = ((RelativeLayout)findViewById(ResourceLookup.getViewId("com_tencent_ysdk_float_window_tab_layout")));
    icon = ((ImageView)findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_item_icon")));
    wordView = ((TextView)findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_item_word")));
    yellowPointView = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_item_red_point"));
  }
  
  public RelativeLayout getTabLayout()
  {
    return tabLayout;
  }
}
