/*
 * Shows a full-window dialog asking whether to close the floating icon, adding a no-tips check row
 * once the current user has closed it three or more times. onCreate inflates the layout and wires
 * the confirm, cancel and no-tips click listeners. Those listeners call back into onCloseChosen,
 * onStillUseClose and updateCheckState, which read and write per-open_id counters and flags in
 * BubblePrefs and send report events. noTipsChecked is the state shared between the no-tips
 * listener and the two button handlers, and it is saved only when one of the buttons is pressed.
 */
package app.bubble.close;

import app.sdk.core.internal.common.log.Logger2;
import app.sdk.core.internal.module.report.ReportUtil;
import app.sdk.core.internal.module.user.UserManager;
import app.sdk.core.internal.module.icon.floating.IconSession;
import app.floatmenu.IconManager;
import app.resource.ResourceLookup;

import ui.floatbubble.animator.BubblePrefs;
import ui.floatbubble.animator.CloseListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.HashMap;
import java.util.Map;

public class IconCloseDialog extends Dialog {
   /**
    * Optional; both button listeners check it for null before calling it.
    */
   CloseListener listener;
   /**
    * Starts false and is flipped by each tap on the no-tips row. It is written to BubblePrefs as
    * flag 1 only when a button is pressed while it is true.
    */
   boolean noTipsChecked;
   private int normalIconRes;
   private int selectedIconRes;
   private int selectedTextColor;
   private int normalTextColor;
   private TextView textView;
   private View noTipsView;
   private ImageView checkIcon;

   public IconCloseDialog(Context context, CloseListener listener) {
      super(context);
      this.listener = listener;
      this.selectedIconRes = ResourceLookup.getDrawableId("com_tencent_ysdk_icon_close_check_box_selected");
      this.normalIconRes = ResourceLookup.getDrawableId("com_tencent_ysdk_icon_close_check_box_normal");
      this.normalTextColor = Color.parseColor("#a6ffffff");
      this.selectedTextColor = Color.parseColor("#ffffffff");
      if (context instanceof Activity) {
         this.setOwnerActivity((Activity)context);
      }

   }

   /**
    * Keeps the report in step with onCreate's threshold. At 3 or more closes the box was offered,
    * and chooseNoTips starts as "false". Below that, e.g. at 2, showNoTipsBox is "false" and
    * chooseNoTips is the literal string "null".
    */
   Map buildReportParams(int closeCount) {
      HashMap params = new HashMap();
      String chooseNoTips = "null";
      if (closeCount >= 3) {
         params.put("showNoTipsBox", "true");
         chooseNoTips = "false";
      } else {
         params.put("showNoTipsBox", "false");
      }

      params.put("chooseNoTips", chooseNoTips);
      params.put("icon_source", String.valueOf(IconManager.getInstance().getIconSource()));
      return params;
   }

   /**
    * Depends on onCreate having looked up checkIcon and textView; calling it earlier fails on null
    * views.
    */
   void updateCheckState(boolean checked) {
      TextView text;
      if (checked) {
         this.checkIcon.setImageResource(this.selectedIconRes);
         text = this.textView;
         int color = this.selectedTextColor;
         text.setTextColor(color);
      } else {
         this.checkIcon.setImageResource(this.normalIconRes);
         text = this.textView;
         text.setTextColor(this.normalTextColor);
      }

   }

   /**
    * True unless the no-tips flag stored for the current open_id equals 1, which is the value both
    * button handlers write when the box is checked.
    */
   public static boolean shouldShowNoTips() {
      UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
      return BubblePrefs.getNoTipsFlag(loginRet.open_id) != 1;
   }

   /**
    * Called after setContentView; any exception is swallowed, leaving the window as onCreate set
    * it.
    */
   private void setupFullScreen() {
      try {
         Window window = this.getWindow();
         if (window != null) {
            window.setFlags(1024, 1024);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = -1;
            attributes.height = -1;
            if (Build.VERSION.SDK_INT >= 28) {
               // Extend into the display cutout and lay out behind the system bars
               WindowManager.LayoutParams cutoutAttributes = window.getAttributes();
               cutoutAttributes.layoutInDisplayCutoutMode = 1;
               window.setAttributes(cutoutAttributes);
               window.getDecorView().setSystemUiVisibility(1280);
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * The count is read before it is incremented, so the report describes the state the dialog was
    * shown in. For example, a stored 2 reports no box and saves 3, so the box appears the next
    * time the dialog is shown.
    */
   final void onCloseChosen() {
      UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
      int closeCount = BubblePrefs.getCloseCount(loginRet.open_id);
      Map params = this.buildReportParams(closeCount);
      params.put("closeResult", "close");
      BubblePrefs.setCloseCount(loginRet.open_id, closeCount + 1);
      if (this.noTipsChecked) {
         BubblePrefs.setNoTipsFlag(loginRet.open_id, 1);
      }

      ReportUtil.reportEvent(
         "YSDK_Icon_Close_Window_Close", 0, "icon close window close", params, System.currentTimeMillis(), true
      );
   }

   /**
    * Unlike onCloseChosen, this leaves the close count unchanged and asks IconSession to keep the
    * icon. Any exception, including one from the report, is only logged.
    */
   final void onStillUseClose() {
      try {
         UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
         int closeCount = BubblePrefs.getCloseCount(loginRet.open_id);
         Map params = this.buildReportParams(closeCount);
         params.put("closeResult", "stillUse");
         IconSession.getInstance().keepIcon();
         if (this.noTipsChecked) {
            BubblePrefs.setNoTipsFlag(loginRet.open_id, 1);
         }

         ReportUtil.reportEvent(
            "YSDK_Icon_Close_Window_Close", 0, "icon close window close", params, System.currentTimeMillis(), true
         );
      } catch (Exception e) {
         Logger2.logMessage("YSDK.IconCloseDialog", e.getLocalizedMessage());
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A back press or a tap outside dismisses the dialog without reaching either button
      // listener, so neither handler runs and no choice is saved.
      this.setCancelable(true);
      this.setCanceledOnTouchOutside(true);
      Window window = this.getWindow();
      if (window != null) {
         WindowManager.LayoutParams attributes = window.getAttributes();
         attributes.width = -1;
         attributes.height = -1;
         window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d9000000")));
         // requestFeature must come before the setContentView call below, or the window throws.
         window.requestFeature(1);
         window.setLayout(-1, -1);
         window.setAttributes(attributes);
         window.setGravity(17);
      }

      // The layout is inflated from the context returned by YSDKSystem.getInstance().getPluginContext() rather than the dialog's own
      // context.
      View view = LayoutInflater.from(YSDKSystem.getInstance().getPluginContext())
         .inflate(ResourceLookup.getLayoutId("com_tencent_ysdk_icon_close_pop_view"), null);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
      params.gravity = 17;
      this.setContentView(view, params);
      this.setupFullScreen();
      // The listeners are attached only after setContentView, because findViewById searches the
      // inflated content.
      this.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_confirm_close")).setOnClickListener(new ConfirmClickListener(this));
      this.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_cancel_close")).setOnClickListener(new CancelClickListener(this));
      this.checkIcon = (ImageView)this.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_close_icon"));
      this.textView = (TextView)this.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_close_icon_text"));
      this.noTipsView = this.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_ll_close_floating_ball_not_tips"));
      this.noTipsView.setOnClickListener(new NoTipsClickListener(this));
      UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
      int closeCount = BubblePrefs.getCloseCount(loginRet.open_id);
      // Same threshold of 3 that buildReportParams uses for showNoTipsBox.
      if (closeCount >= 3) {
         this.noTipsView.setVisibility(0);
      }

      // The exposure event carries only the icon source, unlike the close events.
      Map reportParams = new HashMap();
      reportParams.put("icon_source", String.valueOf(IconManager.getInstance().getIconSource()));
      ReportUtil.reportEvent(
         "YSDK_Icon_Close_Window_Exposure", 0, "icon close window show", reportParams, System.currentTimeMillis(), true
      );
   }
}
