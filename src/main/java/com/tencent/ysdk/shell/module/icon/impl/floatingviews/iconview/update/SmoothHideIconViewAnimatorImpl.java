/*
 * Slides the floating icon window half off the edge it is docked to, while fading it to 35% alpha
 * over 300 ms. startValueAnimatorByEdge plays an alpha animator on the view together with a
 * ValueAnimator that drives layoutParams.x or y, and each frame is pushed through
 * WindowManager.updateViewLayout. The end point comes from getDestinationLocation: it snaps to the
 * edge, lets the touch strategy correct the point, then shifts it by half the measured size. The
 * layoutParams object is shared with the caller and changed in place. The position reached is
 * stored for the current open_id when the move ends.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * 自动隐藏：悬浮球进入自动隐藏功能模块
 */
public class SmoothHideIconViewAnimatorImpl implements IHideIconViewAnimator {

    /**
     * May be null; in that case the correction step is skipped.
     */
    private IconViewTouchStrategy touchStrategy;
    /**
     * Cleared at each startValueAnimatorByEdge, set true when the move starts and false in its
     * onAnimationEnd.
     */
    boolean isAnimator;
    WindowManager.LayoutParams layoutParams;
    private static final String TAG = "YSDK.SmoothHideIconViewAnimatorImpl";

    private WindowManager windowManager;

    /**
     * One reused instance. getDestinationLocation returns this same object, so the next call
     * overwrites the result.
     */
    private Point destinationLocation = new Point();

    private AnimatorSet smoothHideAnimatorSet;
    /**
     * Set on the AnimatorSet, so it applies to both the fade and the move.
     */
    private static final long SMOOTH_HIDE_ICON_ANIMATOR_DURATION = 300;

    @Override
    public boolean isAnimatorRunning() {
        return isAnimator;
    }

    public SmoothHideIconViewAnimatorImpl(IconViewTouchStrategy touch,
                                          WindowManager.LayoutParams params, WindowManager manager) {
        touchStrategy = touch;
        layoutParams = params;
        windowManager = manager;
    }

    /**
     * 校正位置
     */
    private void correctLocation(View view, Point destinationLocal) {
        if (touchStrategy != null) {
            touchStrategy.correctLocation(view, destinationLocal);
        }
    }


    /**
     * 获取自动隐藏时悬浮球的停留位置：按吸附边沿移出半个悬浮球
     */
    private Point getDestinationLocation(View target, int adsorbEdge) {

        // Screen size and navigation bar height come from the activity currently held by
        // YSDKSystem.
        int defaultPageWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());

        int defaultPageHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
        int navigationBarHeight = ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());

        // Starting from the current position keeps the axis that is not moved unchanged.
        destinationLocation.x = layoutParams.x;
        destinationLocation.y = layoutParams.y;
        // Edge codes are 0 or any unknown value for left, 1 for right, 2 for top and 3 for bottom.
        // For example, on the right edge with screen width 1080, view width 120 and a navigation
        // bar of 0, x becomes 960, is then corrected, and then gets +60, giving 1020. On the left
        // edge, x goes from 0 to -60.
        switch (adsorbEdge) {
            case 1:
                //右边吸附 先移到右侧边沿，再向右移出半个悬浮球
                destinationLocation.x = defaultPageWidth - target.getWidth() - navigationBarHeight;
                correctLocation(target, destinationLocation);
                destinationLocation.x = (int) (destinationLocation.x + target.getMeasuredWidth() / 2.0f);
                break;
            case 2:
                //上边吸附 先移到顶部0，再向上移出半个悬浮球
                destinationLocation.y = 0;
                correctLocation(target, destinationLocation);
                destinationLocation.y = (int) (destinationLocation.y - target.getMeasuredHeight() / 2.0f);
                break;
            case 3:
                //下边吸附 先移到底部，再向下移出半个悬浮球
                destinationLocation.y = defaultPageHeight - target.getMeasuredHeight();
                correctLocation(target, destinationLocation);
                destinationLocation.y = (int) (destinationLocation.y + target.getMeasuredHeight() / 2.0f);
                break;
            default:
                //左边吸附 先移到左侧边沿0，再向左移出半个悬浮球
                destinationLocation.x = 0;
                correctLocation(target, destinationLocation);
                destinationLocation.x = (int) (destinationLocation.x - target.getMeasuredWidth() / 2.0f);
                break;
        }
        return destinationLocation;
    }


    /**
     * 获取自动隐藏时淡出动画
     */
    private Animator getFadeAnimator(View target) {
        return ObjectAnimator.ofFloat(target, View.ALPHA, 1.0f, 0.35f);
    }

    /**
     * 获取自动隐藏时过渡动画效果
     */
    private Animator getSmoothMoveAnimator(final View target, final int adsorbEdge) {
        //在从 悬浮球当前位置 运动到 自动隐藏时的 指定位置
        Point moveDestinationLocation = getDestinationLocation(target, adsorbEdge);

        // Left and right edges animate x; top and bottom animate y. Each run starts from the
        // current layoutParams value and ends at the destination.
        ValueAnimator animator = ValueAnimator.ofFloat(isLandscape(adsorbEdge) ?
                new float[]{layoutParams.x,
                        moveDestinationLocation.x} : new float[]{layoutParams.y, moveDestinationLocation.y});
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimator = true;
                //不获取焦点，窗口外的事件交给下层处理，允许超出屏幕
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //悬浮球隐藏动画结束flag锁打开
                isAnimator = false;
                //存储悬浮球的位置信息
                IconViewStorageHelper.updateIconViewLocation(
                        UserApi.getInstance().getLoginRecord().open_id,
                        layoutParams.x,
                        layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object object = animation.getAnimatedValue();
                if (object instanceof Float) {
                    Float floatValue = (Float) object;
                    updateTargetViewLocation(adsorbEdge, target, floatValue);
                }
            }
        });
        return animator;
    }

    /**
     * Refers to the movement axis, not screen orientation: true means horizontal movement, for the
     * left and right edges.
     */
    private boolean isLandscape(int adsorbEdge) {
        //0 左边，1 右边
        return adsorbEdge == 0 || adsorbEdge == 1;
    }

    /**
     * 更新hide动画中悬浮球的位置参数
     */
    final void updateTargetViewLocation(int adsorbEdge, View target, float floatValue) {
        if (isLandscape(adsorbEdge)) {
            // The cast truncates, so a value of 1019.7 gives 1019.
            layoutParams.x = (int) floatValue;
        } else {
            layoutParams.y = (int) floatValue;
        }

        // Every frame pushes the shared params. The target must still be attached to this
        // windowManager.
        windowManager.updateViewLayout(target, layoutParams);
    }


    /**
     * 自动隐藏时悬浮球动画：包括【过渡动画】和【透明度动画】
     *
     * @param adsorbEdge 吸附边沿位置
     * @param icon       需要被隐藏的悬浮球视图
     */
    @Override
    public void startValueAnimatorByEdge(int adsorbEdge, IconViewInterface icon) {
        isAnimator = false;

        // A new set is built on each call and stored so that cancel() can stop it.
        smoothHideAnimatorSet = new AnimatorSet();
        Animator fadeAnim = getFadeAnimator(icon.getIconView());
        Animator smoothMoveAnim = getSmoothMoveAnimator(icon.getIconView(), adsorbEdge);
        smoothHideAnimatorSet.playTogether(fadeAnim, smoothMoveAnim);
        smoothHideAnimatorSet.setDuration(SMOOTH_HIDE_ICON_ANIMATOR_DURATION);
        smoothHideAnimatorSet.start();
    }


    @Override
    public void clearAnimator(View target) {

    }

    @Override
    public void cancel() {
        if (smoothHideAnimatorSet != null) {
            // Cancelling the set also cancels the move. Android still calls the move's
            // onAnimationEnd after a cancel, so the position reached so far is saved and
            // isAnimator is cleared.
            smoothHideAnimatorSet.cancel();
        }
    }
}
