/*
 * Applies one frame of the show move. It shrinks the window and two views and slides the window
 * toward the precomputed target, all driven by the animated fraction, then pushes the window
 * params in a single updateViewLayout call.
 */
package ui.floatbubble.animator;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;

final class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final BubbleItem target;
    private final int startW;
    private final int startH;
    private final Point targetPoint;
    private final int dockPosition;
    private final int startX;
    private final int startY;
    final BubbleAnimator owner;

    PositionUpdateListener(BubbleAnimator owner, BubbleItem target, int startW, int startH, Point targetPoint, int dockPosition, int startX, int startY) {
        this.owner = owner;
        this.target = target;
        this.startW = startW;
        this.startH = startH;
        this.targetPoint = targetPoint;
        this.dockPosition = dockPosition;
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * With fraction f, the window goes from startW×startH to an iconSize square, the content's
     * parent from bigSize to iconSize, the content from smallSize to arrowOffset, and x,y from the
     * start toward targetPoint. For example, startW 300, iconSize 52 and f 0.25 give width 300 -
     * 62 = 238.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        //设置最外层布局容器width & height
        owner.applySize(this.target, animation, this.startW, this.startH, owner.iconSize, owner.iconSize, owner.layoutParams);
        // The parent is resized only when it is a View; the content view is resized either way.
        if (this.target.getContentView().getParent() instanceof View) {
            //调整父级尺寸
            owner.applyViewSize((View) this.target.getContentView().getParent(), animation, owner.bigSize, owner.bigSize, owner.iconSize, owner.iconSize);
        }
        //调整气泡尺寸
        owner.applyViewSize(this.target.getContentView(), animation, owner.smallSize, owner.smallSize, owner.arrowOffset, owner.arrowOffset);

        //调整气泡位置
        owner.applyPosition(animation, this.targetPoint.x, this.targetPoint.y, this.dockPosition, this.startX, this.startY, owner.layoutParams);

        //更新
        owner.getWindowManager2().updateViewLayout(this.target.getBubbleView(), owner.layoutParams);
    }
}
