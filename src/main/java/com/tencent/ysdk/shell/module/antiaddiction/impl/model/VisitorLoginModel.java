package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * The visitor data of a login answer (visitorLoginData): {"visitorSwitch":1,"visitorLoginState":0,
 * "visitorLoginUrl":"..","visitorGuideUrl":"..","judgeLoginData":{..}}. visitorSwitch 1 lets a
 * user without a real name in as a visitor while visitorLoginState is 0.
 */
public class VisitorLoginModel {
    public int visitorSwitch = 0;
    public int visitorLoginState = -1;
    public String visitorLoginUrl = "";
    public String visitorGuideUrl = "";
    public LoginJudgeModel loginJudgeModel;

    public VisitorLoginModel(JSONObject json) {
        if (json == null) {
            return;
        }
        visitorSwitch = json.optInt("visitorSwitch", 0);
        visitorLoginState = json.optInt("visitorLoginState", -1);
        visitorLoginUrl = json.optString("visitorLoginUrl", "");
        visitorGuideUrl = json.optString("visitorGuideUrl", "");
        loginJudgeModel = new LoginJudgeModel(json.optJSONObject("judgeLoginData"));
    }
}
