package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Cloud-game free login: the login info handed over by the cloud launcher and the login with it.
 */
public interface IFreeLoginUserApi {
    String getLoginInfo();

    ePlatform getLoginPlatformFormInfo();

    boolean isDebug();

    boolean isFreeAutoLoginValid();

    int loginBeforeCheck(ePlatform platform, UserLoginRet ret);

    void setLoginInfo(String info);
}
