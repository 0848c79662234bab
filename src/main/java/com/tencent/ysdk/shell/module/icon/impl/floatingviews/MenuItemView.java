/*
 * A tab view for the floating menu that inflates the landscape item layout when isAppOri is true
 * and the portrait layout otherwise. After inflating, it looks up the tab container, icon and
 * label. MenuItem.setSelected reads itemIcon and itemWord directly, and the container through
 * getItemLayout, to restyle the tab.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class MenuItemView extends RelativeLayout {

    private static final String UI_ID_ITEM = "com_tencent_ysdk_icon_item_icon";
    private static final String UI_ID_LAYOUT = "com_tencent_ysdk_float_window_tab_layout";
    private static final String UI_ID_WORD = "com_tencent_ysdk_icon_item_word";

    protected ImageView itemIcon;
    private RelativeLayout itemLayout;
    protected TextView itemWord;

	private static final String UI_LAYOUT_ITEM_VIEW_PORTRAIT = "com_tencent_ysdk_icon_item_view_portrait";
	private static final String UI_LAYOUT_ITEM_VIEW_LANDSCAPE = "com_tencent_ysdk_icon_item_view_landscape";

    /**
     * initView must run after inflation, because findViewById finds the children only once the
     * layout is attached to this view.
     */
    public MenuItemView(Context context, boolean isAppOri) {
        super(context);
		if(isAppOri) {
			LayoutInflater.from(context).inflate(Res.layout("com_tencent_ysdk_icon_item_view_landscape"), this);
		} else {
			LayoutInflater.from(context).inflate(Res.layout("com_tencent_ysdk_icon_item_view_portrait"), this);
		}
        initView();
    }

    private void initView() {
        //初始化整个布局
        itemLayout = (RelativeLayout) findViewById(Res.id(UI_ID_LAYOUT));

        //初始化头像
        itemIcon = (ImageView) findViewById(Res.id(UI_ID_ITEM));

        //初始化文字
        itemWord = (TextView) findViewById(Res.id(UI_ID_WORD));
    }

    public RelativeLayout getItemLayout() {
        return itemLayout;
    }

}
