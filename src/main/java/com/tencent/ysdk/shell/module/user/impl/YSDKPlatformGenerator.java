package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Value of the "platform" parameter of the login checks.
 */
public class YSDKPlatformGenerator {
    private static final String PLATFORM_PREFIX = "desktop_m_";

    public static String getPlatformStr(ePlatform platform) {
        return PLATFORM_PREFIX + platform.pfStr();
    }
}
