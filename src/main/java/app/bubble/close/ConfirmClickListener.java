/*
 * Handles the dialog's confirm button: records the close choice and raises the close count,
 * dismisses the dialog, then calls the optional CloseListener's onConfirmClose.
 */
package app.bubble.close;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
   final IconCloseDialog dialog;

   ConfirmClickListener(IconCloseDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      this.dialog.onCloseChosen();
      this.dialog.dismiss();
      if (this.dialog.listener != null) {
         this.dialog.listener.onConfirmClose();
      }
   }
}
