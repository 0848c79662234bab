/*
 * Handles the dialog's keep-icon button: records the stillUse choice, dismisses the dialog, then
 * tells the optional CloseListener that the close was cancelled.
 */
package app.bubble.close;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
   final IconCloseDialog dialog;

   CancelClickListener(IconCloseDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      this.dialog.onStillUseClose();
      this.dialog.dismiss();
      if (this.dialog.listener != null) {
         this.dialog.listener.onCancelClose();
      }
   }
}
