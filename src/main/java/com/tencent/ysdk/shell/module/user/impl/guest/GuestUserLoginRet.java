/*
 * Copies a guest login response's status, identity and payment fields into a UserLoginRet.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

/**
 * Guest login result. platform is 7 both after construction and after parseGuestLoginResponse.
 */
public class GuestUserLoginRet extends UserLoginRet {

    /**
     * Empty until parseGuestLoginResponse copies the response's token into it.
     */
    public String pay_token = "";

    public GuestUserLoginRet() {
        platform = 7;
    }

    /**
     * rsp must be non-null.
     */
    public void parseGuestLoginResponse(GuestUserLoginResponse rsp) {
        ret = rsp.ret;
        flag = rsp.flag;
        msg = rsp.msg;

        // Assigned again so any platform value changed after construction is overwritten.
        platform = 7;

        open_id = rsp.openId;
        pay_token = rsp.token;
        pf = rsp.pf;
        pf_key = rsp.pfKey;

        setRegChannel(rsp.regChannel);
        setUserType(rsp.userType);
    }
}
