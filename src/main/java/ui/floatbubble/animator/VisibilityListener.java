/*
 * Listener for the whole hide sequence. It raises the animating flag and reports onResizeStart
 * when the sequence starts, then clears the flag and reports onResizeEnd when it ends.
 */
package ui.floatbubble.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class VisibilityListener extends AnimatorListenerAdapter {
    final BubbleAnimator owner;
    VisibilityListener(BubbleAnimator owner) {
        this.owner = owner;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animating = false;
        if (owner.callback != null) {
            owner.callback.onResizeEnd();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.animating = true;
        if (owner.callback != null) {
            owner.callback.onResizeStart();
        }

    }
}
