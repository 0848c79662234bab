package com.tencent.ysdk.shell.module.icon.util;

import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 * 悬浮球位置相关工具。
 */
public class IconViewUtils {
    private IconViewUtils() {
    }

    /**
     * The edge (0 left, 1 right, 2 top, 3 bottom) nearest to the centre of a view placed at (x, y).
     * An empty screenRect means the whole screen. On a tie left/right wins over top/bottom. For
     * example, a 100 px icon at (900, 500) on a 1080 x 1920 screen is 130 px from the right edge
     * and docks there.
     */
    public static int getIconViewEdgeByLocation(View view, int x, int y, Rect screenRect) {
        Rect rect = screenRect;
        if (rect == null || rect.isEmpty()) {
            rect = new Rect(0, 0, ViewUtils.getScreenWidth(view.getContext()), ViewUtils.getScreenHeight(view.getContext()));
        }
        int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        int[] distances = {centerX - rect.left, rect.right - centerX, centerY - rect.top, rect.bottom - centerY};
        int edge = 0;
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < distances[edge]) {
                edge = i;
            }
        }
        return edge;
    }
}
