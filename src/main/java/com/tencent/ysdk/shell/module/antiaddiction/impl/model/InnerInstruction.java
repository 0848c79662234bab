/*
 * Plain holder whose three references are fixed at construction and only read back through
 * getters. It makes no copy and no null check, so callers get back exactly what was passed in.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

/**
 * A login instruction with the visitor data and the login callback it came with.
 */
public class InnerInstruction {
    private final AntiAddictRet mInstruction;
    private final VisitorLoginModel mVisitorLoginModel;
    private final LoginAntiAddictCallBack mLoginCallback;

    public InnerInstruction(AntiAddictRet instruction, VisitorLoginModel visitorLoginModel, LoginAntiAddictCallBack loginCallback) {
        mInstruction = instruction;
        mVisitorLoginModel = visitorLoginModel;
        mLoginCallback = loginCallback;
    }

    public AntiAddictRet getInstruction() {
        return mInstruction;
    }

    public VisitorLoginModel getVisitorLoginModel() {
        return mVisitorLoginModel;
    }

    public LoginAntiAddictCallBack getLoginCallback() {
        return mLoginCallback;
    }
}
