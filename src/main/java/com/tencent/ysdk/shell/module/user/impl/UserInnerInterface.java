/*
 * Contract for a login module that runs the actual login flows, reads login and launch records,
 * and handles wakeup intents and activity results. FreeLoginUserApiImpl looks an implementation up
 * by module name and forwards its calls to it, registering itself as the single listener.
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

public interface UserInnerInterface {
    void login();

    void loginWithLaunchRecord();

    void loginWithLocalRecord(boolean flag);

    void loginWithMemory();

    void loginWithCloudRecord(UserLoginRet cloudRecord);

    void logout();

    WakeupRet handleIntent(Intent intent);

    void queryUserInfo(UserRelationListener listener);

    void setUserListener(UserListener listener);

    Object getPlatformObject();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    UserLoginRet getLoginRecord();

    UserLoginRet getLaunchRecord();
}
