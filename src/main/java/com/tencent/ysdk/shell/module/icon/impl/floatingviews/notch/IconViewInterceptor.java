package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Corrects a floating view's position, e.g. to keep it out of a notch.
 */
public interface IconViewInterceptor {
    /**
     * @return true when this interceptor applied a correction; its getScreenRect is then the
     * usable screen area
     */
    boolean correctLocation(View view, Point location, boolean ignoreNotch);

    Rect getScreenRect();
}
