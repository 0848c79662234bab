/*
 * Marks the owning BubbleFadeAnimator as animating while its slide runs. When the slide ends, it
 * stores the bubble's final window x and y in BubblePrefs under the current login's open_id.
 */
package app.bubble.close;

import ui.floatbubble.animator.BubblePrefs;
import app.sdk.core.internal.module.user.UserManager;

import android.animation.Animator;

import com.tencent.ysdk.module.user.UserLoginRet;

class BubbleAnimatorListener implements Animator.AnimatorListener {
   final BubbleFadeAnimator owner;

   BubbleAnimatorListener(BubbleFadeAnimator owner) {
      this.owner = owner;
   }

   @Override
   public void onAnimationCancel(Animator animator) {
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      // Android also calls onAnimationEnd after a cancel, so a cancelled slide still saves the
      // position it had reached.
      this.owner.animating = false;
      UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
      BubblePrefs.savePosition(loginRet.open_id, this.owner.layoutParams.x, this.owner.layoutParams.y);
   }

   @Override
   public void onAnimationRepeat(Animator animator) {
   }

   @Override
   public void onAnimationStart(Animator animator) {
      this.owner.animating = true;
      // not focusable, not touch modal, no layout limits
      this.owner.layoutParams.flags = 552;
   }
}
