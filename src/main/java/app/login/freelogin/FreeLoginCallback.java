/*
 * Turns cloud login outcomes into FreeLoginRet results for the owning module, which stores them
 * and passes them to the game's user listener. Failures become ret -1 with the error code in flag,
 * and are also reported as a login result. A success is first checked for valid cloud info and
 * then split by login mode. Free-login mode builds its result from the login record and reports a
 * free-login event. Platform mode delivers a fixed success. Any other mode becomes failure 8004.
 */
package app.login.freelogin;

import app.sdk.core.impl.module.report.ReportType;
import app.sdk.core.impl.module.report.ReportUtil;
import app.sdk.core.impl.module.user.cloud.base.CgInfo;
import app.sdk.core.impl.module.user.cloud.base.CloudValidator;
import app.sdk.core.impl.module.user.cloud.base.CgLoginResult;
import app.sdk.core.impl.module.user.cloud.base.DebugLog;
import app.sdk.core.impl.module.user.cloud.base.LoginCallback;
import app.sdk.core.impl.common.log.Logger2;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

class FreeLoginCallback implements LoginCallback {
    final FreeLoginUserModule owner;


    FreeLoginCallback(FreeLoginUserModule module) {
        this.owner = module;
    }

    @Override
    public void onLoginFail(int errCode, String errDesc) {
        // Failure shape: ret -1 marks failure and flag carries the caller's code, so
        // onLoginFail(103102, ...) yields ret -1, flag 103102. Delivery happens before reporting,
        // so the listener is notified even if the report throws.
        FreeLoginRet freeLoginRet = new FreeLoginRet();
        freeLoginRet.ret = -1;
        freeLoginRet.flag = errCode;
        freeLoginRet.msg = errDesc;

        owner.deliverLoginResult(freeLoginRet);

        Map<String, String> mp = new HashMap<>();
        mp.put("isCloudEnv", "1");

        // The reported time is in whole seconds since the epoch.
        ReportUtil.reportLoginResult(freeLoginRet.ret, "login fail", ePlatform.FreeLogin.val(),
                freeLoginRet.open_id, mp, System.currentTimeMillis() / 1000, true, ReportType.Default, "");
    }

    @Override
    public void onLoginSucceeded(CgLoginResult loginResult) {
        // loginResult must not be null, since it is dereferenced before the
        // validity check.
        DebugLog.warn("onLoginSucc loginMode= " + loginResult.getLoginMode() + " , cgInfo= " + loginResult.getCgInfo());

        CgInfo cgInfo = loginResult.getCgInfo();

        // Invalid cloud info goes through onLoginFail with code 103102, and no success is
        // delivered.
        if (!CgInfo.isValid(cgInfo)) {
            onLoginFail(103102, "cgInfo is invalid");
            return;
        }

        // 判断登录结果的loginMode
        if (CloudValidator.isFreeLoginMode(cgInfo.getLoginMode())) {

            // In free-login mode the result is built from the login record, delivered, then
            // reported with the record's end time rather than the current time.
            FreeLoginRet freeLoginRet = FreeLoginRet.fromLoginRecord(loginResult);

            Logger2.info("YSDK_CG_LOGIN", "freeLoginRet= " + freeLoginRet.toString());
            owner.deliverLoginResult(freeLoginRet);

            // 进行上报
            FreeLoginUserModule.reportFreeLoginEvent(freeLoginRet, loginResult.getEndTime());

        } else if (CloudValidator.isPlatformLoginMode(cgInfo.getLoginMode())) {
            // Platform mode delivers a fixed success (ret 0, flag 0) and sends no free-login
            // report.
            FreeLoginRet freeLoginRet = new FreeLoginRet();
            freeLoginRet.ret = 0;
            freeLoginRet.flag = 0;
            freeLoginRet.msg = "platform free login succ!";
            owner.deliverLoginResult(freeLoginRet);

        } else {
            Logger2.error("YSDK_CG_LOGIN", "not support this login mode " + cgInfo.getLoginMode());
            // onLoginFail already delivers and reports a login failure; the lines below add a
            // second, free-login report with flag 8004.
            onLoginFail(8004, "not support this login mode " + cgInfo.getLoginMode());

            // 进行上报
            FreeLoginRet freeLoginRet = new FreeLoginRet();
            freeLoginRet.ret = -1;
            freeLoginRet.flag = 8004;
            FreeLoginUserModule.reportFreeLoginEvent(freeLoginRet, loginResult.getEndTime());
        }
    }


}
