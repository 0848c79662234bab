package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * Builds the command URLs of the cloud login service
 */
public class CloudGameRequestHelper {

    /**
     * The result always ends in "?", so callers append the query string directly, e.g.
     * ".../cmd/CloudCheckLoginV2?". The host is the SDK's server (YSDK_URL), or the cloud-game
     * test host in a test setup.
     */
    public static String genReqUrl(String cmd) {
        return String.format(YSDKSystem.getInstance().isTestAndDebug()
                ? "http://cloudgame.noscan.sparta.html5.qq.com/cmd/%s?"
                : YSDKSystem.getInstance().getDomain() + "/cmd/%s?", cmd);
    }
}
