package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Login result handed to the game and kept by the user modules. ret 0 with flag 0 is a valid login;
 * the tokens of the platform are in token (see UserToken for the types).
 */
public class UserLoginRet {
  public int ret = -1;
  public int flag = -1;
  public String msg = "";
  public int platform = 0;
  public int errorCode = 0;
  public String open_id = "";
  public String nick_name = "";
  public String pf = "";
  public String pf_key = "";
  public long create_timestamp = 0;
  public long update_timestamp = 0;
  public Vector<UserToken> token = new Vector<UserToken>();

  private String regChannel = "";
  private int userType = 0;
  /**
   * 0 interactive login, 1 local record, 2 auto login, 3 wakeup.
   */
  private int loginType = 0;

  public UserLoginRet() {
  }

  /**
   * A copy of src; a null src gives the same as the no-argument constructor.
   */
  public UserLoginRet(UserLoginRet src) {
    copy(src);
  }

  /**
   * Takes every value of src, tokens copied one by one. Does nothing for a null src.
   */
  public void copy(UserLoginRet src) {
    if (src == null) {
      return;
    }
    ret = src.ret;
    flag = src.flag;
    msg = src.msg;
    platform = src.platform;
    errorCode = src.errorCode;
    open_id = src.open_id;
    nick_name = src.nick_name;
    pf = src.pf;
    pf_key = src.pf_key;
    create_timestamp = src.create_timestamp;
    update_timestamp = src.update_timestamp;
    regChannel = src.regChannel;
    userType = src.userType;
    loginType = src.loginType;
    Vector<UserToken> tokens = new Vector<UserToken>();
    if (src.token != null) {
      for (UserToken t : src.token) {
        UserToken c = new UserToken();
        c.type = t.type;
        c.value = t.value;
        c.expiration = t.expiration;
        tokens.add(c);
      }
    }
    token = tokens;
  }

  /**
   * The token of the given type; an empty token (value "") when the login has none.
   */
  public UserToken getTokenByType(int type) {
    if (token != null) {
      for (UserToken t : token) {
        if (t != null && t.type == type) {
          return t;
        }
      }
    }
    UserToken empty = new UserToken();
    empty.type = type;
    return empty;
  }

  private String firstTokenValue(int... types) {
    for (int type : types) {
      UserToken t = getTokenByType(type);
      if (t.value != null && t.value.length() > 0) {
        return t.value;
      }
    }
    return "";
  }

  /**
   * QQ (1), WX (3) or free-login (6) access token.
   */
  public String getAccessToken() {
    return firstTokenValue(1, 3, 6);
  }

  /**
   * QQ (2) or guest (5) pay token; a WX login pays with its access token (3).
   */
  public String getPayToken() {
    return firstTokenValue(2, 5, 3);
  }

  /**
   * WX refresh token (4).
   */
  public String getRefreshToken() {
    return firstTokenValue(4);
  }

  public String getRegChannel() {
    return regChannel;
  }

  public void setRegChannel(String regChannel) {
    this.regChannel = regChannel == null ? "" : regChannel;
  }

  /**
   * The server's "first" value: whether this is the user's first login.
   */
  public int getUserType() {
    return userType;
  }

  public void setUserType(int userType) {
    this.userType = userType;
  }

  public int getLoginType() {
    return loginType;
  }

  public void setLoginType(int loginType) {
    this.loginType = loginType;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ret:").append(ret).append(",flag:").append(flag).append(",msg:").append(msg)
        .append(",platform:").append(platform).append(",open_id:").append(open_id)
        .append(",pf:").append(pf).append(",pf_key:").append(pf_key)
        .append(",regChannel:").append(regChannel).append(",userType:").append(userType)
        .append(",loginType:").append(loginType).append(",token:").append(token);
    return sb.toString();
  }
}
