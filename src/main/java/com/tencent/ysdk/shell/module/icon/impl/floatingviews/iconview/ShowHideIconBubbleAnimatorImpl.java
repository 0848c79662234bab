/*
 * Turns a floating icon window into a message bubble and back again by animating its
 * WindowManager.LayoutParams and the sizes of its inner ball views. To show,
 * startShowBubbleAnimator records the window's current x/y. It then plays an emerge animator,
 * which grows the window and the ball views toward the bubble height while moving the window
 * toward a target corrected for the icon's edge, and after it a stretch animator, which only
 * reports int values from bubble height to bubble width through the callback. To hide, the stretch
 * animator runs from width back to height, then a shrink animator reduces the sizes and moves the
 * window back to mBeforeLocation. mLayoutParams, mBeforeLocation and mIsAnimatorRunning are shared
 * across these steps, so a hide expects a show to have run first.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;

/**
 * 图标对应的气泡提示的附加动画(气泡提示出现/隐藏)处理类。
 */
public class ShowHideIconBubbleAnimatorImpl implements IShowIconBubbleAnimator {

    /**
     * Used only for the per-frame size log in enlargeIconBallSize.
     */
    private static final String TAG = "ShowIconBubbleAnimatorImpl";

    /**
     * 气泡的边距7dp。
     */
    private int mBubbleMargin;
    /**
     * 气泡的高度52dp。
     */
    int mBubbleHeight;
    /**
     * 气泡的宽度139dp。
     */
    int mBubbleWidth;
    /**
     * 气泡中图标缩放后的大小26dp。
     */
    int mBubbleBallSize;
    /**
     * 气泡中图标初始的大小20dp。
     */
    int mBubbleBallSourceSize;
    /**
     * 气泡中图标圆初始的大小44dp。
     */
    int mBubbleSourceSize;

    /**
     * 动画开始之前记录下来的图标所在屏幕的位置。
     */
    Point mBeforeLocation = new Point();
    /**
     * 当前是否有动画正在执行。
     */
    boolean mIsAnimatorRunning = false;

    /**
     * 当前气泡的{@link WindowManager.LayoutParams}对象。
     */
    WindowManager.LayoutParams mLayoutParams;
    /**
     * 动画效果回调函数。
     */
    OnShowHideBubbleCallback mCallback;

    /**
     * 构造函数。
     * @param layoutParams 气泡的{@link WindowManager.LayoutParams}对象。
     */
    public ShowHideIconBubbleAnimatorImpl(WindowManager.LayoutParams layoutParams) {
        // The caller's params object is kept by reference, so every frame's writes to width,
        // height, x and y land in that same object before updateViewLayout pushes it.
        mLayoutParams = layoutParams;
        // All sizes are converted to pixels once, here, so later layout math works in pixels.
        mBubbleMargin = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 7.0F);
        mBubbleHeight = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 52.0F);
        mBubbleWidth = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 139.0F);
        mBubbleBallSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 26.0F);
        mBubbleBallSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 20.0F);
        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 44.0F);
    }

    /**
     * 横屏下收展动画目标坐标修正。
     */
    private void correctLandscapeLocation(int edge, IconViewInterface iconView, Point point, int sourceWidth,
                                          int sourceHeight, int screenWith) {
        // Edge codes 0, 1 and 2 each rewrite point in place into the bubble's target corner, and
        // any other code leaves it unchanged. The compound += with a float truncates back to int,
        // so for an icon 44 px high and a bubble 52 px high, y moves by 22 - 26 = -4 and the
        // bubble's vertical center lines up with the icon's.
        switch (edge) {
            case 0:
                // With no touch strategy the point stays at the source, so the emerge animation
                // only resizes and does not move.
                if (iconView.getIconViewTouchStrategy() == null) return;
                // The strategy may rewrite point, so the clamp below works on its result. Negative
                // x is pulled to 0 before the margin is added.
                iconView.getIconViewTouchStrategy().forceCorrectLocation(iconView.getIconView(), point);

                if (point.x < 0) {
                    point.x = 0;
                }

                point.x += mBubbleMargin;
                point.y += (float) (sourceHeight / 2.0F - mBubbleHeight / 2.0F);

                break;
            case 1:
                // Pins the bubble's right side one margin inside the screen. For example, screen
                // 1920, margin 7 and width 139 give x = 1774.
                point.x = screenWith - mBubbleMargin - mBubbleWidth;
                point.y += (float) (sourceHeight / 2.0F - mBubbleHeight / 2.0F);

                break;
            case 2:
                // The bubble is pinned only if its full width plus the margin would pass the
                // screen width. Otherwise it is shifted by half the icon width minus half the
                // bubble height.
                if ((point.x + mBubbleWidth + mBubbleMargin) > screenWith) {
                    point.x = screenWith - mBubbleMargin - mBubbleWidth;
                } else {
                    point.x += (float) (sourceWidth / 2.0F - mBubbleHeight / 2.0F);
                }

                // Edge 2 ignores the source y and places the bubble one margin from the top.
                point.y = mBubbleMargin;

                break;
            default:
                break;
        }
    }

    /**
     * 竖屏下收展动画目标坐标修正。
     */
    private void correctPortraitLocation(int edge, IconViewInterface iconView, Point point, int sourceWidth,
                                         int sourceHeight, int screenWith) {
        switch (edge) {
            case 0:
                // Portrait edge 0 ignores the source x and sets it to the margin, keeping only the
                // vertical centering.
                point.x = mBubbleMargin;
                point.y += (float) (sourceHeight / 2.0F - mBubbleHeight / 2.0F);

                break;
            case 1:
                // Portrait edge 1 keeps the source x unless the bubble would overflow on the
                // right.
                if ((point.x + mBubbleWidth + mBubbleMargin) > screenWith) {
                    point.x = screenWith - mBubbleMargin - mBubbleWidth;
                }
                point.y += (float) (sourceHeight / 2.0F - mBubbleHeight / 2.0F);

                break;
            case 2:
                // Same early return as the landscape case: without a strategy the target equals
                // the source.
                if (iconView.getIconViewTouchStrategy() == null) return;
                iconView.getIconViewTouchStrategy().forceCorrectLocation(iconView.getIconView(), point);

                // Unlike landscape edge 2, y here keeps the corrected value plus one margin
                // instead of being fixed at the margin.
                point.y += mBubbleMargin;

                if ((point.x + mBubbleWidth + mBubbleMargin) > screenWith) {
                    point.x = screenWith - mBubbleMargin - mBubbleWidth;
                } else {
                    point.x += (float) (sourceWidth / 2.0F - mBubbleHeight / 2.0F);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 收展动画目标坐标修正。
     */
    private void correctSourceLocation(int edge, IconViewInterface iconView, Point point,
                                       int sourceWidth, int sourceHeight, int screenWith) {
        // Orientations other than portrait or landscape skip both corrections, so the target stays
        // at the source position.
        int currentOrientation = DeviceUtils.getOrientation(getCurrentActivity());

        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            correctPortraitLocation(edge, iconView, point, sourceWidth, sourceHeight, screenWith);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLandscapeLocation(edge, iconView, point, sourceWidth, sourceHeight, screenWith);
        }
    }

    /**
     * 放大图标大小。
     *
     * @param iconBall {@link View}对象。
     * @param animator 图标缩放出现动画。{@link  ValueAnimator}对象。
     * @param stretchSourceWidth 初始宽度。
     * @param stretchSourceHeight 初始高度。
     * @param stretchTargetWidth 目标宽度。
     * @param stretchTargetHeight 目标高度。
     */
    final void enlargeIconBallSize(View iconBall, ValueAnimator animator, int stretchSourceWidth,
                                   int stretchSourceHeight, int stretchTargetWidth, int stretchTargetHeight) {

        // Uses the animator's fraction rather than its value, so the same method can grow or
        // shrink: a target below the source gives a negative distance. For example, source 20,
        // target 26 and fraction 0.5 give 20 + 3 = 23, and the int cast truncates. The view must
        // already have layout params.
        float stretchWidthDistance = stretchTargetWidth - stretchSourceWidth;
        float stretchHeightDistance = stretchTargetHeight - stretchSourceHeight;
        final float stretchWidthCurrent = stretchWidthDistance * animator.getAnimatedFraction();
        final float stretchHeightCurrent = stretchHeightDistance * animator.getAnimatedFraction();
        ViewGroup.LayoutParams layoutParams = iconBall.getLayoutParams();
        layoutParams.width = (int) (stretchWidthCurrent + stretchSourceWidth);
        layoutParams.height = (int) (stretchHeightCurrent + stretchSourceHeight);
        Logger.d(TAG, "width : " + layoutParams.width + " , height : " + layoutParams.height);
        iconBall.setLayoutParams(layoutParams);
    }

    /**
     * 放大图标。
     *
     * @param iconView {@link IconViewInterface}对象。
     * @param animator 图标缩放出现动画。{@link  ValueAnimator}对象。
     * @param stretchSourceWidth 初始宽度。
     * @param stretchSourceHeight 初始高度。
     * @param stretchTargetWidth 目标宽度。
     * @param stretchTargetHeight 目标高度。
     * @param layoutParams {@link WindowManager.LayoutParams}对象。
     */
    final void enlargeIconViewSize(IconViewInterface iconView, ValueAnimator animator, int stretchSourceWidth,
                                   int stretchSourceHeight, int stretchTargetWidth, int stretchTargetHeight,
                                   WindowManager.LayoutParams layoutParams) {

        // Only writes into the given window params. The caller must call updateViewLayout for the
        // change to show.
        float stretchWidthDistance = stretchTargetWidth - stretchSourceWidth;
        float stretchHeightDistance = stretchTargetHeight - stretchSourceHeight;
        final float stretchWidthCurrent = stretchWidthDistance * animator.getAnimatedFraction();
        final float stretchHeightCurrent = stretchHeightDistance * animator.getAnimatedFraction();
        layoutParams.width = (int) (stretchWidthCurrent + stretchSourceWidth);
        layoutParams.height = (int) (stretchHeightCurrent + stretchSourceHeight);
    }

    /**
     * 获取当前栈顶Activity。
     */
    private Activity getCurrentActivity() {
        return YSDKSystem.getInstance().getActivity();
    }

    /**
     * 创建用于图标跳出的缩放动画。{@link  ValueAnimator}对象。
     */
    private Animator getEmergeAnimator(final IconViewInterface iconView, final int edge, final int sourceX, final int sourceY,
                                       final int sourceWidth, final int sourceHeight) {

        // The start size is the window's size when the show begins, taken from mLayoutParams.
        final int emergeSourceWidth = sourceWidth;
        final int emergeSourceHeight = sourceHeight;
        final Point point = new Point(sourceX, sourceY);

        // The screen width is read once, when the animator is built, not on each frame.
        int screenWith = ViewUtils.getScreenWindowWidth(getCurrentActivity());

        // point becomes the target, while sourceX/sourceY stay as the interpolation start captured
        // by the listener.
        correctSourceLocation(edge, iconView, point, sourceWidth, sourceHeight, screenWith);

        final int emergeTargetSize = mBubbleHeight;

        // The update code reads only the animated fraction, so these float endpoints don't set the
        // sizes. The range passed to each enlarge call does.
        ValueAnimator emergeAnimator = ValueAnimator.ofFloat(emergeSourceWidth, emergeTargetSize);
        emergeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // 放大图标。
                enlargeIconViewSize(iconView, animator, emergeSourceWidth, emergeSourceHeight,
                        emergeTargetSize, emergeTargetSize, mLayoutParams);

                // 放大图标圆。
                if (iconView.getIconBall().getParent() instanceof View) {
                    // The ball's parent grows from the 44 dp circle size to the bubble height,
                    // while the ball itself grows from 20 dp to 26 dp.
                    View innerAnimLayout = (View) iconView.getIconBall().getParent();
                    enlargeIconBallSize(innerAnimLayout, animator, mBubbleSourceSize, mBubbleSourceSize,
                            mBubbleHeight, mBubbleHeight);
                }

                // 放大图标。
                enlargeIconBallSize(iconView.getIconBall(), animator, mBubbleBallSourceSize,
                        mBubbleBallSourceSize, mBubbleBallSize, mBubbleBallSize);

                // 修正气泡坐标。
                modifyLocation(animator, point.x, point.y, edge, sourceX,
                        sourceY, mLayoutParams);

                // 刷新浮层。
                getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);
            }
        });

        // Other running view and layout animations are cleared before the first frame, so they
        // don't fight the size changes.
        emergeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 停止气泡出现提示、气泡消息设置键盘动画。
                iconView.clearViewAnimation();
                iconView.clearIconLayoutAnimation();
            }
        });

        // The emerge phase takes 400 ms. In the show set it is followed by the 500 ms stretch
        // phase.
        emergeAnimator.setDuration(400);

        return emergeAnimator;
    }

    /**
     * 创建用于图标收缩的缩放动画。{@link  ValueAnimator}对象。
     */
    private Animator getShrinkAnimator(final IconViewInterface iconView) {
        // The window starts as a square of the bubble height. rollbackTargetWidth only sets the
        // ofInt range, which the fraction-based updates ignore, and the window shrinks to
        // mBubbleSourceSize.
        final int rollbackSourceWidth = mBubbleHeight;
        final int rollbackSourceHeight = mBubbleHeight;
        final int rollbackTargetWidth = iconView.getLayoutViewWidth();
        // The position is captured when the animator is built, before the stretch phase runs. That
        // phase doesn't move the window, so these are still the values when shrinking starts.
        final int x = mLayoutParams.x;
        final int y = mLayoutParams.y;

        ValueAnimator rollbackAnimator = ValueAnimator.ofInt(rollbackSourceWidth, rollbackTargetWidth);
        rollbackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // 缩小图标。
                enlargeIconBallSize(iconView.getIconBall(), animator, mBubbleBallSize,
                        mBubbleBallSize, mBubbleBallSourceSize, mBubbleBallSourceSize);

                if (iconView.getIconBall().getParent() instanceof View) {
                    // 缩小图标圆。
                    View innerAnimLayout = (View) iconView.getIconBall().getParent();
                    enlargeIconBallSize(innerAnimLayout, animator, mBubbleHeight, mBubbleHeight,
                            mBubbleSourceSize, mBubbleSourceSize);
                }

                // 缩小浮层。
                enlargeIconViewSize(iconView, animator, rollbackSourceWidth, rollbackSourceHeight,
                        mBubbleSourceSize, mBubbleSourceSize, mLayoutParams);

                // 修正目标气泡坐标。
                rollbackLocation(animator, x, y, mLayoutParams);

                // 刷新浮层。
                getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);
            }
        });

        // At the start the window is set to full bubble width and height and pushed once. The
        // first frame then resizes it from the bubble-height square.
        rollbackAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 重置气泡宽高。
                mLayoutParams.width = mBubbleWidth;
                mLayoutParams.height = mBubbleHeight;

                // 刷新浮层。
                getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);

                if (mCallback != null) {
                    // The stretch-or-shrink end callback fires when the shrink phase starts, which
                    // is right after the collapsing stretch phase finishes.
                    mCallback.onBubbleStretchOrShrinkEnd();
                }
            }
        });

        // The shrink phase takes 400 ms, after the 500 ms stretch phase.
        rollbackAnimator.setDuration(400);

        return rollbackAnimator;
    }

    /**
     * 创建用于气泡收展的动画对象{@link ValueAnimator}对象。
     */
    private ValueAnimator getStretchOrShrinkValueAnimator(final IconViewInterface iconView, final int stretchValueFrom,
                                                          final int stretchValueTo, final boolean isStretch) {

        // Frames never touch window size or position. They only pass the current int to the
        // callback, which handles the bubble's own width.
        ValueAnimator stretchValueAnimator = ValueAnimator.ofInt(stretchValueFrom, stretchValueTo);

        stretchValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The cast is valid because ofInt produces Integer values.
                int value = (int) animator.getAnimatedValue();
                if (mCallback != null) {
                    mCallback.onBubbleStretchingOrShrinking(value);
                }
            }
        });

        stretchValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }

                // Only when stretching does the window widen to full bubble width at the start, so
                // the content stretched by the callback has room. When collapsing, the window
                // keeps its size until the shrink phase.
                if (isStretch) {
                    mLayoutParams.width = mBubbleWidth;
                    mLayoutParams.height = mBubbleHeight;

                    // 刷新气泡浮层。
                    getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);
                }
            }
        });

        // 500 ms for the width change in both directions.
        stretchValueAnimator.setDuration(500);

        return stretchValueAnimator;
    }

    /**
     * 获取窗口管理类。{@link WindowManager}对象。
     */
    final WindowManager getWindowManager() {
        // Goes through the current activity, so a current activity must exist at creation and on
        // every frame.
        return getCurrentActivity().getWindowManager();
    }

    /**
     * 修正目标气泡坐标。
     * @param animator {@link ValueAnimator}对象。
     * @param targetX 图标在屏幕里的目标位置坐标x。
     * @param targetY 图标在屏幕里的目标位置坐标y。
     * @param edge 图标紧靠的边，取值0、1、2时修正坐标。
     * @param sourceX 图标在屏幕里的初始位置坐标x。
     * @param sourceY 图标在屏幕里的初始位置坐标y。
     * @param layoutParams {@link WindowManager.LayoutParams}对象。
     */
    final void modifyLocation(ValueAnimator animator, int targetX, int targetY, int edge,
                              int sourceX, int sourceY, WindowManager.LayoutParams layoutParams) {
        // Moves the window linearly from source to target by the animated fraction. For example,
        // source x 0, target 7 and fraction 0.5 give 3. Edge codes other than 0–2 leave the
        // position untouched for the whole animation.
        switch (edge) {
            case 0:
            case 1:
            case 2:
                // 与图标所在边长度成比例的目标距离。
                float locationDistanceX = targetX - sourceX;
                // 与图标所在边长度成比例的目标距离。
                float locationDistanceY = targetY - sourceY;
                // 与图标所在边长度成比例的当前距离。
                final float locationWidthCurrX = locationDistanceX * animator.getAnimatedFraction();
                final float locationHeightCurrY = locationDistanceY * animator.getAnimatedFraction();

                layoutParams.x = (int) (sourceX + locationWidthCurrX);
                layoutParams.y = (int) (sourceY + locationHeightCurrY);

                break;
            default:
                break;
        }
    }

    /**
     * 回退之前位置。
     */
    final void rollbackLocation(ValueAnimator animator, int sourceX, int sourceY, WindowManager.LayoutParams layoutParams) {
        // 与图标所在边长度成比例的目标距离。
        float locationDistanceX = mBeforeLocation.x - sourceX;
        // 与图标所在边长度成比例的目标距离。
        float locationDistanceY = mBeforeLocation.y - sourceY;
        // 与图标所在边长度成比例的当前距离。
        final float locationWidthCurrX = locationDistanceX * animator.getAnimatedFraction();
        // Interpolates from the position at shrink start back to mBeforeLocation. For example,
        // start 7, saved 0 and fraction 0.5 give 3.5, truncated to 3.
        final float locationHeightCurrY = locationDistanceY * animator.getAnimatedFraction();

        layoutParams.x = (int) (sourceX + locationWidthCurrX);
        layoutParams.y = (int) (sourceY + locationHeightCurrY);
    }

    /**
     * 收起并隐藏消息气泡。
     */
    private void startHideBubbleAnimator(final IconViewInterface iconView) {
        // 创建气泡收展动画。
        ValueAnimator stretchValueAnimator = getStretchOrShrinkValueAnimator(
                iconView, mBubbleWidth, mBubbleHeight, false);
        // 创建收缩动画。
        Animator emergeAnimator = getShrinkAnimator(iconView);

        // 收展--收缩动画组合。
        AnimatorSet stretchAndEmerge = new AnimatorSet();
        // An interpolator set on an AnimatorSet is applied to each child, so both phases move at a
        // constant rate.
        stretchAndEmerge.setInterpolator(new LinearInterpolator());
        // The content collapses from width to height first, then the window shrinks and moves
        // back.
        stretchAndEmerge.playSequentially(stretchValueAnimator, emergeAnimator);
        // 监听收展动画--收缩动画执行过程。
        stretchAndEmerge.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag lets the next showBubbleAndMsg through its first guard.
                mIsAnimatorRunning = false;

                if (mCallback != null) {
                    mCallback.onBubbleHideCompleted();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimatorRunning = true;

                if (mCallback != null) {
                    // The hide start reports through the stretch-or-shrink start callback. There
                    // is no separate hide-start callback.
                    mCallback.onBubbleStretchOrShrinkStart();
                }
            }
        });

        // Starts without checking mIsAnimatorRunning.
        stretchAndEmerge.start();
    }

    /**
     * 展示图标气泡提示。
     */
    private void startShowBubbleAnimator(final IconViewInterface iconView) {
        // 图标紧靠的边。
        final int edge = iconView.getEdge();
        // 气泡当前的x坐标。
        final int sourceX = mLayoutParams.x;
        // 气泡当前的y坐标。
        final int sourceY = mLayoutParams.y;

        // 创建跳出动画。
        Animator emergeAnimator = getEmergeAnimator(iconView, edge, sourceX, sourceY,
                mLayoutParams.width, mLayoutParams.height);
        // 创建气泡收展动画。
        ValueAnimator stretchValueAnimator = getStretchOrShrinkValueAnimator(iconView,
                mBubbleHeight, mBubbleWidth, true);

        // 创建跳出--收展动画组合。
        AnimatorSet recvAndStretch = new AnimatorSet();
        recvAndStretch.setInterpolator(new LinearInterpolator());
        // 监听跳出--收展动画执行过程。
        recvAndStretch.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Saves the pre-show position at set start, so a later hide can roll back to it.
                mBeforeLocation.x = sourceX;
                mBeforeLocation.y = sourceY;
                // While the flag is set, showBubbleAndMsg returns early.
                mIsAnimatorRunning = true;

                if (mCallback != null) {
                    mCallback.onBubbleShowStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;

                if (mCallback != null) {
                    mCallback.onBubbleShowCompleted();
                }
            }
        });
        // The emerge phase must run first so the window is a bubble-height square before the width
        // stretch starts.
        recvAndStretch.playSequentially(emergeAnimator, stretchValueAnimator);

        recvAndStretch.start();
    }

    @Override
    public void clearAnimator(final IconViewInterface iconView) {
        // Doesn't cancel a running animator. It plays the full collapse and shrink sequence.
        startHideBubbleAnimator(iconView);
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    @Override
    public void reset(IconViewInterface iconView) {
        // Sizes are written into the existing layout params in place, without calling
        // setLayoutParams, so no layout request is made here.
        if (iconView.getIconBall().getParent() instanceof ViewGroup) {
            // 重置缩放图标。
            ViewGroup innerAnimLayout = (ViewGroup) iconView.getIconBall().getParent();
            ViewGroup.LayoutParams layoutParams = innerAnimLayout.getLayoutParams();
            layoutParams.width = layoutParams.height = mBubbleSourceSize;
        }

        ViewGroup.LayoutParams layoutParams = iconView.getIconBall().getLayoutParams();
        // Puts the ball back to its 20 dp start size, the size the emerge animation grows from.
        layoutParams.width = layoutParams.height = mBubbleBallSourceSize;
    }

    @Override
    public void setOnShowHideBubbleCallback(OnShowHideBubbleCallback finishCallback) {
        mCallback = finishCallback;
    }

    @Override
    public void showBubbleAndMsg(IconViewInterface iconView, String msg) {
        // A second show is dropped while any tracked animation runs, and also when the icon window
        // is missing, not visible or detached.
        if (mIsAnimatorRunning) return;
        if (iconView == null) return;
        if (iconView.getIconView() == null) return;
        if (iconView.getIconView().getVisibility() != View.VISIBLE) return;
        if (iconView.getIconView().getParent() == null) return;

        // Only the bubble wrapper receives the message text. Other icon views still animate,
        // without a message.
        if (iconView instanceof IconViewBubbleWrapper) {
            ((IconViewBubbleWrapper) iconView).setIconViewMsg(msg);
        }

        startShowBubbleAnimator(iconView);
    }
}
