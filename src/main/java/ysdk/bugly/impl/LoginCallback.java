package ysdk.bugly.impl;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.module.user.UserLoginRet;

import ysdk.user.LoginListener;

class LoginCallback implements LoginListener
{
    LoginCallback(final BuglyModule module) {
    }
    
    @Override
    public void OnLoginNotify(final UserLoginRet ret) {
        CrashReport.setUserId(ret.open_id);
    }
}
