package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * SDK-internal observer of every login result, registered with UserApi.setUserInnerLoginListener.
 */
public interface UserInnerLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
