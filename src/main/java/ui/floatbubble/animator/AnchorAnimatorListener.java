/*
 * Listener for the whole show sequence. At its start it saves the window's starting position into
 * owner.anchorPoint, the point the collapse animation later returns to, raises the animating flag
 * and reports onMoveStart. At its end it clears the flag and reports onMoveEnd.
 */
package ui.floatbubble.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnchorAnimatorListener extends AnimatorListenerAdapter {
    private final int startX;
    private final int startY;
    final BubbleAnimator owner;
    AnchorAnimatorListener(BubbleAnimator owner, int startX, int startY) {
        this.owner = owner;
        this.startX = startX;
        this.startY = startY;
    }
    @Override
    public void onAnimationStart(Animator animation) {
        owner.anchorPoint.x = this.startX;
        owner.anchorPoint.y = this.startY;
        owner.animating = true;
        if (owner.callback != null) {
            owner.callback.onMoveStart();
        }

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animating = false;
        if (owner.callback != null) {
            owner.callback.onMoveEnd();
        }
    }
}
