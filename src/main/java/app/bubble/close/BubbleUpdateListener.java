/*
 * Forwards each animated float from the slide ValueAnimator to BubbleFadeAnimator.moveBubble. It
 * passes along the dock edge, which picks x or y, and the bubble view to relayout, and ignores
 * values that are not Float.
 */
package app.bubble.close;

import android.animation.ValueAnimator;
import android.view.View;

class BubbleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   final BubbleFadeAnimator owner;
   final int index;
   final View view;

   BubbleUpdateListener(BubbleFadeAnimator owner, int index, View view) {
      this.owner = owner;
      this.index = index;
      this.view = view;
   }

   @Override
   public void onAnimationUpdate(ValueAnimator animator) {
      Object animatedValue = animator.getAnimatedValue();
      if (animatedValue instanceof Float) {
         this.owner.moveBubble(this.index, this.view, (Float)animatedValue);
      }

   }
}
