/*
 * Handles keys on the H5 pay dialog. A released back key first steps the web view back through its
 * history and consumes the event. With no history left, it reports failure (ret 1, flag 4003) to
 * the listener, if any, and returns false, which leaves the dialog's default back handling to run.
 * Every other key is also left unhandled.
 */
package app.pay.flow;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.libware.file.Logger;

class H5PayKeyListener implements DialogInterface.OnKeyListener {

  final WebView webView;
  final PayListener listener;

  H5PayKeyListener(H5PayDialog dialog, WebView webView, PayListener listener) {
    this.webView = webView;
    this.listener = listener;
  }

  @Override
  public boolean onKey(DialogInterface d, int keyCode, KeyEvent keyEvent) {
    Logger.d("YSDK.H5PayDialog", "keyCode= " + keyCode + " , action= " + keyEvent.getAction() + " , canGoBack= " + this.webView.canGoBack());
    if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
      if (this.webView.canGoBack()) {
        Logger.d("YSDK.H5PayDialog", "can go back");
        this.webView.goBack();
        return true;
      } else if (this.listener != null) {
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.flag = 4003;
        ret.msg = "pay error";
        this.listener.OnPayNotify(ret);
      }
    }
    return false;
  }
}
