/*
 * Close-button handler for the H5 pay dialog: it tells the pay listener, if one is set, that
 * payment ended with ret 1, flag 4003 and "pay error", then always dismisses the dialog.
 */
package app.pay.flow;

import android.view.View;

import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

class H5PayCloseListener implements View.OnClickListener {

  final H5PayDialog dialog;
  final PayListener listener;

  H5PayCloseListener(H5PayDialog dialog, PayListener listener) {
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public void onClick(View view) {
    if (this.listener != null) {
      PayRet ret = new PayRet();
      ret.ret = 1;
      ret.flag = 4003;
      ret.msg = "pay error";
      this.listener.OnPayNotify(ret);
    }
    this.dialog.dismiss();
  }
}
