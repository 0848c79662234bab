package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

/**
 * A QQ login record with its two tokens; expiries in epoch seconds.
 */
public class QQUserLoginRet extends UserLoginRet {
    public String access_token = "";
    public String pay_token = "";
    public long access_token_expire = 0;
    public long pay_token_expire = 0;

    public QQUserLoginRet() {
        platform = 1;
    }

    /**
     * Takes what the server's check adds to the record: first login, register channel, pf,
     * pf_key and nick name.
     */
    public void parseQQLoginResponse(QQUserCheckResponse rsp) {
        setUserType(rsp.first);
        setRegChannel(rsp.regChannel);
        pf = rsp.pf;
        pf_key = rsp.pfKey;
        nick_name = rsp.nick_name;
    }
}
