/*
 * Builds unstarted Animator objects for a floating view attached through WindowManager: a fade
 * through the view's alpha, a fixed-length pause, and a move that rewrites the window position on
 * each frame. The move path runs from the update listener in getSmoothMoveAnimator to
 * updateViewLocation. updateViewLocation writes x or y into the shared LayoutParams and pushes
 * them to the WindowManager.
 */
package com.tencent.ysdk.shell.libware.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/**
 * 浮动窗口动画帮助类<br>
 * 该类为了实现在浮动窗口的动画管理
 */
public class FloatingWindowAnimatorUtils {
    private FloatingWindowAnimatorUtils() {
    }

    public static Animator getAlphaAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }

    public static Animator getPauseAnimator(long __animatorTime) {
        // Animates 0 to 0, so playing it changes nothing and only takes up the given duration.
        ValueAnimator valueAnimatorPause = ObjectAnimator.ofFloat(0.0f, 0.0f);
        valueAnimatorPause.setDuration(__animatorTime);

        return valueAnimatorPause;
    }

    /**
     * @param view View
     * @param layoutParams LayoutParams
     * @param windowManager WindowManager
     * @param movex 是否水平方向移动
     * @param fromLocation 开始值
     * @param toLocation 结束值
     * @return Animator Animator
     */
    public static Animator getSmoothMoveAnimator(final View view, final WindowManager.LayoutParams layoutParams,
            final WindowManager windowManager, final boolean movex, float fromLocation, float toLocation) {

        ValueAnimator valueAnimatorHide = ValueAnimator.ofFloat(fromLocation, toLocation);

        valueAnimatorHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator __valueAnimator) {
                if (__valueAnimator.getAnimatedValue() instanceof Float) {
                    float newLocation = (float) __valueAnimator.getAnimatedValue();
                    updateViewLocation(movex, view, layoutParams, windowManager, newLocation);
                }
            }
        });

        return valueAnimatorHide;
    }

    static void updateViewLocation(boolean movex, View view, WindowManager.LayoutParams layoutParams,
            WindowManager windowManager, float location) {
        if (movex) {
            // The cast truncates, e.g. 12.7 becomes 12.
            layoutParams.x = (int) location;
        } else {
            layoutParams.y = (int) location;
        }
        try {
            // updateViewLayout throws IllegalArgumentException when the view is not attached to
            // this WindowManager. That frame is then skipped and the animation continues.
            windowManager.updateViewLayout(view, layoutParams);
        } catch (IllegalArgumentException e) {
            // ignore
        }

    }

}
