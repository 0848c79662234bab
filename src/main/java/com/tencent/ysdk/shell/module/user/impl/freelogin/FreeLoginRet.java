package com.tencent.ysdk.shell.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginResponse;

/**
 * Login result of the cloud free-login check. It carries its own access token in addition to the
 * inherited fields.
 */
public class FreeLoginRet extends UserLoginRet {
    public String access_token = "";

    public FreeLoginRet() {
        platform = 8;
    }

    /**
     * The check answers only pf and pfKey; the account, its tokens and its platform come from the
     * login info that FreeLoginUserApiImpl holds.
     */
    public void parseFreeLoginResponse(CloudGameFreeloginResponse rsp) {
        FreeLoginUserApiImpl info = FreeLoginUserApiImpl.getInstance();
        ret = 0;
        flag = 0;
        open_id = info.getgOpenID();
        access_token = info.getToken();
        pf = rsp.pf;
        pf_key = rsp.pfKey;
        msg = "free login succ!";
        // This replaces the constructor's default platform: the game sees the QQ or WX login.
        platform = info.getLoginPlatformFormInfo().val();
        // Only QQ results get a pay token entry: the cloud pay token.
        if (platform == ePlatform.QQ.val()) {
            UserToken payToken = new UserToken();
            payToken.type = 2;
            payToken.value = info.getPayToken();
            token.add(payToken);
        }
    }

    @Override
    public String toString() {
        return "FreeLoginRet{" +
            "access_token='" + access_token + '\'' +
            ", platform=" + platform +
            ", open_id='" + open_id + '\'' +
            ", nick_name='" + nick_name + '\'' +
            ", pf='" + pf + '\'' +
            ", pf_key='" + pf_key + '\'' +
            ", create_timestamp=" + create_timestamp +
            ", update_timestamp=" + update_timestamp +
            ", token=" + token +
            ", ret=" + ret +
            ", flag=" + flag +
            ", msg='" + msg + '\'' +
            ", errorCode=" + errorCode +
            '}';
    }
}
