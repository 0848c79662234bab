/*
 * Relays each share result to the callback the app registered, or logs an error when none is set,
 * and then reports the outcome. URL shares are reported through ShareReporter with status 0 for
 * success and -1 for cancel or error. Other shares are reported as a panel-callback event built
 * from the module's current shareRet. All three handlers forward first and report second. The
 * reporting for non-URL shares is wrapped so that a failure while building the event data is
 * printed rather than thrown to the caller.
 */
package app.share;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;

import java.util.HashMap;

import app.sdk.internal.core.common.log.Logger;
import app.sdk.internal.core.module.stat.report.Reporter;

class ShareCallBackRelay implements ShareCallBack {

    private final ShareModule shareModule;

    ShareCallBackRelay(ShareModule shareModule) {
        this.shareModule = shareModule;
    }

    @Override
    public void onCancel(ShareRet objectRet) {
        // The app callback runs before any reporting, so it receives the result even if building
        // the report fails afterwards.
        if (shareModule.userCallBack != null) {
            shareModule.userCallBack.onCancel(objectRet);
        } else {
            Logger.error("YSDK_SHARE", "Share Call Back not reg!");
        }
        // isUrlShare chooses between the URL status report and the panel event, and only the panel
        // event carries the fixed CANCEL label.
        if (ShareReporter.isUrlShare(objectRet)) {
            ShareReporter.reportShareStatus(-1, objectRet.url, objectRet.shareType,
                    String.valueOf(objectRet.retCode), objectRet.retMsg);
        } else {
            // The event data is read from the module's shareRet rather than the argument; a null
            // shareRet or shareType throws here and is only printed.
            try {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("shareChannel", shareModule.shareRet.shareType.name());
                dataMap.put("isScreenCap", String.valueOf(shareModule.shareRet.isFromCap));
                dataMap.put("extInfo", shareModule.shareRet.extInfo);

                dataMap.put("shareResult", "CANCEL");
                Reporter.report("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", dataMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(ShareRet objectRet) {

        if (shareModule.userCallBack != null) {
            shareModule.userCallBack.onError(objectRet);
        } else {
            Logger.error("YSDK_SHARE", "Share Call Back not reg!");
        }
        if (ShareReporter.isUrlShare(objectRet)) {
            ShareReporter.reportShareStatus(-1, objectRet.url, objectRet.shareType,
                    String.valueOf(objectRet.retCode), objectRet.retMsg);
        } else {
            try {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("shareChannel", shareModule.shareRet.shareType.name());
                dataMap.put("isScreenCap", String.valueOf(shareModule.shareRet.isFromCap));
                dataMap.put("extInfo", shareModule.shareRet.extInfo);

                // Error results put the code and message into shareResult as one string instead of
                // a fixed label.
                dataMap.put("shareResult",
                        "Error code:" + shareModule.shareRet.retCode + " Error msg:" + shareModule.shareRet.retMsg);
                Reporter.report("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", dataMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSuccess(ShareRet objectRet) {
        // Only the success path logs the full result before forwarding it.
        Logger.info("YSDK_SHARE", objectRet.toString());
        if (shareModule.userCallBack != null) {
            shareModule.userCallBack.onSuccess(objectRet);
        } else {
            Logger.error("YSDK_SHARE", "Share Call Back not reg!");
        }
        // Status 0 marks success here, against -1 in the cancel and error handlers.
        if (ShareReporter.isUrlShare(objectRet)) {
            ShareReporter.reportShareStatus(0, objectRet.url, objectRet.shareType,
                    String.valueOf(objectRet.retCode), objectRet.retMsg);
        } else {
            try {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("shareChannel", shareModule.shareRet.shareType.name());
                dataMap.put("shareResult", "SUCCESS");
                dataMap.put("isScreenCap", String.valueOf(shareModule.shareRet.isFromCap));
                dataMap.put("extInfo", shareModule.shareRet.extInfo);
                Reporter.report("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", dataMap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
