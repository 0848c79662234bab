/*
 * Toggles the dialog's no-tips choice when its row is tapped. It flips noTipsChecked and updates
 * the check icon and text colour to match. It then builds a parameter map for the current open_id
 * with chooseNoTips set to the new state.
 */
package app.bubble.close;

import app.sdk.core.internal.common.log.Logger2;
import ui.floatbubble.animator.BubblePrefs;
import app.sdk.core.internal.module.report.ReportUtil;
import app.sdk.core.internal.module.user.UserManager;

import android.view.View;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Map;

class NoTipsClickListener implements View.OnClickListener {
   final IconCloseDialog dialog;

   NoTipsClickListener(IconCloseDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      this.dialog.noTipsChecked = !this.dialog.noTipsChecked;
      this.dialog.updateCheckState(this.dialog.noTipsChecked);

      // Failures while reading the login or preferences are reported through ReportUtil and
      // logged, after the toggle has already taken effect.
      try {
         UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
         int closeCount = BubblePrefs.getCloseCount(loginRet.open_id);
         Map params = this.dialog.buildReportParams(closeCount);
         params.put("chooseNoTips", String.valueOf(this.dialog.noTipsChecked));
      } catch (Exception e) {
         ReportUtil.reportError(null, e);
         Logger2.logException("YSDK.IconCloseDialog", e);
      }

   }
}
