/*
 * Listens for a local broadcast sent after a payment, asks the server for the matching message
 * list, and passes each returned message to the message box listener. The constructor builds a
 * handler on a looper taken from YSDKSystem and then registers the receiver, so each instance
 * starts receiving as soon as it is created. onReceive builds a GetMsgListRequest from the login
 * record and the intent extras. Its response handler reports the raw response, then posts the
 * message list to the handler, which stores it in mServerMsgs and calls showMsg on that looper's
 * thread.
 */
package com.tencent.ysdk.shell.module.pay;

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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataSourceAfterPay extends BroadcastReceiver
{
  private static final String TAG = "DataSourceAfterPay";
  public static final String CONTENT_KEY = "MSG_LOCAL_BROADCAST_AFTER_PAY";
  /**
   * Action matched by the filter in registerInnerAfterPayBroadcast, which uses the same literal
   * string.
   */
  public static final String PUSH_ACTION = "com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY";
  public static final String SCENE_AFTERPAY = "afterPay";
  public static final String SCENE_AFTERPAY_FAILED = "afterPayFailed";
  private static final int MSG_SHOW_MSG_AFTER_PAY = 4;
  /**
   * Intent extra names read by onReceive, which uses the same literal keys rather than these
   * constants.
   */
  public static final String PAY_SCENE = "pay_scene";
  public static final String PAY_ERRORCODE = "pay_errorcode";
  private MsgBoxDataSource msgBoxDataSource;
  /**
   * Holds the list from the latest successful response and is replaced whole by the handler;
   * showMsg ignores the keys and uses only the values, cast to MsgItem.
   */
  HashMap mServerMsgs = new HashMap();
  Handler mUiHandler = null;

  public DataSourceAfterPay(MsgBoxDataSource dataSource) { msgBoxDataSource = dataSource;

    // Handler messages run on the thread of the looper YSDKSystem returns for 0, so map updates
    // and listener callbacks happen there, not on whichever thread delivers the response.
    Looper looper = YSDKSystem.getInstance().getLooper(0);
    this.mUiHandler = new HandlerInUI(looper);

    // Registering last means the handler already exists when the first broadcast arrives; the
    // receiver stays registered until unRegisterInnerXGBroadcast is called.
    registerInnerAfterPayBroadcast();
  }

  /**
   * Sends the response's raw source data as msg_push_json in a YSDK_MSG_PUSH_RESPONSE event,
   * tagged with the current login record's ret, platform and open id; runs for every response,
   * successful or not.
   */
  final void reportMsgPushEvent(GetMsgListResponse response)
  {
    String sourceData = response.getSourceData();
    Map eventParams = new HashMap();
    eventParams.put("msg_push_json", sourceData);

    UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
    StatHelper.reportEventData("YSDK_MSG_PUSH_RESPONSE", loginRecord.ret, "", loginRecord.platform, loginRecord.open_id, eventParams, System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
  }

  public void onReceive(Context context, Intent intent) {
    UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();

    String token;
    // Platform value 7 sends the pay token; every other platform sends the access token.
    if (7 == loginRecord.platform)
    {
      token = loginRecord.getPayToken();
    }
    else
    {
      token = loginRecord.getAccessToken();
    }

    // The scene defaults to afterpay: a missing, empty or other pay_scene keeps it, and only the
    // exact string afterPayFailed switches to afterpayFailed.
    GetMsgListRequest.SCENE scene = GetMsgListRequest.SCENE.afterpay;
    String payScene = intent.getStringExtra("pay_scene");
    if ((!TextUtils.isEmpty(payScene)) && (payScene.equals("afterPayFailed")))
    {
      scene = GetMsgListRequest.SCENE.afterpayFailed;
    }

    // Null when the broadcast carried no error code; it is handed to the request unchanged.
    String payErrorCode = intent.getStringExtra("pay_errorcode");

    HttpResponseHandler responseHandler = new HttpResponseHandler()
    {
      public void onResponse(GetMsgListResponse response) {
        DataSourceAfterPay.this.reportMsgPushEvent(response);
        if (response.ret == 0)
        {
          // The looper replaces the whole map rather than merging. On a non-zero ret the previous map stays.
          // 4 is MSG_SHOW_MSG_AFTER_PAY.
          DataSourceAfterPay.this.mUiHandler.sendMessage(DataSourceAfterPay.this.mUiHandler.obtainMessage(4, response.msgList));
        }
        else
        {
          Logger.w("YSDK MSGBOX", "get bad response");
        }
      }

      // Generic entry point from HttpResponseHandler; it casts and delegates, so a response of any
      // other type throws ClassCastException.
      public void onResponse(Object response) {
        onResponse((GetMsgListResponse) response);
      }
    };
    GetMsgListRequest request = new GetMsgListRequest(scene, ePlatform.getEnum(loginRecord.platform), loginRecord.open_id, token, "", responseHandler);

    request.setPayErrorCode(payErrorCode);
    YSDKServer.getInstance().doRequest(request);
  }

  protected void registerInnerAfterPayBroadcast()
  {
    Logger.d("DataSourceAfterPay", "registerInnerAfterPayBroadcast");
    IntentFilter filter = new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");

    LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).registerReceiver(this, filter);
  }

  /**
   * Forwards every stored message to the message box listener in HashMap iteration order, which is
   * not fixed; an empty map forwards nothing.
   */
  public void showMsg()
  {
    for (Map.Entry entry : (Set<Map.Entry>) this.mServerMsgs
      .entrySet()) {
      MsgItem msgItem = (MsgItem)entry.getValue();
      this.msgBoxDataSource.mOnNewDataListener.onNewData(msgItem);
    }
  }

  /**
   * Undoes registerInnerAfterPayBroadcast through the LocalBroadcastManager of the same
   * application context.
   */
  protected void unRegisterInnerXGBroadcast()
  {
    Logger.d("DataSourceAfterPay", "unregisterInnerXGBroadcast");
    LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).unregisterReceiver(this);
  }

  private class HandlerInUI extends Handler
  {
    public HandlerInUI(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message message)
    {
      switch (message.what) {
      case 4:
        // The cast assumes msgList is a HashMap; any other message code matches no case and is
        // ignored.
        DataSourceAfterPay.this.mServerMsgs = (HashMap) message.obj;
        DataSourceAfterPay.this.showMsg();
      }
    }
  }
}
