/*
 * Applies one frame of the collapse. It reverses the show move's view sizes, grows the window from
 * iconSize to bigSize, and slides it from where hide began toward owner.anchorPoint.
 */
package ui.floatbubble.animator;

import android.animation.ValueAnimator;
import android.view.View;

final class ReverseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final BubbleItem aTarget;
    private final int sourceX;
    private final int sourceY;
    final BubbleAnimator owner;

    ReverseUpdateListener(BubbleAnimator owner, BubbleItem target, int sourceX, int sourceY) {
        this.owner = owner;
        this.aTarget = target;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
    }

    /**
     * All sizes and the position are written into the shared params before the single
     * updateViewLayout call. Example: iconSize 156, bigSize 132 and fraction 0.5 give width 156 +
     * (-24 × 0.5) = 144.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        //调整气泡尺寸
        owner.applyViewSize(this.aTarget.getContentView(), animation, owner.arrowOffset, owner.arrowOffset, owner.smallSize, owner.smallSize);

        if (this.aTarget.getContentView().getParent() instanceof View) {
            //调整父级尺寸
            owner.applyViewSize((View) this.aTarget.getContentView().getParent(), animation, owner.iconSize, owner.iconSize, owner.bigSize, owner.bigSize);
        }

        //调整尺寸
        owner.applySize(this.aTarget, animation, owner.iconSize, owner.iconSize, owner.bigSize, owner.bigSize, owner.layoutParams);
        //定位
        owner.applyAnchorPosition(animation, this.sourceX, this.sourceY, owner.layoutParams);

        //更新
        owner.getWindowManager2().updateViewLayout(this.aTarget.getBubbleView(), owner.layoutParams);

    }
}
