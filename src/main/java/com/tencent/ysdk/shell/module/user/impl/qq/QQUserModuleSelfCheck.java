package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

/**
 * Checks the QQ login setup: QQ_APP_ID in ysdkconf.ini. Problems are only logged.
 */
public class QQUserModuleSelfCheck extends BaseModuleSelfCheck {
    public static void checkSDKConfig() {
        if (YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getQQAppId())) {
            printConfigErrorInfo("ysdkconf.ini: QQ_APP_ID is empty, QQ login will fail with flag 1005");
        }
    }
}
