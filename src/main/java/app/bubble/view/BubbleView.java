package app.bubble.view;

import app.sdk.core.internal.common.info.AppInfo;
import app.sdk.core.internal.module.report.ReportUtil;
import app.sdk.core.internal.module.user.UserManager;

import ui.floatbubble.animator.BubbleAnimation;
import ui.floatbubble.animator.BubbleController;
import ui.floatbubble.animator.BubbleItem;
import ui.floatbubble.animator.BubbleListener;
import ui.floatbubble.animator.BubblePositioner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.d;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating bubble that draws its own rounded background and forwards most BubbleItem calls to a
 * delegate. The state field is 0 after clearLabel, 1 while a label is shown or requested, 2 after
 * hideLabel, and 3 after collapseLabel or markIdle.
 */
public class BubbleView extends FrameLayout implements BubbleAnimation.Callback, BubbleItem {
   private BubbleItem delegate;
   private Paint borderPaint;
   private Paint fillPaint;
   private RectF bounds;
   private int inset;
   private TextView label;
   private BubbleAnimation manager;
   private int contentWidth;
   private int state;
   private MsgItem msgItem;
   private int anchorX;
   private Handler handler;

   /**
    * Nothing is sent when no message item is bound. The bubbleType field carries the bound item's
    * message type.
    */
   private void reportBubbleClick() {
      if (this.msgItem != null) {
         Map params = new HashMap();
         params.put("app_name", AppInfo.getAppName(d.m().g()));
         params.put("media_type", d.m().f());
         params.put("media_version", AppInfo.getVersionName(d.m().g()));
         params.put("media_channel", d.m().h());
         params.put("log_version", d.m().t());
         params.put("bubbleType", Integer.toString(this.msgItem.getMessageType()));
         UserLoginRet info = UserManager.getInstance().getLoginRet();
         ReportUtil.reportUserEvent(
            "YSDK_Bubble_Click_For_Close", 0, "bubble show", info.platform, info.open_id, params, System.currentTimeMillis(), true
         );
      }

   }

   /**
    * Registers this view as the manager's callback. unbind and touch handling later use this same
    * manager.
    */
   public void bindManager(BubbleAnimation manager) {
      this.manager = manager;
      manager.setCallback(this);
   }

   @Override
   public void clearLabel() {
      this.state = 0;
      this.label.setText("");
   }

   @Override
   public void collapseLabel() {
      this.state = 3;
      ViewGroup.LayoutParams params = this.label.getLayoutParams();
      params.width = 0;
      this.label.setLayoutParams(params);
   }

   @Override
   public void dock(boolean animating, BubbleItem bubble) {
      this.delegate.dock(animating, bubble);
   }

   @Override
   public View getBubbleView() {
      return this;
   }

   @Override
   public View getContentView() {
      return this.delegate.getContentView();
   }

   @Override
   public int getAnchorX() {
      return this.anchorX;
   }

   @Override
   public int getAnchorY() {
      return this.anchorX;
   }

   @Override
   public int getDockPosition() {
      return this.delegate.getDockPosition();
   }

   @Override
   public BubblePositioner getPosition() {
      return this.delegate.getPosition();
   }

   @Override
   public int getState() {
      return this.state;
   }

   @Override
   public void hide() {
      this.delegate.hide();
   }

   @Override
   public void hideLabel() {
      // State 2 makes onDraw keep the last drawn width even though the label shrinks to zero.
      this.state = 2;
      ViewGroup.LayoutParams params = this.label.getLayoutParams();
      params.width = 0;
      this.label.setLayoutParams(params);
   }

   @Override
   public void onDragEnd() {
   }

   @Override
   public void onDragStart() {
   }

   @Override
   public void onHidden() {
   }

   @Override
   public void onShown() {
   }

   @Override
   public void onTouchCancel() {
   }

   @Override
   public void markIdle() {
      this.state = 3;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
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

      RectF bounds2 = this.bounds;
      bounds2.top = (float)this.inset;
      bounds2.left = (float)this.inset;
      bounds2.right = (float)(width - this.inset);
      bounds2.bottom = (float)(height - this.inset);
      // The radius is half the height rounded up, e.g. height 40 gives 20 and height 41 gives 21,
      // so the ends are fully round.
      float round = (float)Math.ceil((double)((float)height) / 2.0);
      canvas.drawRoundRect(this.bounds, round, round, this.borderPaint);
      // The fill is drawn after the border, over the same rect, so it lies on top of it.
      canvas.drawRoundRect(this.bounds, round, round, this.fillPaint);

   }

   @Override
   public void reset() {
      this.delegate.reset();
   }

   @Override
   public void setAnimating(boolean animating) {
      this.delegate.setAnimating(animating);
   }

   @Override
   public void setAnimator(BubbleController animator) {
      this.delegate.setAnimator(animator);
   }

   @Override
   public void setContentWidth(int contentWidth) {
      this.contentWidth = contentWidth;
      // A redraw is needed because onDraw reads contentWidth in state 2.
      this.invalidate();
   }

   @Override
   public void setDockEdge(int dockEdge) {
      this.delegate.setDockEdge(dockEdge);
   }

   @Override
   public void setIcon(Bitmap bitmap) {
      this.delegate.setIcon(bitmap);
   }

   public void setLabel(String label) {
      this.label.setText(label);
   }

   @Override
   public void setListener(BubbleListener listener) {
   }

   public void setMsgItem(MsgItem msgItem) {
      this.msgItem = msgItem;
      // Without a manager the item is only stored and the state stays unchanged. Here msgItem and
      // its action must be non-null.
      if (this.manager != null) {
         this.state = 1;
         this.manager.showMessage(this, msgItem.getMsgAction().getText());
      }

   }

   @Override
   public void showLabel() {
      this.state = 1;
      // This runs only when message 12288 is not pending. It widens the label to wrap content and
      // posts that message after 2000 ms. Repeat calls inside that window do not restart the
      // delay.
      if (!this.handler.hasMessages(12288)) {
         ViewGroup.LayoutParams params = this.label.getLayoutParams();
         params.width = -2;
         this.label.setLayoutParams(params);
         this.handler.sendEmptyMessageDelayed(12288, 2000L);
      }
   }

   public void unbind() {
      if (this.manager != null) {
         this.manager.removeBubble(this);
      }

   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // While the manager is busy every touch is refused, and the pending message stays queued.
      if (this.manager != null && this.manager.isBusy()) {
         return false;
      } else {
         boolean handled = super.dispatchTouchEvent(ev);
         // Any touch that gets through cancels the pending message.
         this.handler.removeMessages(12288);
         if (handled) {
            // Action 1 is ACTION_UP. A tap handled by a child counts as a bubble click unless the
            // state is 0.
            if (this.state != 0 && ev.getAction() == 1) {
               this.manager.onBubbleClick(this);
            }

            return true;
         } else {
            // A release that no child handled removes the bubble from its manager and reports it.
            // Both branches return true so the gesture stays with this view.
            if (ev.getAction() == 1) {
               this.unbind();
               this.reportBubbleClick();
            }

            return true;
         }
      }
   }

   protected BubbleView() {
      super(null);
   }
}
