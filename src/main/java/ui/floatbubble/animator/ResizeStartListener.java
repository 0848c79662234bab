/*
 * Start listener of a size animator. It reports onResizeStart, and on the show path it also sets
 * the window to bubbleWidth by iconSize before the callback receives any size.
 */
package ui.floatbubble.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ResizeStartListener extends AnimatorListenerAdapter {
    private final BubbleItem target;
    private final boolean fromIcon;
    final BubbleAnimator owner;
    ResizeStartListener(BubbleAnimator owner, boolean fromIcon, BubbleItem target) {
        this.owner = owner;
        this.fromIcon = fromIcon;
        this.target = target;
    }
    @Override
    public void onAnimationStart(Animator animation) {
        if (this.owner.callback != null) {
            this.owner.callback.onResizeStart();
        }
        // On the hide path fromIcon is false and the window params are left as they are.
        if (this.fromIcon) {
            //调整气泡大小
            owner.layoutParams.width = owner.bubbleWidth;
            owner.layoutParams.height = owner.iconSize;
            owner.getWindowManager2().updateViewLayout(this.target.getBubbleView(), owner.layoutParams);
        }

    }
}
