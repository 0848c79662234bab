/*
 * Listens for the local after-pay broadcast, asks the server for message-box items and passes each
 * item to the message-box listener. A broadcast triggers onReceive, which builds an
 * AfterPayRequest with the login's session key and an AfterPayCallback. That callback reports the
 * reply, stores its items in msgItems and posts message 4, so the handler runs dispatchMessages on
 * the looper it was built with. msgItems is the state shared between the callback and the handler.
 */
package app.pay.flow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.YSDKServer;

import app.base.log.Logger2;
import sdk.plugin.internal.core.module.msgbox.impl.MsgBoxCore;
import app.module.msgbox.request.AfterPayRequest;
import app.module.msgbox.request.MsgBoxResponse;
import app.module.report.ReportType;
import app.module.report.ReportUtil;
import app.module.user.UserManager;
import app.support.BroadcastRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AfterPayReceiver extends BroadcastReceiver {

  public AfterPayReceiver(MsgBoxCore cm) {
    msgBoxManager = cm;
    Looper mainLooper =
        YSDKSystem.getInstance().getLooper(0);
    // The handler is built before the receiver registers, so any broadcast, and the callback it
    // leads to, finds it already set.
    handler = new AfterPayReceiver.MessageHandler(mainLooper);


    this.registerAfterPayReceiver();
  }

  // 上报消息
  final void reportPushResponse(MsgBoxResponse response) {
    String msgPushJson = response.getJson();
    Map reportParams = new HashMap();
    reportParams.put("msg_push_json", msgPushJson);
    UserLoginRet uRet = UserManager.getInstance().getLoginRet();
    // This runs for every reply, failed ones included, because the callback calls it before
    // checking the code; the reply's JSON goes under msg_push_json.
    ReportUtil.report("YSDK_MSG_PUSH_RESPONSE", uRet.ret, "", uRet.platform,
        uRet.open_id, reportParams, System.currentTimeMillis(), true,
        ReportType.Default, "");
  }

  // 注册广播接收全流程后支付拉消息
  protected void registerAfterPayReceiver() {
    Logger2.info("DataSourceAfterPay", "registerInnerAfterPayBroadcast");
    final IntentFilter afterPayBroadCastFilter =
        new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
    BroadcastRegistry.getInstance(
        YSDKSystem.getInstance()
            .getApplicationContext())
        .registerReceiver(this, afterPayBroadCastFilter);
  }

  public void dispatchMessages() {

    // Only the map's values are used, each cast to MsgItem; an empty map dispatches nothing.
    Iterator iter = msgItems.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      MsgItem item = (MsgItem) entry.getValue();
      msgBoxManager.listener.onMsgItem(item);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    UserLoginRet uRet = UserManager.getInstance().getLoginRet();

    // Login platform 7 sends the pay token as the session key; every other platform sends the
    // access token.
    String sk = 7 == uRet.platform ? uRet.getPayToken() : uRet.getAccessToken();

    AfterPayRequest.AfterPayScene atScene =
        AfterPayRequest.AfterPayScene.afterpay;
    String payScene = intent.getStringExtra("pay_scene");
    // Any other value, or a missing extra, keeps the afterpay scene.
    if (!TextUtils.isEmpty(payScene) && payScene.equals("afterPayFailed")) {
      atScene =
          AfterPayRequest.AfterPayScene.afterpayFailed;
    }

    String errorCode = intent.getStringExtra("pay_errorcode");
    AfterPayRequest request =
        new AfterPayRequest(atScene,
            ePlatform.getEnum(uRet.platform), uRet.open_id, sk, "",
            new AfterPayCallback(this));
    request.setErrorCode(errorCode);

    YSDKServer.getInstance().doRequest(request);
  }

  /**
   * Each successful reply replaces this map whole rather than merging into it, so a dispatch sends
   * only the latest reply's items.
   */
  HashMap msgItems = new HashMap();
  Handler handler = null;

  private class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
      super(looper);
    }

    public void handleMessage(Message msg) {
      // 4: the message items have arrived and are dispatched
      if (msg.what == 4) {
        dispatchMessages();
      }
    }
  }

  private MsgBoxCore msgBoxManager;
}
