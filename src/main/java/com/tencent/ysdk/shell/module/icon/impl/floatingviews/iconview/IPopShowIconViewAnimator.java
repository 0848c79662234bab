package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * 悬浮球从边沿蹦出再收回的动画。
 */
public interface IPopShowIconViewAnimator {
    /**
     * @throws IllegalArgumentException when the animator cannot run on the view
     */
    void popShow(int edge, IconViewInterface iconView);

    void cancel();
}
