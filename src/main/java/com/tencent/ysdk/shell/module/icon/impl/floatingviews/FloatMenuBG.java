/*
 * A RelativeLayout that inflates the drag-to-remove area for the floating icon and tests whether a
 * point or a view lies over its remove image. changeFocus swaps the image drawable and the label
 * colour between the normal and focused looks. getMoveEdge measures the image's on-screen bounds,
 * which both isInRange overloads test against. The Rect and location array are reused, so a
 * returned Rect holds its values only until the next call.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class FloatMenuBG extends RelativeLayout {
    private static final String UI_ID_REMOVE_VIEW = "com_tencent_ysdk_icon_movetoremove_icon";
    private static final String UI_ID_REMOVE_VIEW_CLOSE_CLOSE = "com_tencent_ysdk_icon_close_text";
    private static final String UI_ID_REMOVE_VIEW_FOCUS_RES = "com_tencent_ysdk_icon_remove_focus";
    private static final String UI_ID_REMOVE_VIEW_RES = "com_tencent_ysdk_icon_remove";
    private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_icon_floatmenu_bg";

    /**
     * Inflation into this view must come before the findViewById lookups, or they would return
     * null. Selected label text is opaque white, and normal text is white with alpha 0xA6.
     */
    public FloatMenuBG(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW), this);
        moveToRemoveArea = (ImageView) findViewById(Res.id(UI_ID_REMOVE_VIEW));
        closeAreaText = (TextView) findViewById(Res.id(UI_ID_REMOVE_VIEW_CLOSE_CLOSE));
        closeTextSelected = Color.parseColor("#FFFFFF");
        closeTextNormal = Color.parseColor("#A6FFFFFF");
    }

    public boolean isAdded = false;

    private ImageView moveToRemoveArea;

    private TextView closeAreaText;
    private int closeTextSelected;
    private int closeTextNormal;

    /**
     * Remembers the current look, so repeated changeFocus calls with the same value do not reload
     * resources.
     */
    private boolean isFocusNow = false;

    private Rect mRect = new Rect();
    private int[] location = new int[2];

    public void changeFocus(boolean isFocus)
    {
        if (isFocus)
        {
            if (!isFocusNow)
            {
                moveToRemoveArea.setImageResource(Res.drawable(UI_ID_REMOVE_VIEW_FOCUS_RES));
                // Reapplying the image's own layout params requests a new layout after the
                // drawable swap.
                ViewGroup.LayoutParams layoutParams = moveToRemoveArea.getLayoutParams();
                moveToRemoveArea.setLayoutParams(layoutParams);
                closeAreaText.setTextColor(closeTextSelected);
                isFocusNow = true;
            }
        }
        else
        {
            if (isFocusNow)
            {
                isFocusNow = false;
                moveToRemoveArea.setImageResource(Res.drawable(UI_ID_REMOVE_VIEW_RES));
                ViewGroup.LayoutParams layoutParams = moveToRemoveArea.getLayoutParams();
                moveToRemoveArea.setLayoutParams(layoutParams);
                closeAreaText.setTextColor(closeTextNormal);
            }
        }
    }

    /**
     * Uses screen position plus measured size. Before measurement both sizes are 0, which gives an
     * empty rectangle that contains nothing.
     */
    public Rect getMoveEdge()
    {
        moveToRemoveArea.getLocationOnScreen(location);
        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = mRect.left + moveToRemoveArea.getMeasuredWidth();
        mRect.bottom = mRect.top + moveToRemoveArea.getMeasuredHeight();
        return mRect;
    }

    /**
     * x and y must be screen coordinates, because the bounds come from getLocationOnScreen. The
     * right and bottom edges are excluded.
     */
    public boolean isInRange(int x, int y)
    {
        Rect mRange = getMoveEdge();
        return mRange.contains(x, y);
    }

    /**
     * Builds the view's screen rectangle the same way. For example, a remove area at
     * (100,100)-(200,200) and a 40x40 view at (190,190) overlap, while a view that only touches an
     * edge does not. lx and ly are copied before getMoveEdge overwrites location.
     */
    public boolean isInRange(View view)
    {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        view.getLocationOnScreen(location);
        int lx = location[0];
        int ly = location[1];
        int rx = lx + w;
        int ry = ly + h;

        Rect mRange = getMoveEdge();
        return mRange.intersects(lx, ly, rx, ry);
    }
}
