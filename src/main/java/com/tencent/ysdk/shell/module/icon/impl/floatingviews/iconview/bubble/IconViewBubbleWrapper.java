package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IPopShowIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IShowIconBubbleAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnShowHideBubbleCallback;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating bubble that draws its own rounded background around the wrapped icon view and a message
 * label, and forwards the icon calls to that view. The state field is 0 after clearLabel, 1 while a
 * label is shown or requested, 2 after hideLabel, and 3 after collapseLabel.
 */
public class IconViewBubbleWrapper extends FrameLayout implements OnShowHideBubbleCallback, IconViewInterface {
   private static final int MSG_HIDE_BUBBLE = 12288;
   private IconViewInterface delegate;
   private Paint borderPaint;
   private Paint fillPaint;
   private RectF bounds;
   private int inset;
   private TextView label;
   private IShowIconBubbleAnimator manager;
   private int contentWidth;
   private int state;
   private MsgItem msgItem;
   private Handler handler;

   /**
    * Nothing is sent when no message item is bound. The bubbleType field carries the bound item's
    * message type.
    */
   private void reportBubbleClick() {
      if (this.msgItem != null) {
         Map params = new HashMap();
         params.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
         params.put("media_type", YSDKSystem.getInstance().getAppPkgName());
         params.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
         params.put("media_channel", YSDKSystem.getInstance().getChannelId());
         params.put("log_version", YSDKSystem.getInstance().getVersion());
         params.put("bubbleType", Integer.toString(this.msgItem.getMessageType()));
         UserLoginRet info = UserApi.getInstance().getLoginRecord();
         StatHelper.reportApiEventWithDeviceInfo(
            "YSDK_Bubble_Click_For_Close", 0, "bubble show", info.platform, info.open_id, params, System.currentTimeMillis(), true
         );
      }

   }

   /**
    * Registers this view as the animator's callback. The touch handling later uses this same
    * animator.
    */
   public void setShowIconBubbleAnimator(IShowIconBubbleAnimator manager) {
      this.manager = manager;
      manager.setOnShowHideBubbleCallback(this);
   }

   public void clearLabel() {
      this.state = 0;
      this.label.setText("");
   }

   public void collapseLabel() {
      this.state = 3;
      ViewGroup.LayoutParams params = this.label.getLayoutParams();
      params.width = 0;
      this.label.setLayoutParams(params);
   }

   public void hideLabel() {
      // State 2 makes onDraw keep the last drawn width even though the label shrinks to zero.
      this.state = 2;
      ViewGroup.LayoutParams params = this.label.getLayoutParams();
      params.width = 0;
      this.label.setLayoutParams(params);
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      int height = this.getLayoutParams().height;
      int width;
      // In state 2 the previous width is reused so the background does not shrink with the hidden
      // label. Any other state records the current layout width for later. Example: width 120,
      // height 40 and inset 2 give a rect from (2,2) to (118,38).
      if (this.state == 2) {
         width = this.contentWidth;
      } else {
         width = this.getLayoutParams().width;
         this.contentWidth = width;
      }

      if (this.state != 0) {
         RectF bounds2 = this.bounds;
         bounds2.top = (float)this.inset;
         bounds2.left = (float)this.inset;
         bounds2.right = (float)(width - this.inset);
         bounds2.bottom = (float)(height - this.inset);
         // The radius is half the height rounded up, e.g. height 40 gives 20 and height 41 gives 21,
         // so the ends are fully round.
         float round = (float)Math.ceil((double)((float)height) / 2.0);
         canvas.drawRoundRect(this.bounds, round, round, this.borderPaint);
         // The fill is drawn after the border, inset by the border width, so the border stays visible
         // around it.
         this.bounds.inset((float)this.inset, (float)this.inset);
         canvas.drawRoundRect(this.bounds, round - this.inset, round - this.inset, this.fillPaint);
      }
      super.dispatchDraw(canvas);
   }

   public void setContentWidth(int contentWidth) {
      this.contentWidth = contentWidth;
      // A redraw is needed because dispatchDraw reads contentWidth in state 2.
      this.invalidate();
   }

   public void setIconViewMsg(String label) {
      this.label.setText(label);
   }

   public void showBubble(MsgItem msgItem) {
      this.msgItem = msgItem;
      // Without an animator the item is only stored and the state stays unchanged. Here msgItem
      // and its action must be non-null.
      if (this.manager != null) {
         this.state = 1;
         this.manager.showBubbleAndMsg(this, msgItem.getMsgAction().getText());
      }

   }

   public void showLabel() {
      this.state = 1;
      // This runs only when the hide message is not pending. It widens the label to wrap content
      // and posts that message after 2000 ms. Repeat calls inside that window do not restart the
      // delay.
      if (!this.handler.hasMessages(MSG_HIDE_BUBBLE)) {
         ViewGroup.LayoutParams params = this.label.getLayoutParams();
         params.width = -2;
         this.label.setLayoutParams(params);
         this.handler.sendEmptyMessageDelayed(MSG_HIDE_BUBBLE, 2000L);
      }
   }

   public void unbind() {
      if (this.manager != null) {
         hideLabel();
         this.manager.clearAnimator(this);
      }

   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // While the animator is busy every touch is refused, and the pending message stays queued.
      if (this.manager != null && this.manager.isAnimatorRunning()) {
         return false;
      } else {
         boolean handled = super.dispatchTouchEvent(ev);
         // Any touch that gets through cancels the pending message.
         this.handler.removeMessages(MSG_HIDE_BUBBLE);
         if (handled) {
            // A tap handled by a child while a label is up folds the bubble back into the icon.
            if (this.state != 0 && ev.getAction() == MotionEvent.ACTION_UP) {
               unbind();
            }

            return true;
         } else {
            // A release that no child handled removes the bubble and reports it. Both branches
            // return true so the gesture stays with this view.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
               this.unbind();
               this.reportBubbleClick();
            }

            return true;
         }
      }
   }

   /**
    * Wraps the given icon view: the icon sits at the start and the label follows it, both
    * vertically centred inside the rounded background.
    */
   public IconViewBubbleWrapper(Context context, IconViewInterface delegate) {
      super(context);
      this.delegate = delegate;
      this.inset = ViewUtils.dip2px(context, 1.0F);
      this.bounds = new RectF();
      this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.borderPaint.setColor(Color.parseColor("#33FFFFFF"));
      this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.fillPaint.setColor(Color.parseColor("#CC202127"));
      this.handler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_BUBBLE) {
               unbind();
            }
         }
      };
      setWillNotDraw(false);
      addView(delegate.getIconView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
      this.label = new TextView(context);
      this.label.setTextColor(Color.WHITE);
      this.label.setSingleLine(true);
      LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
      labelParams.leftMargin = delegate.getLayoutViewWidth();
      addView(this.label, labelParams);
   }

   // OnShowHideBubbleCallback: the animator's phases drive the label.

   @Override
   public void onBubbleShowStart() {
      this.state = 1;
   }

   @Override
   public void onBubbleShowCompleted() {
   }

   @Override
   public void onBubbleStretchOrShrinkStart() {
      // State 1 is set by onBubbleShowStart; unbind sets 2 before the fold starts.
      if (this.state == 1) {
         showLabel();
      } else {
         hideLabel();
      }
   }

   @Override
   public void onBubbleStretchingOrShrinking(int width) {
      setContentWidth(width);
   }

   @Override
   public void onBubbleStretchOrShrinkEnd() {
      collapseLabel();
   }

   @Override
   public void onBubbleHideCompleted() {
      clearLabel();
   }

   // IconViewInterface: everything but the window view goes to the wrapped icon.

   @Override
   public View getIconView() {
      return this;
   }

   @Override
   public View getIconBall() {
      return this.delegate.getIconBall();
   }

   @Override
   public int getEdge() {
      return this.delegate.getEdge();
   }

   @Override
   public void setEdge(int edge) {
      this.delegate.setEdge(edge);
   }

   @Override
   public int getLayoutViewWidth() {
      return this.delegate.getLayoutViewWidth();
   }

   @Override
   public int getLayoutViewHeight() {
      return this.delegate.getLayoutViewHeight();
   }

   @Override
   public IconViewTouchStrategy getIconViewTouchStrategy() {
      return this.delegate.getIconViewTouchStrategy();
   }

   @Override
   public void enter() {
      this.delegate.enter();
   }

   @Override
   public void fade() {
      this.delegate.fade();
   }

   @Override
   public void popShow() {
      this.delegate.popShow();
   }

   @Override
   public void moveToEdge(boolean delayed, IconViewInterface iconViewInterface) {
      this.delegate.moveToEdge(delayed, iconViewInterface);
   }

   @Override
   public void startShadowIcon() {
      this.delegate.startShadowIcon();
   }

   @Override
   public void clearIconLayoutAnimation() {
      this.delegate.clearIconLayoutAnimation();
   }

   @Override
   public void clearViewAnimation() {
      this.delegate.clearViewAnimation();
   }

   @Override
   public void onTouchMove() {
      this.delegate.onTouchMove();
   }

   @Override
   public void onTouchUp() {
      this.delegate.onTouchUp();
   }

   @Override
   public void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator) {
      this.delegate.setHideIconViewAnimator(hideIconViewAnimator);
   }

   @Override
   public int getCurrentIconViewMode() {
      // Mode 1 while a bubble is up, so IconManager resizes the window back to the icon.
      return this.state == 0 ? 0 : 1;
   }

   @Override
   public void setPopShowIconAnimator(IPopShowIconViewAnimator popShowIconViewAnimator) {
      this.delegate.setPopShowIconAnimator(popShowIconViewAnimator);
   }

   @Override
   public void updateIconImage(Bitmap bitmap) {
      this.delegate.updateIconImage(bitmap);
   }

   @Override
   public void updateViewContent(boolean hasNew) {
      this.delegate.updateViewContent(hasNew);
   }

   @Override
   public void onDestroy() {
      this.handler.removeMessages(MSG_HIDE_BUBBLE);
      this.delegate.onDestroy();
   }
}
