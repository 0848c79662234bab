/*
 * Intercepts navigations in the H5 pay page. Links with the mqqapi, weixin or sms scheme are sent
 * to an external app via ACTION_VIEW and are never loaded in the page, even when no app can open
 * them. The success callback URL dismisses the dialog and reports a zeroed success result. Any
 * other URL returns false and loads normally.
 */
package app.pay.flow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.libware.file.Logger;

class H5PayWebViewClient extends WebViewClient {

  final H5PayDialog dialog;

  H5PayWebViewClient(H5PayDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Logger.d("YSDK.H5PayDialog", "shouldOverrideUrlLoading url= " + url);
    if (url != null && (url.startsWith("mqqapi://") || url.startsWith("weixin://") || url.startsWith(
        "sms://"))) {
      try {
        view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
      } catch (ActivityNotFoundException e) {
        Logger.d("YSDK.H5PayDialog", "no app can handle url= " + url);
      }
      return true;
    }
    // Matching is exact, so the success URL with a query string or fragment appended is not caught
    // here.
    if (url != null && url.equals("https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK")) {
      Logger.d("YSDK.H5PayDialog", "shouldOverrideUrlLoading pay success");
      dialog.dismiss();
      if (dialog.payListener != null) {
        Logger.d("YSDK.H5PayDialog", "notify pay result");
        PayRet ret = new PayRet();
        ret.flag = 0;
        ret.ret = 0;
        ret.msg = "pay success";
        ret.payState = 0;
        dialog.payListener.OnPayNotify(ret);
      }
      return true;
    }
    return false;
  }
}
