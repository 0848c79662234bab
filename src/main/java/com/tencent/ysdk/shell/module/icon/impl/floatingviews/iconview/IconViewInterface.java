package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 悬浮球视图接口。Edge values: 0 left, 1 right, 2 top, 3 bottom.
 */
public interface IconViewInterface {
    View getIconView();

    View getIconBall();

    int getEdge();

    void setEdge(int edge);

    int getLayoutViewWidth();

    int getLayoutViewHeight();

    IconViewTouchStrategy getIconViewTouchStrategy();

    void enter();

    void fade();

    void popShow();

    void moveToEdge(boolean delayed, IconViewInterface iconViewInterface);

    void startShadowIcon();

    void clearIconLayoutAnimation();

    void clearViewAnimation();

    void onTouchMove();

    void onTouchUp();

    void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator);

    /**
     * 0 is the normal mode; any other mode makes IconManager resize the window to the view.
     */
    int getCurrentIconViewMode();

    void setPopShowIconAnimator(IPopShowIconViewAnimator popShowIconViewAnimator);

    void updateIconImage(Bitmap bitmap);

    void updateViewContent(boolean hasNew);

    void onDestroy();
}
