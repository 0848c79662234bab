package app.login.freelogin;

import app.sdk.core.internal.module.user.cloud.data.CgLoginResult;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

/**
 * Login result built from a cloud login record. It carries its own access token in addition to the
 * inherited fields.
 */
public class FreeLoginRet extends UserLoginRet {
    public String accessToken = "";

    public FreeLoginRet() {
        platform = 8;
    }

    public static FreeLoginRet fromLoginRecord(CgLoginResult cgLoginResult) {
        FreeLoginRet ret = new FreeLoginRet();
        // A null record gives a failure result (ret -1, flag 103104) instead of throwing. open_id,
        // pf and the tokens are left unset.
        if (cgLoginResult == null) {
            ret.ret = -1;
            ret.flag = 103104;
            return ret;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.open_id = cgLoginResult.getOpenId();
        ret.accessToken = cgLoginResult.getAccessToken();
        ret.pf = cgLoginResult.getPf();
        ret.pf_key = cgLoginResult.getPfKey();
        ret.msg = "free login succ!";
        // This replaces the constructor's default platform. getPlatform() is dereferenced
        // directly, so the record must carry a platform.
        ret.platform = cgLoginResult.getPlatform().val();
        // Only QQ results get token entries: the manager's account key, and this result's access
        // token, which is filled in above.
        if (ret.platform == ePlatform.QQ.val()) {
            UserToken accoundKeyToken = new UserToken();
            accoundKeyToken.type = 2;
            accoundKeyToken.value = FreeLoginManager.getInstance().getAccountKey();
            ret.token.add(accoundKeyToken);

            UserToken acessToken = new UserToken();
            acessToken.type = 6;
            acessToken.value = ret.accessToken;
            ret.token.add(acessToken);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "FreeLoginRet{" +
            "access_token='" + accessToken + '\'' +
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
