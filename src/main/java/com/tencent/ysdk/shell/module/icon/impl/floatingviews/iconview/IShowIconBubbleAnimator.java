/*
 * Declares the floating icon's bubble animation: showing a message, reporting show and hide
 * through a callback, and resetting or clearing it.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * 悬浮球气泡提示的出现/隐藏动画。
 */
public interface IShowIconBubbleAnimator {
    void clearAnimator(IconViewInterface iconView);

    boolean isAnimatorRunning();

    void reset(IconViewInterface iconView);

    void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback);

    void showBubbleAndMsg(IconViewInterface iconView, String msg);
}
