package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Result of the "close the floating ball?" dialog.
 */
public interface OnIconCloseTipClickCallback {
    void onCloseClick();

    void onNoCloseClick();
}
