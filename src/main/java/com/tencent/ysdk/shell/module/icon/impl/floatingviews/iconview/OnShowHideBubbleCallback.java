package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Phases of the bubble animation, in the order they run: show start, show completed, stretch
 * start, stretching (content width in px), stretch end; on hide the shrink phases then hide
 * completed.
 */
public interface OnShowHideBubbleCallback {
    void onBubbleShowStart();

    void onBubbleShowCompleted();

    void onBubbleStretchOrShrinkStart();

    void onBubbleStretchingOrShrinking(int width);

    void onBubbleStretchOrShrinkEnd();

    void onBubbleHideCompleted();
}
