/*
 * Shows the H5 payment page in a full-width, bottom-anchored dialog and reports the outcome to a
 * PayListener. The two factory methods build a parameter map from the login record and app config,
 * then add goods or recharge fields. They turn that map into a URL-encoded query appended to the
 * sandbox or live page URL. The constructor wires the web view to H5PayWebViewClient, which
 * catches the success URL set as "su", and to key and close listeners that report failure.
 */
package app.pay.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class H5PayDialog extends Dialog {

  private WebViewClient webViewClient;
  PayListener payListener;


  public H5PayDialog(Context context, String queryStr, PayListener listener) {
    super(context);
    // The client is created first so it can be attached to the web view below; it keeps this
    // dialog so it can dismiss it on success.
    this.webViewClient = new H5PayWebViewClient(this);

    //如果context是activity就设置ownerActivity
    if (context instanceof Activity) {
      this.setOwnerActivity((Activity) context);
    }
    // Android requires window features to be requested before setContentView, which is called
    // further down.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    payListener = listener;

    WebView webView = new WebView(context);
    WebSettings websetting = webView.getSettings();
    websetting.setJavaScriptEnabled(true);
    webView.setWebViewClient(this.webViewClient);
    String baseUrl = YSDKSystem.getInstance().isTestAndDebug()
        ? "https://sandbox.pay.qq.com/h5/index.shtml?"
        : "https://pay.qq.com/h5/index.shtml?";
    String url = baseUrl + queryStr;
    Logger.d("YSDK.H5PayDialog", "url= " + baseUrl);
    webView.loadUrl(url);

    setOnKeyListener(new H5PayKeyListener(this, webView, payListener));
    // The layout and its child views are looked up through the plugin context and Res names, not
    // through the dialog's own context.
    View contentView = LayoutInflater.from(
        YSDKSystem.getInstance().getPluginContext())
        .inflate(Res.layout("com_tencent_ysdk_h5_pay_dialog"),
            null);

    FrameLayout.LayoutParams webViewLayoutLp = new FrameLayout.LayoutParams(-1, -1);
    FrameLayout webContainerFl =
        (FrameLayout) contentView.findViewById(Res.id("com_tencent_h5_pay_webview_container"));
    webContainerFl.addView(webView, webViewLayoutLp);

    View closeView = contentView.findViewById(Res.id("com_tencent_h5_pay_webview_close"));
    closeView.setOnClickListener(new H5PayCloseListener(this, payListener));

    setContentView(contentView);
    configureWindow();
  }

  public static H5PayDialog create(Context context, PayBuyGoodsPara payParams,
      PayListener listener) {
    // Goods fields are added after the common ones, so "c" ends up as "goods", replacing the
    // platform value that buildCommonParams set.
    Map params = buildCommonParams(new HashMap());
    params = addGoodsParams(params, payParams.goodsTokenUrl,
        payParams.zoneId, payParams.saveValue, payParams.prodcutId);

    String queryStr = generatePayParams(params);
    return new H5PayDialog(context, queryStr, listener);
  }

  public static H5PayDialog createRecharge(Context context, String zoneId, String offerId,
      PayListener listener) {
    Map params = buildCommonParams(new HashMap());
    params = addRechargeParams(params, zoneId, offerId);

    String queryStr = generatePayParams(params);
    Logger.d("YSDK.H5PayDialog", "buildRechargeH5PayDialog keys= " + params.keySet());
    return new H5PayDialog(context, queryStr, listener);
  }

  private static Map buildCommonParams(Map params) {
    if (params == null) {
      params = new HashMap();
    }
    params.put("m", "buy"); // 固定值

    UserLoginRet uRet = UserApi.getInstance().getLoginRecord();
    String openkey;
    // A login on neither QQ nor WX gets no c, account, session, openid or openkey keys; only the
    // shared keys below are set.
    if (uRet.platform == ePlatform.QQ.val()) {
      params.put("c", "game");
      params.put("account", "qq");
      params.put("sessionid", "openid");
      params.put("sessiontype", "kp_actoken");
      params.put("openid", uRet.open_id);
      openkey = uRet.getPayToken();
      params.put("openkey", openkey);
    } else if (uRet.platform == ePlatform.WX.val()) {
      params.put("c", "wechat_game");
      params.put("account", "wechat");
      params.put("sessionid", "hy_gameid");
      params.put("sessiontype", "wc_actoken");
      params.put("openid", uRet.open_id);
      openkey = uRet.getAccessToken();
      params.put("openkey", openkey);
    }
    params.put("wxAppid", YSDKSystem.getInstance().getWXAppId());
    params.put("wxAppid2", YSDKSystem.getInstance().getWXAppId());
    // The openkey variable is reused here for the sandbox flag: "1" in test and debug mode, "0"
    // otherwise, matching the sandbox URL choice in the constructor.
    openkey = YSDKSystem.getInstance().isTestAndDebug() ? "1" : "0";
    params.put("sandbox", openkey);
    params.put("appid",
        YSDKSystem.getInstance()
            .getOfferId());
    params.put("pf", uRet.pf);
    params.put("pfkey", uRet.pf_key);
    // 设置自定义参数
    params.put("su", "https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK");
    return params;
  }

  private static Map addRechargeParams(Map params, String zoneId, String offerId) {
    if (params == null) {
      params = new HashMap();
    }
    params.put("n", offerId);
    params.put("_version", "v3");
    params.put("as", "1");
    params.put("zoneid", zoneId);
    return params;
  }

  private static Map addGoodsParams(Map params, String goodsTokenUrl, String zoneId,
      String saveValue, String productId) {
    // An empty map is replaced by a new one just as a null map is, so in that case the returned
    // map holds only the goods keys.
    if (params == null || params.isEmpty()) {
      params = new HashMap();
    }
    params.put("params", goodsTokenUrl);
    params.put("c", "goods");

    params.put("prodcutId", productId);
    Logger.d("YSDK_PAY", "productId= " + productId);
    return params;
  }

  /**
   * Joins key=value& pairs in the map's iteration order, with each value URL-encoded as UTF-8; a
   * map holding only m=buy gives "m=buy&", trailing ampersand included. Any exception while
   * encoding ends the loop, and the pairs appended so far are still returned.
   */
  private static String generatePayParams(Map params) {
    if (params == null || params.isEmpty()) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    try {
      Iterator iter = params.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String key = (String) entry.getKey();
        String val = (String) entry.getValue();
        val = URLEncoder.encode(val, Charset.forName("UTF-8").name());
        sb.append(key);
        sb.append("=");
        sb.append(val);
        sb.append("&");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    String queryStr = sb.toString();
    Logger.d("YSDK.H5PayDialog", "generatePayParams keys= " + params.keySet());
    return queryStr;
  }

  // 设置窗口样式
  void configureWindow() {
    this.setCancelable(true);
    this.setCanceledOnTouchOutside(true);
    Window window = this.getWindow();
    if (window != null) {
      WindowManager.LayoutParams lp = window.getAttributes();
      // Here -1 is MATCH_PARENT for both sides and gravity 80 is Gravity.BOTTOM, so the dialog
      // fills the window, anchored at the bottom.
      lp.width = -1;
      lp.height = -1;
      window.setAttributes(lp);
      window.setGravity(80);
    }
  }
}
