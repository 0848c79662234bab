package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Login-side outcome of the anti-addiction login rules; the user module finishes the login in it.
 */
public interface LoginAntiAddictCallBack {
    /** 需要实名注册，登录失败（3103），实名页面随后打开 */
    void onRegisterRealName();

    /** 以游客身份登录成功 */
    void onVisitorLogin();

    /** 实名校验失败（3101） */
    void onRealNameCheckFailed();

    /** 实名页面关闭，带游客开关重新登录 */
    void onRequestLogin(int visitorSwitch);

    /** 登录成功，指令随后通知游戏 */
    void onExecuteInstruction(AntiAddictRet antiAddictRet);
}
