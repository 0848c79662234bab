/*
 * Declares the floating icon's edge-docking animation, started for an edge value, queried while
 * running, and cancellable.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/**
 * 悬浮球吸附边沿（半隐藏）动画。
 */
public interface IHideIconViewAnimator {
    void cancel();

    void clearAnimator(View target);

    boolean isAnimatorRunning();

    void startValueAnimatorByEdge(int edge, IconViewInterface iconView);
}
