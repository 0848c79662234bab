package com.tencent.ysdk.module.share.impl;

/**
 * One share and its result: the channel, whether the picture was a screen capture, the game's
 * extInfo, the shared link (URL shares) and the result code and text.
 */
public class ShareRet {
  public static final int SUCCESS = 0;
  public static final int ERR_WX_ERR_ERR_COMM = 1001;
  public static final int ERR_WX_ERR_USER_CANCEL = 1002;
  public static final int ERR_WX_ERR_SENT_FAILED = 1003;
  public static final int ERR_WX_ERR_AUTH_DENIED = 1004;
  public static final int ERR_WX_ERR_UNSUPPORT = 1005;
  public static final int ERR_WX_ERR_UNKNOWN = 1006;
  public static final int ERR_QQ_ERR_COMM = 2001;
  public static final int ERR_QQ_ERR_USER_CANCEL = 2002;
  public static final int ERR_BBS_ERR_COMM = 3001;
  public static final int ERR_BBS_USER_CANCEL = 3002;

  public enum ShareType {
    QQFriend, QZone, WXFriend, WXTimeLine, BBS, QQFriendURL, QZoneURL, WXFriendURL, WXTimeLineURL
  }

  public ShareType shareType;
  public boolean isFromCap;
  public String extInfo = "";
  public String url = "";
  public int retCode = -1;
  public String retMsg = "";

  @Override
  public String toString() {
    return "shareType:" + shareType + ",isFromCap:" + isFromCap + ",extInfo:" + extInfo + ",url:" + url
        + ",retCode:" + retCode + ",retMsg:" + retMsg;
  }
}
