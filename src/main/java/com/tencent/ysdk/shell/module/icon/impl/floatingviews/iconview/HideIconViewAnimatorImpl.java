/*
 * Slides a floating icon window partly off the screen edge it rests on, and can put it back.
 * startValueAnimatorByEdge computes an offset of half the icon's measured width or height, then a
 * ValueAnimator calls updateLocation on each frame. updateLocation adds the animated value to the
 * starting window coordinates and pushes the LayoutParams to the activity's WindowManager. The
 * start listener records the pre-animation position in mBeforeLocation, and clearAnimator restores
 * it once the end listener has cleared mIsAnimatorRunning. The LayoutParams object is shared with
 * the caller and changed in place.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

public class HideIconViewAnimatorImpl implements IHideIconViewAnimator {

    private static final String TAG = "HideIconViewAnimator";

    /**
     * Share of the icon's width or height used as the offset; for example, a 100 px wide icon on
     * edge 1 gives 50.
     */
    private static final float ANIMATOR_FRACTION = 0.5f;

    /**
     * 隐藏动画展示时间
     */
    private static final long TIME_SHOW_HIDE_ICON = 300;

    /**
     * Set when a slide starts and cleared in onAnimationEnd or when no move is needed; while it is
     * set, a new start and clearAnimator both return early.
     */
    private boolean mIsAnimatorRunning = false;

    WindowManager.LayoutParams mLayoutParams;
    Point mBeforeLocation = new Point();

    public HideIconViewAnimatorImpl(WindowManager.LayoutParams layoutParams) {
        this.mLayoutParams = layoutParams;
    }

    /**
     * Picks the signed offset for an edge: edge 1 gives +width, 2 gives -height, 3 gives +height,
     * and 0 or any other value gives -width, each scaled by ANIMATOR_FRACTION, so a 120x80 icon on
     * edge 2 yields -40.
     */
    private float getAnimatorVal(int edge, float width, float height) {
        float value;
        switch (edge) {
            case 1:
                value = width;
                break;
            case 2:
                value = -height;
                break;
            case 3:
                value = height;
                break;
            default:
                value = -width;
                break;
        }
        return value * ANIMATOR_FRACTION;
    }

    /**
     * Depends on YSDKSystem holding an activity; a null one throws here, and both callers catch
     * and log the exception.
     */
    private WindowManager getWindowManager() {
        Activity activity = YSDKSystem.getInstance().getActivity();
        return activity.getWindowManager();
    }

    /**
     * Leaves a running animator alone, so the icon keeps sliding and the flag is only cleared by
     * onAnimationEnd.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void clearAnimator(View view) {
        Logger.d(TAG, "clearAnimator");

        try {
            // While the slide is still running the position is not restored; mBeforeLocation
            // starts at (0,0), so restoring before any slide has started moves the window to the
            // origin.
            if (mIsAnimatorRunning) {
                return;
            }

            mLayoutParams.x = mBeforeLocation.x;
            mLayoutParams.y = mBeforeLocation.y;

            getWindowManager().updateViewLayout(view, mLayoutParams);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    /**
     * Edges 0 and 1 move x, edges 2 and 3 move y, and any other edge leaves both at the start
     * values; the float is added to the int coordinate and truncated, so start x 300 plus -37.5
     * becomes 262.
     */
    final void updateLocation(int startX, int startY, int edge,
                              IconViewInterface iconViewInterface,
                              ValueAnimator valueAnimator) {
        Object animatorMoveEdge = valueAnimator.getAnimatedValue();
        // A non-Float animated value skips the frame without touching the window.
        if (!(animatorMoveEdge instanceof Float)) {
            Logger.d(TAG, "animator update val error");
            return;
        }

        int x = startX;
        int y = startY;
        switch (edge) {
            case 0:
            case 1: { // 水平方向的边
                x += (Float) animatorMoveEdge;
                break;
            }
            case 2:
            case 3: { // 垂直方向的边
                y += (Float) animatorMoveEdge;
                break;
            }
        }

        mLayoutParams.x = x;
        mLayoutParams.y = y;
        getWindowManager().updateViewLayout(iconViewInterface.getIconView(), mLayoutParams);
    }

    @Override
    public void startValueAnimatorByEdge(final int edge, final IconViewInterface iconViewInterface) {
        // Ignores the call while a slide is in progress or when no view is given, so overlapping
        // requests never start a second animator.
        if (mIsAnimatorRunning || null == iconViewInterface) {
            return;
        }

        mIsAnimatorRunning = true;

        int width = iconViewInterface.getIconView().getMeasuredWidth();
        int height = iconViewInterface.getIconView().getMeasuredHeight();

        final float moveEdge = getAnimatorVal(edge, width, height);

        // If either coordinate already equals the truncated offset (for example x of -50 for a 100
        // px icon on edge 0), the icon counts as already at the edge; the flag is reset here
        // because no end listener will run.
        if (mLayoutParams.x == (int) moveEdge || mLayoutParams.y == (int) moveEdge) {
            Logger.d(TAG, "don't need to move to edge");
            mIsAnimatorRunning = false;
            return;
        }

        // Start coordinates are captured once and every frame offsets from them, so the frames do
        // not add up.
        final int x = mLayoutParams.x;
        final int y = mLayoutParams.y;

        // Given one value, the animator runs toward moveEdge over TIME_SHOW_HIDE_ICON.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(moveEdge);

        // 不拦截点击事件
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    // Exceptions are caught per frame, so a failed window update is logged and the
                    // animation still runs to its end.
                    updateLocation(x, y, edge, iconViewInterface, valueAnimator);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At this point the LayoutParams still hold the captured start coordinates, which
                // is the position clearAnimator puts back.
                mBeforeLocation.x = mLayoutParams.x;
                mBeforeLocation.y = mLayoutParams.y;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
            }
        });

        valueAnimator.setDuration(TIME_SHOW_HIDE_ICON);
        valueAnimator.start();
    }
}
