/*
 * Sends share analytics events. The channel-click and share-status entry points differ only in
 * event name, and both go through report(), which tags each event with the current login's
 * platform and open id. isUrlShare tells callers whether a share result is one of the four
 * link-share types.
 */
package app.share;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import app.sdk.core.impl.module.report.ReportUtil;
import app.sdk.core.impl.module.user.UserManager;

import java.util.HashMap;
import java.util.Map;

public class ShareReporter {
  protected static void reportChannelClick(int result, String url, ShareRet.ShareType shareType, String errorCode, String errorMsg) {
    report("YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK", result, url, shareType, errorCode, errorMsg);
  }

  private static void report(String eventName, int result, String url, ShareRet.ShareType shareType, String errorCode, String errorMsg) {
    // The map always holds exactly these four keys. The channel is the enum constant's name, and
    // url, errorCode and errorMsg are stored as given.
    Map<String, String> data = new HashMap();
    data.put("shareChannel", shareType.name());
    data.put("shareURL", url);
    data.put("errCode", errorCode);
    data.put("errMsg", errorMsg);
    UserLoginRet ret = UserManager.getInstance().getLoginRet();
    ReportUtil.reportEvent(eventName, result, "", ret.platform, ret.open_id, data, System.currentTimeMillis(), true);
  }

  protected static boolean isUrlShare(ShareRet ret) {
    // A null result counts as "not a URL share" instead of failing.
    if (ret == null) {
      return false;
    } else {
      ShareRet.ShareType shareType = ret.shareType;
      return shareType == ShareRet.ShareType.WXTimeLineURL || shareType == ShareRet.ShareType.WXFriendURL || shareType == ShareRet.ShareType.QQFriendURL || shareType == ShareRet.ShareType.QZoneURL;
    }
  }

  protected static void reportShareStatus(int result, String url, ShareRet.ShareType shareType, String errorCode, String errorMsg) {
    report("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS", result, url, shareType, errorCode, errorMsg);
  }
}
