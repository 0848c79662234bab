package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

/**
 * A WX login record: the code WeChat answered, or the tokens the server gave for it; expiries in
 * epoch seconds.
 */
public class WXUserLoginRet extends UserLoginRet {
    public String access_token = "";
    public String refresh_token = "";
    public String wx_code = "";
    public long access_token_expire = 0;
    public long refresh_token_expire = 0;

    public WXUserLoginRet() {
        platform = 2;
    }

    /**
     * Takes the server's answer (a refreshed record becomes valid again), tokens and account data.
     * atk_expire is the access token's lifetime in
     * seconds (WXUserModule.DEFAULT_WX_ACCESS_TOKEN_EXPIRATION when absent); the refresh token
     * lives DEFAULT_WX_REFRESH_TOKEN_EXPIRATION.
     */
    public void parseWXLoginResponse(WXUserLoginResponse rsp) {
        long now = System.currentTimeMillis() / 1000;
        ret = rsp.ret;
        flag = rsp.flag;
        msg = rsp.msg;
        access_token = rsp.accessToken;
        access_token_expire = now + (rsp.expired > 0 ? rsp.expired
                : WXUserModule.DEFAULT_WX_ACCESS_TOKEN_EXPIRATION);
        refresh_token = rsp.refreshToken;
        refresh_token_expire = now + WXUserModule.DEFAULT_WX_REFRESH_TOKEN_EXPIRATION;
        open_id = rsp.openid;
        setUserType(rsp.first);
        setRegChannel(rsp.regChannel);
        pf = rsp.pf;
        pf_key = rsp.pfKey;
        nick_name = rsp.nick_name;
        if (create_timestamp == 0) {
            create_timestamp = System.currentTimeMillis();
        }
    }

    @Override
    public String toString() {
        return super.toString() + ",wx_code:" + wx_code + ",access_token_expire:"
                + access_token_expire + ",refresh_token_expire:" + refresh_token_expire;
    }
}
