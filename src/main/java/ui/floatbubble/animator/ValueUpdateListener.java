/*
 * Forwards each value of the size animator to the callback's onSizeChanged; the animator is built
 * with ValueAnimator.ofInt, so the Integer cast holds.
 */
package ui.floatbubble.animator;

import android.animation.ValueAnimator;

final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BubbleAnimator owner;
    ValueUpdateListener(BubbleAnimator owner) {
        this.owner = owner;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Object obj = animation.getAnimatedValue();
        if (owner.callback != null) {
            owner.callback.onSizeChanged((Integer) obj);
        }
    }
}
