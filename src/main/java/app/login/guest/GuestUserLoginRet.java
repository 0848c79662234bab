package app.login.guest;

import app.sdk.plugin.core.module.user.login.guest.token.GuestTokenResult;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Guest login result. platform is 7 both after construction and after fromTokenResult.
 */
public class GuestUserLoginRet extends UserLoginRet {

    public String tokenValue = "";

    public GuestUserLoginRet() {
        platform = 7;
    }

    /**
     * rsp must be non-null. flag is reset to 0, so success or failure is carried by ret.
     */
    protected void fromTokenResult(GuestTokenResult rsp) {
        ret = rsp.a_5;
        flag = 0;
        msg = rsp.errMsg;

        platform = 7;

        open_id = rsp.openId;
        tokenValue = rsp.token;
        pf = rsp.pf;
        pf_key = rsp.pfKey;

        setRegChannel(rsp.regChannel);
        setUserType(rsp.userType);
    }
}
