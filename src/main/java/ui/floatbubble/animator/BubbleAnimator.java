/*
 * Animates one floating window between a large start size and a compact bubble with a label; all
 * listeners share that window's WindowManager.LayoutParams. show plays a 400 ms move that shrinks
 * the window to iconSize and slides it to a point picked from orientation and dock position, then
 * a 500 ms size animator whose values go only to the callback. hide plays the size animator
 * backwards, then a 400 ms collapse back to the position saved when show began. Listeners edit
 * this object's package-private fields directly and push each change with updateViewLayout.
 */
package ui.floatbubble.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import common.device.DeviceInfo2;
import common.log.Logger2;
import common.util.DensityUtil;
import app.bubble.view.BubbleView;

public class BubbleAnimator implements BubbleAnimation {

    /**
     * Edited in place by every listener and then passed to updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;
    Callback callback;

    /**
     * Window position saved by AnchorAnimatorListener when a show sequence starts; the collapse
     * animator moves the window back to it.
     */
    Point anchorPoint = new Point();
    /**
     * Raised and cleared by the animator-set listeners; while it is true, show returns without
     * doing anything.
     */
    boolean animating = false;

    int bubbleWidth;
    int iconSize;
    private int edgeMargin;

    /**
     * Each dp constant is converted to pixels once here, so every size used later is in pixels.
     */
    public BubbleAnimator(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        edgeMargin = DensityUtil.dpToPx(YSDKSystem.getInstance().getApplicationContext(), 7f);
        iconSize = DensityUtil.dpToPx(YSDKSystem.getInstance().getApplicationContext(), 52f);
        bubbleWidth = DensityUtil.dpToPx(YSDKSystem.getInstance().getApplicationContext(), 139f);
        arrowOffset = DensityUtil.dpToPx(YSDKSystem.getInstance().getApplicationContext(), 26f);
        smallSize = DensityUtil.dpToPx(YSDKSystem.getInstance().getApplicationContext(), 20f);
        bigSize = DensityUtil.dpToPx(YSDKSystem.getInstance().getApplicationContext(), 44f);
    }

    /**
     * targetPoint starts as the current position and is moved to the destination before the
     * animator is built. The update listener reads only the animated fraction, never the float
     * range from startW to iconSize.
     */
    private Animator createMoveAnimator(BubbleItem target, int dockPosition, int startX, int startY, int startW, int startH) {
        Point targetPoint = new Point(startX, startY);
        positionBubble(dockPosition, target, targetPoint, startW, startH, DensityUtil.getScreenWidth(getActivity()));

        ValueAnimator animator = ValueAnimator.ofFloat(startW, iconSize);
        animator.addUpdateListener(new PositionUpdateListener(this, target, startW, startH, targetPoint, dockPosition, startX, startY));
        animator.addListener(new ItemStartListener(this, target));
        animator.setDuration(400);
        return animator;
    }

    private ValueAnimator createSizeAnimator(BubbleItem target, int from, int to, boolean fromIcon) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueUpdateListener(this));
        animator.addListener(new ResizeStartListener(this, fromIcon, target));
        animator.setDuration(500);
        return animator;
    }

    /**
     * For orientations other than portrait or landscape, targetPoint keeps the start position, so
     * the move animator only resizes the window.
     */
    private void positionBubble(int dockPosition, BubbleItem target, Point targetPoint, int startW, int startH, int screenWidth) {
        int orientation = DeviceInfo2.getOrientation(getActivity());
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            placeAbove(dockPosition, target, targetPoint, startW, startH, screenWidth);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            placeBelow(dockPosition, target, targetPoint, startW, startH, screenWidth);
        }
    }

    /**
     * Both sides are interpolated linearly by the animated fraction, and the int cast truncates
     * the result. For example, fromW 200, toW 52 and fraction 0.5 give 200 + (-148 × 0.5) = 126.
     */
    void applySize(BubbleItem target, ValueAnimator animator, int fromW, int fromH, int toW, int toH, WindowManager.LayoutParams layoutParams) {
        float valueX = (toW - fromW) * animator.getAnimatedFraction();
        float valueY = (toH - fromH) * animator.getAnimatedFraction();
        layoutParams.width = (int) (fromW + valueX);
        layoutParams.height = (int) (fromH + valueY);
    }

    /**
     * Only dock positions 0, 1 and 2 move the window; any other value leaves x and y as they are,
     * though the size still changes in the same frame.
     */
    void applyPosition(ValueAnimator animator, int targetX, int targetY, int dockPosition, int sourceX, int sourceY, WindowManager.LayoutParams layoutParams) {
        if (dockPosition == 0 || dockPosition == 1 || dockPosition == 2) {
            float valueX = (targetX - sourceX) * animator.getAnimatedFraction();
            float valueY = (targetY - sourceY) * animator.getAnimatedFraction();
            layoutParams.x = (int) (sourceX + valueX);
            layoutParams.y = (int) (sourceY + valueY);
        }
    }

    void applyAnchorPosition(ValueAnimator animator, int sourceX, int sourceY, WindowManager.LayoutParams layoutParams) {
        float valueX = (anchorPoint.x - sourceX) * animator.getAnimatedFraction();
        float valueY = (anchorPoint.y - sourceY) * animator.getAnimatedFraction();
        layoutParams.x = (int) (sourceX + valueX);
        layoutParams.y = (int) (sourceY + valueY);
    }

    /**
     * Interpolates a child view's size, then reassigns the params through setLayoutParams so the
     * view is laid out again with the new size.
     */
    void applyViewSize(View target, ValueAnimator animator, int fromW, int fromH, int toW, int toH) {
        float valueX = (toW - fromW) * animator.getAnimatedFraction();
        float valueY = (toH - fromH) * animator.getAnimatedFraction();
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.width = (int) (fromW + valueX);
        layoutParams.height = (int) (fromH + valueY);
        Logger2.debug("ShowIconBubbleAnimatorImpl", "width : " + layoutParams.width + " , height : " + layoutParams.height);
        target.setLayoutParams(layoutParams);
    }

    private Activity getActivity() {
        return YSDKSystem.getInstance().getActivity();
    }

    private void placeAbove(int dockPosition, BubbleItem target, Point targetPoint, int startW, int startH, int screenWidth) {
        switch (dockPosition) {
            case 0:
                // The window is pinned to the left margin. The y shift lines the icon's centre up
                // with the old window's centre: startH 100 and iconSize 52 add 50 - 26 = 24.
                targetPoint.x = edgeMargin;
                //气泡图标保持垂直居中
                targetPoint.y += startH / 2f - iconSize / 2f;
                break;
            case 1:
                //保证气泡不会超出屏幕右边
                if (targetPoint.x + bubbleWidth + edgeMargin > screenWidth) {
                    // Clamps to the right edge: with screenWidth 1080, bubbleWidth 417, edgeMargin
                    // 21 and x 700, the sum is 1138 > 1080, so x becomes 642.
                    targetPoint.x = screenWidth - edgeMargin - bubbleWidth;
                }
                //气泡图标保持垂直居中
                targetPoint.y += startH / 2f - iconSize / 2f;
                break;
            case 2:
                if (target.getPosition() == null) return;
                //获取前方气泡图标位置
                target.getPosition().notifyPosition(target.getBubbleView(), targetPoint);

                // The offsets below apply to whatever point notifyPosition left in targetPoint.
                targetPoint.y += edgeMargin;
                if (targetPoint.x + bubbleWidth + edgeMargin > screenWidth) {
                    targetPoint.x = screenWidth - edgeMargin - bubbleWidth;
                } else {
                    // Otherwise the icon is centred horizontally on the old width: startW 300 and
                    // iconSize 52 add 150 - 26 = 124.
                    targetPoint.x += startW / 2f - iconSize / 2f;
                }
                break;
        }
    }

    final WindowManager getWindowManager2() {
        return getActivity().getWindowManager();
    }

    private void placeBelow(int dockPosition, BubbleItem target, Point targetPoint, int startW, int startH, int screenWidth) {
        switch (dockPosition) {
            case 0:
                if (target.getPosition() == null) return;
                target.getPosition().notifyPosition(target.getBubbleView(), targetPoint);

                //判断气泡是否超出屏幕左边
                if ((targetPoint.x) < 0) {
                    targetPoint.x = 0;
                }
                // Negative x is first clamped to 0 and then the margin is added, so x ends up at
                // least edgeMargin.
                targetPoint.x += edgeMargin;
                targetPoint.y += startH / 2f - iconSize / 2f;
                break;
            case 1:
                targetPoint.x = screenWidth - edgeMargin - bubbleWidth;
                targetPoint.y += startH / 2f - iconSize / 2f;
                break;
            case 2:
                if (targetPoint.x + bubbleWidth + edgeMargin > screenWidth) {
                    targetPoint.x = screenWidth - edgeMargin - bubbleWidth;
                } else {
                    targetPoint.x += startW / 2f - iconSize / 2f;
                }
                targetPoint.y = edgeMargin;
                break;
        }
    }

    /**
     * The start position is read before the animators are built, because the move listener and
     * AnchorAnimatorListener both need the position from before any frame.
     */
    private void startShow(final BubbleItem target) {
        int dockPosition = target.getDockPosition();
        final int sourceX = layoutParams.x;
        final int sourceY = layoutParams.y;
        //位移动画
        Animator move = createMoveAnimator(target, dockPosition, sourceX, sourceY, layoutParams.width, layoutParams.height);
        //尺寸动画
        Animator resize = createSizeAnimator(target, iconSize, bubbleWidth, true);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new AnchorAnimatorListener(this, sourceX, sourceY));
        set.playSequentially(move, resize);
        set.start();
    }

    @Override
    public void hide(BubbleItem target) {
        startHide(target);
    }

    private void startHide(BubbleItem target) {
        final Animator resize = createSizeAnimator(target, bubbleWidth, iconSize, false);
        final Animator move = createCollapseAnimator(target);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playSequentially(resize, move);
        set.addListener(new VisibilityListener(this));
        set.start();
    }

    private Animator createCollapseAnimator(BubbleItem target) {
        // Read when hide is called; the listeners of the size animator that runs first do not
        // write x or y.
        int sourceX = layoutParams.x;
        int sourceY = layoutParams.y;
        ValueAnimator animator = ValueAnimator.ofInt(iconSize, target.getAnchorX());
        animator.addUpdateListener(new ReverseUpdateListener(this, target, sourceX, sourceY));
        animator.addListener(new LayoutResetListener(this, target));
        animator.setDuration(400);
        return animator;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void show(BubbleItem target, String message) {
        if (animating) return;
        // The target must have a visible view attached to a parent. Otherwise nothing starts and
        // the callback is not called.
        if (target == null || target.getBubbleView() == null || target.getBubbleView().getVisibility() != View.VISIBLE || target.getBubbleView().getParent() == null) {
            return;
        }
        if (target instanceof BubbleView) ((BubbleView) target).setLabel(message);
        startShow(target);
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    /**
     * PositionUpdateListener shrinks the content view from smallSize to arrowOffset and its parent
     * from bigSize to iconSize; ReverseUpdateListener runs the opposite way.
     */
    int arrowOffset;
    int smallSize;
    int bigSize;

    /**
     * Writes the sizes that the show animation interpolates from into the existing params of the
     * content view and its parent. It does not call setLayoutParams or request a layout.
     */
    @Override
    public void adjustViewSize(BubbleItem target) {
        //调整父级尺寸
        ViewParent parent = target.getContentView().getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup.LayoutParams layoutParams = ((ViewGroup) parent).getLayoutParams();
            layoutParams.width = layoutParams.height = bigSize;
        }
        ViewGroup.LayoutParams layoutParams = target.getContentView().getLayoutParams();
        //调整气泡尺寸
        layoutParams.width = layoutParams.height = smallSize;
    }
}
