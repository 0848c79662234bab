/*
 * Handles the reply to an after-pay message request. Every reply is reported through the receiver.
 * On code 0 the receiver's items are replaced and message 4 is posted to its handler, which
 * dispatches them.
 */
package app.pay.flow;

import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;

import app.base.log.Logger2;
import app.module.msgbox.request.MsgBoxResponse;

class AfterPayCallback implements HttpResponseHandler {

  AfterPayCallback(AfterPayReceiver r) {
    receiver = r;
  }

  public void onResponse(MsgBoxResponse response) {
    receiver.reportPushResponse(response);
    if (response.code == 0) {
      receiver.msgItems = response.items;
      receiver.handler.sendEmptyMessage(4);
    } else {
      Logger2.error("YSDK MSGBOX", "get bad response");
    }
  }

  @Override
  public void onResponse(Object obj) {
    // The untyped callback casts the reply to MsgBoxResponse, so a reply of any other type throws
    // ClassCastException.
    onResponse((MsgBoxResponse) obj);
  }

  final AfterPayReceiver receiver;
}
