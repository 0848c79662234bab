/*
 * HTTP handler for the message-box request that passes successful items on to the requester's save
 * step and reports every response.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

import sdk.plugin.internal.core.common.log.Logger;
import sdk.plugin.internal.core.module.msgbox.impl.protocol.MsgBoxResponse;
import app.pay.flow.PayApi;

class MsgResponseCallback implements com.tencent.ysdk.shell.framework.request.HttpResponseHandler {

    final MsgBoxCore.MsgBoxRequester requester;

    MsgResponseCallback(MsgBoxCore.MsgBoxRequester requester) {
        this.requester = requester;
    }

    /**
     * On error code 0, the items are stored in newItems before message 2 is posted, because
     * saveMsgBox reads them on looper 0. The pay provider is told only when needReport is false.
     * Both reports run for every response, whatever the code.
     */
    public void onResponse(MsgBoxResponse response) {
        if (response.errorCode == 0) {
            this.requester.newItems = response.msgItems;
            if (!response.needReport) {
                PayApi.getInstance().getProvider().setReport(response.needReport, response.reportExtra);
            }

            this.requester.owner.mainHandler.sendEmptyMessage(2);
        } else {
            Logger.warn("", "get bad response");
        }

        this.requester.reportPushResponse(response);
        this.requester.reportRequestResult(response);
    }

    /**
     * Framework entry point; the object must be a MsgBoxResponse for the cast to succeed.
     */
    @Override
    public void onResponse(Object responseObj) {
        onResponse((MsgBoxResponse) responseObj);
    }
}
