/*
 * When the move animation starts, hides the bubble item and then resets it, so both happen at the
 * start of the show sequence rather than after the move.
 */
package ui.floatbubble.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ItemStartListener extends AnimatorListenerAdapter {
    private final BubbleItem target;

    ItemStartListener(BubbleAnimator owner, BubbleItem target) {
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.target.hide();
        this.target.reset();
    }
}
