/*
 * A login listener registered by BuglyModule.init: each login notification sets Bugly's user id to
 * the result's open_id, tagging later crash reports. The constructor argument is not kept.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.module.user.UserLoginRet;

import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

class LoginCallback implements UserInnerLoginListener
{
    LoginCallback(final BuglyModule module) {
    }
    
    @Override
    public void OnLoginNotify(final UserLoginRet ret) {
        CrashReport.setUserId(ret.open_id);
    }
}
