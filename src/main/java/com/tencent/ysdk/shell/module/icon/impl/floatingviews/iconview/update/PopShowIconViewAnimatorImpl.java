/*
 * Plays a short peek animation for the floating icon window at one screen edge: the window slides
 * a little inward while fading in, holds, then slides back while fading to partial opacity.
 * popShow picks the start and turn-around coordinates from the edge number (0 left, 1 right, 2
 * top, 3 bottom), and buildDockAnimator chains the stages into one AnimatorSet. The movement is
 * applied to the shared layout params through the window manager. Only the newest set is kept in
 * runningAnimator, so cancel stops whatever popShow last started.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IPopShowIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;

public class PopShowIconViewAnimatorImpl implements IPopShowIconViewAnimator {
   /**
    * The set started by the last popShow, kept so cancel can stop it; it may already have ended or
    * been cancelled.
    */
   private AnimatorSet runningAnimator;
   /**
    * Scratch point reused by each left-edge call to hold the position that the listener may
    * correct.
    */
   private Point position;
   private WindowManager.LayoutParams layoutParams;
   private WindowManager windowManager;
   private IconViewTouchStrategy listener;
   private final int screenWidth;
   private final int screenHeight;
   /**
    * Inward travel past the start point: 8 dp converted to pixels with the plugin context.
    */
   private int gap;

   public PopShowIconViewAnimatorImpl(WindowManager.LayoutParams layoutParams, WindowManager windowManager, IconViewTouchStrategy listener) {
      this.position = new Point();
      this.layoutParams = layoutParams;
      this.windowManager = windowManager;
      this.listener = listener;
      this.gap = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), 8.0F);
      // Screen size is read once here, from the current activity, and every later popShow uses
      // these values.
      this.screenWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
      this.screenHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
   }

   /**
    * srcPos and midPos are x values when isHorizontal is true, else y values. The stages are a 300
    * ms move to midPos with alpha 0 to 1, a 500 ms pause, and a 300 ms move back with alpha 1 to
    * 0.35, about 1.1 s in all; the icon ends at srcPos, dimmed.
    */
   private AnimatorSet buildDockAnimator(int srcPos, int midPos, boolean isHorizontal, View bubbleView) {
      Animator firstAnim = FloatingWindowAnimatorUtils.getSmoothMoveAnimator(bubbleView, this.layoutParams, this.windowManager, isHorizontal, (float)srcPos, (float)midPos);
      Animator secondAnim = FloatingWindowAnimatorUtils.getAlphaAnimator(bubbleView, 0.0F, 1.0F);
      AnimatorSet set = new AnimatorSet();
      set.setDuration(300L);
      set.playTogether(new Animator[]{firstAnim, secondAnim});
      Animator delayAnim = FloatingWindowAnimatorUtils.getPauseAnimator(500L);
      Animator fourthAnim = FloatingWindowAnimatorUtils.getAlphaAnimator(bubbleView, 1.0F, 0.35F);
      Animator thirdAnim = FloatingWindowAnimatorUtils.getSmoothMoveAnimator(bubbleView, this.layoutParams, this.windowManager, isHorizontal, (float)midPos, (float)srcPos);
      AnimatorSet set2 = new AnimatorSet();
      set2.setDuration(300L);
      set2.playTogether(new Animator[]{thirdAnim, fourthAnim});
      AnimatorSet dockSet = new AnimatorSet();
      dockSet.playSequentially(new Animator[]{set, delayAnim, set2});
      return dockSet;
   }

   @Override
   public void cancel() {
      if (this.runningAnimator != null) {
         this.runningAnimator.cancel();
      }

   }

   @Override
   public void popShow(int edge, IconViewInterface bubble) {
      // Any earlier animator is cancelled first, so only the newest one moves the window.
      this.cancel();
      // Cleared so that an unknown edge does not restart, at the check below, the set that was
      // just cancelled.
      this.runningAnimator = null;
      switch(edge) {
      case 0:
         int startX = this.layoutParams.x;
         this.position.x = this.layoutParams.x;
         this.position.y = this.layoutParams.y;
         // The listener may rewrite the copied position; a negative x is then clamped to 0 so that
         // the turn-around point is at most gap pixels in from the left edge.
         if (this.listener != null) {
            this.listener.correctLocation(bubble.getIconView(), this.position);
         }

         if (this.position.x < 0) {
            this.position.x = 0;
         }

         this.runningAnimator = this.buildDockAnimator(startX, this.position.x + this.gap, true, bubble.getIconView());
         break;
      case 1:
         // Right edge: the start is half the layout width in from the screen width, and the icon
         // moves a further half width plus gap; with width 1080, layout width 100 and gap 16 it
         // goes from 1030 to 964 and back.
         int rightX = this.screenWidth - bubble.getLayoutViewWidth() / 2;
         this.runningAnimator = this.buildDockAnimator(rightX, rightX - bubble.getLayoutViewWidth() / 2 - this.gap, true, bubble.getIconView());
         break;
      case 2:
         // Top edge: from the window's current y to gap pixels below the top.
         this.runningAnimator = this.buildDockAnimator(this.layoutParams.y, this.gap, false, bubble.getIconView());
         break;
      case 3:
         // The bottom edge uses the layout height the same way. Unknown edges start nothing.
         int bottomY = this.screenHeight - bubble.getLayoutViewHeight() / 2;
         this.runningAnimator = this.buildDockAnimator(bottomY, bottomY - bubble.getLayoutViewHeight() / 2 - this.gap, false, bubble.getIconView());
         break;
      default:
         break;
      }

      if (this.runningAnimator != null) {
         this.runningAnimator.start();
      }
   }
}
