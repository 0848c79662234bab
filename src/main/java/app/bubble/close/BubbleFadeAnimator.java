/*
 * Docks a floating bubble window against one screen edge by fading it from full opacity to 0.35
 * while sliding its window position there over 300 ms. startAnimation builds both animators. The
 * slide's update listener calls moveBubble on each frame, which writes the value into the shared
 * layoutParams and pushes it to the WindowManager. Its lifecycle listener toggles animating and
 * saves the final position. Edges 0 and 1 move x and every other value moves y; the target comes
 * from computeEdgePosition.
 */
package app.bubble.close;

import app.sdk.core.internal.common.screen.DensityUtil;

import ui.floatbubble.animator.BubbleController;
import ui.floatbubble.animator.BubbleItem;
import ui.floatbubble.animator.BubblePositioner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;

public class BubbleFadeAnimator implements BubbleController {
   /**
    * Written by BubbleAnimatorListener: true from the start of a slide until its end.
    */
   boolean animating;
   private AnimatorSet animatorSet;
   private BubblePositioner listener;
   WindowManager.LayoutParams layoutParams;
   /**
    * Reused by every computeEdgePosition call, so the point it returns is overwritten by the next
    * call.
    */
   private Point tempPoint;
   private WindowManager windowManager;

   public BubbleFadeAnimator(BubblePositioner positioner, WindowManager.LayoutParams layoutParams, WindowManager windowManager) {
      this.tempPoint = new Point();
      this.listener = positioner;
      this.layoutParams = layoutParams;
      this.windowManager = windowManager;
   }

   private Animator createFadeAnimator(View bubbleView) {
      return ObjectAnimator.ofFloat(bubbleView, View.ALPHA, new float[]{1.0F, 0.35F});
   }

   private Animator createSlideAnimator(View bubbleView, int dockEdge) {
      Point edgePoint = this.computeEdgePosition(bubbleView, dockEdge);
      // Animates only one coordinate: from the current x to the target x for edges 0 and 1,
      // otherwise from the current y to the target y.
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.isHorizontal(dockEdge) ? new float[]{(float)this.layoutParams.x, (float)edgePoint.x} : new float[]{(float)this.layoutParams.y, (float)edgePoint.y});
      valueAnimator.addListener(new BubbleAnimatorListener(this));
      valueAnimator.addUpdateListener(new BubbleUpdateListener(this, dockEdge, bubbleView));
      return valueAnimator;
   }

   /**
    * The value is truncated to int. Any exception from updateViewLayout is printed and that frame
    * is skipped.
    */
   final void moveBubble(int edgeIndex, View bubbleView, float value) {
      try {
         if (this.isHorizontal(edgeIndex)) {
            this.layoutParams.x = (int)value;
            this.windowManager.updateViewLayout(bubbleView, this.layoutParams);
         } else {
            this.layoutParams.y = (int)value;
            this.windowManager.updateViewLayout(bubbleView, this.layoutParams);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void notifyPosition(View bubbleView, Point point) {
      if (this.listener != null) {
         this.listener.adjustPosition(bubbleView, point);
      }

   }

   private boolean isHorizontal(int dockEdge) {
      boolean isHorizontal = true;
      if (dockEdge != 0 && dockEdge != 1) {
         isHorizontal = false;
      }

      return isHorizontal;
   }

   /**
    * The optional positioner receives the shared point before the half-size offset is applied, so
    * any change it makes is kept. Example for edge 1 with a 1080-pixel screen, a 100-pixel bubble
    * and a 20-pixel side margin: x becomes 1080 - 100 - 20 = 960, then half the measured width,
    * 50, is added, ending at 1010. The other coordinate keeps its current value.
    */
   private Point computeEdgePosition(View bubbleView, int dockEdge) {
      int screenWidth = DensityUtil.getScreenWidth(YSDKSystem.getInstance().getActivity());
      int screenHeight = DensityUtil.getScreenHeight(YSDKSystem.getInstance().getActivity());
      int sideMargin = DensityUtil.getSideMargin(YSDKSystem.getInstance().getActivity());
      this.tempPoint.x = this.layoutParams.x;
      this.tempPoint.y = this.layoutParams.y;
      switch(dockEdge) {
      // Edge 0, and any value other than 1, 2 or 3, lands here: x starts at 0 and ends half a
      // width to the left, e.g. -50 for a 100-pixel bubble.
      default:
         this.tempPoint.x = 0;
         this.notifyPosition(bubbleView, this.tempPoint);
         this.tempPoint.x = (int)((float)this.tempPoint.x - (float)bubbleView.getMeasuredWidth() / 2.0F);
         break;
      case 1:
         this.tempPoint.x = screenWidth - bubbleView.getWidth() - sideMargin;
         this.notifyPosition(bubbleView, this.tempPoint);
         this.tempPoint.x = (int)((float)this.tempPoint.x + (float)bubbleView.getMeasuredWidth() / 2.0F);
         break;
      case 2:
         this.tempPoint.y = 0;
         this.notifyPosition(bubbleView, this.tempPoint);
         this.tempPoint.y = (int)((float)this.tempPoint.y - (float)bubbleView.getMeasuredHeight() / 2.0F);
         break;
      case 3:
         this.tempPoint.y = screenHeight - bubbleView.getMeasuredHeight();
         this.notifyPosition(bubbleView, this.tempPoint);
         this.tempPoint.y = (int)((float)this.tempPoint.y + (float)bubbleView.getMeasuredHeight() / 2.0F);
      }

      return this.tempPoint;
   }

   @Override
   public void startAnimation(int edge, BubbleItem bubble) {
      // A new set replaces the field on each call, so cancelAnimation reaches only the most recent
      // run.
      this.animatorSet = new AnimatorSet();
      Animator fadeAnim = this.createFadeAnimator(bubble.getBubbleView());
      Animator slideAnim = this.createSlideAnimator(bubble.getBubbleView(), edge);
      this.animatorSet.playTogether(new Animator[]{fadeAnim, slideAnim});
      this.animatorSet.setDuration(300L);
      this.animatorSet.start();
   }

   @Override
   public void cancelAnimation() {
      if (this.animatorSet != null) {
         this.animatorSet.cancel();
      }

   }

   @Override
   public void onViewAttached(View view) {
   }
}
