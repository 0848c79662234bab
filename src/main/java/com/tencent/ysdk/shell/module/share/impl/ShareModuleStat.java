/*
 * Holds the event and parameter names used to report H5 URL shares, and two entry points that send
 * those reports. reportH5URLshareStart and reportH5URLshareEnd differ only in the event name they
 * pass to h5Report. h5Report packs the channel, page URL and error fields into a map and reports
 * it with the current login's platform and open id and the current time.
 */
package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;

/**
 * Stat统计
 */
public class ShareModuleStat {

    //日志事件
    public static final String EVENT_SHARE_H5_URL_NATIVE_CHANNEL_CLICK = "YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK";
    public static final String EVENT_SHARE_H5_URL_NATIVE_SHARE_STATUS = "YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS";
    //日志参数
    public static final String PARA_SHARE_CHANNEL = "shareChannel";
    public static final String PARA_SHARE_URL = "shareURL";
    public static final String PARA_SHARE_RESULT = "shareResult";
    public static final String PARA_SHARE_ERR_CODE = "errCode";
    public static final String PARA_SHARE_ERR_MSG = "errMsg";

    /**
     * Returns true only for the four URL share types; null and every other type give false.
     */
    protected static boolean isURLShareType(ShareRet shareRet) {
        if (null == shareRet) {
            return false;
        }
        if (shareRet.shareType == ShareRet.ShareType.WXTimeLineURL
                || shareRet.shareType == ShareRet.ShareType.WXFriendURL
                || shareRet.shareType == ShareRet.ShareType.QQFriendURL
                || shareRet.shareType == ShareRet.ShareType.QZoneURL) {
            return true;
        } else {
            return false;
        }
    }

    private static void h5Report(String eventId, int seqId, String pageURL, ShareRet.ShareType channel,
            String errCode, String errMsg) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // name() gives the enum constant's name, for example QZoneURL, and that is what the
        // channel field holds.
        paramsMap.put(ShareModuleStat.PARA_SHARE_CHANNEL, channel.name());
        paramsMap.put(ShareModuleStat.PARA_SHARE_URL, pageURL);
        // The error code and message are stored as given; HashMap accepts null values, so a call
        // without an error can pass null.
        paramsMap.put(ShareModuleStat.PARA_SHARE_ERR_CODE, errCode);
        paramsMap.put(ShareModuleStat.PARA_SHARE_ERR_MSG, errMsg);
        // The platform and open id come from the login record at report time, not from when the
        // share began.
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo(eventId, seqId, "", loginRet.platform, loginRet.open_id, paramsMap, System
                .currentTimeMillis(), true);

    }

    /**
     * 分享成功、失败、取消
     * @param sharetype  分享渠道
     */
    protected static void reportH5URLshareEnd(int seqId, String pageURL, ShareRet.ShareType sharetype, String errCode,
            String errMsg) {
        h5Report(EVENT_SHARE_H5_URL_NATIVE_SHARE_STATUS, seqId, pageURL, sharetype, errCode, errMsg);
    }

    /**
     * @param sharetype 分享渠道
     */
    protected static void reportH5URLshareStart(int seqId, String pageURL, ShareRet.ShareType sharetype, String errCode,
            String errMsg) {
        h5Report(EVENT_SHARE_H5_URL_NATIVE_CHANNEL_CLICK, seqId, pageURL, sharetype, errCode, errMsg);
    }
}
