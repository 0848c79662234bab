/*
 * Runs when the collapse animator starts. It sets the shared window params to bubbleWidth by
 * iconSize, applies them with updateViewLayout and reports onLayoutReset to the callback.
 */
package ui.floatbubble.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class LayoutResetListener extends AnimatorListenerAdapter {
    private final BubbleItem target;
    final BubbleAnimator owner;
    LayoutResetListener(BubbleAnimator owner, BubbleItem target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        //调整尺寸
        owner.layoutParams.width = owner.bubbleWidth;
        owner.layoutParams.height = owner.iconSize;
        owner.getWindowManager2().   updateViewLayout(this.target.getBubbleView(), owner.layoutParams);
        if (owner.callback != null) {
            owner.callback.onLayoutReset();
        }
    }
}
