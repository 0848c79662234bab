/*
 * Declares how the floating icon's touches become clicks, drags and releases, how its position is
 * corrected against the screen rect and window layout params, and how notch support and
 * interceptors take part.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

/**
 * 悬浮球触摸策略：把触摸事件转换成点击、拖动和松手回调，并修正位置。
 */
public interface IconViewTouchStrategy {
    void addInterceptor(IconViewInterceptor interceptor);

    void correctLocation(View view, Point point);

    void forceCorrectLocation(View view, Point point);

    Rect getScreenRect();

    void handleTouchEvent(View view, MotionEvent event);

    void setAppNotchSupport(boolean isAppNotchSupport);

    void setLayoutParams(WindowManager.LayoutParams lp);

    /**
     * Receives the outcome of the touches; onTouchMove and onTouchUp carry the x and y
     * coordinates.
     */
    interface IconViewTouchCallback {
        void onTouchDown();

        void onTouchMove(int x, int y);

        /**
         * @param edge the edge the icon is released nearest to, 0 left, 1 right, 2 top, 3 bottom
         */
        void onTouchUp(int x, int y, int edge);

        void onClick(View v);

        void onCancel();
    }
}
