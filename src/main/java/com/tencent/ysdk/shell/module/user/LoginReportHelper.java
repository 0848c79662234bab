package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each login request that a user module sends (or fails to send).
 */
public class LoginReportHelper {
    private static final String EVENT_LOGIN_REQUEST = "YSDK_User_Login_Request";

    /**
     * @param err       0 sent, -1 not sent
     * @param loginType "1" interactive, "2" QQ auto, "3" WX auto, "4" QQ wakeup, "5" WX scan,
     *                  "7"/"8" local login (auto by YSDK / not)
     */
    public static void reportUserLoginRequest(int err, String loginType, ePlatform platform) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginType", loginType);
        params.put("loginPlatform", platform.pfStr());
        StatHelper.reportApiEventWithDeviceInfo(EVENT_LOGIN_REQUEST, err, err == 0 ? "sent" : "not sent",
                platform.val(), "", params, System.currentTimeMillis(), false);
    }
}
