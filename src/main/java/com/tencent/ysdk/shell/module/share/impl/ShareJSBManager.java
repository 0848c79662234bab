/*
 * Lets web page script start URL shares and get the result back through a JsBridge. Each public
 * share method records the script's callback function, method and sequence id along with share
 * fields from the bridge URI's query, registers a callback with ShareApiImpl, and starts the share
 * on one channel. When that callback fires, shareCallBackToJSBridge turns the ShareRet into JSON,
 * answers the recorded call and clears it. Only one pending call is held at a time, and the
 * feature depends on a config switch read once in the private constructor.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridge;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 主要功能 JS桥（JS 调用Native）
 * @ 主要功能 JSBridge ，管理shareApiImpl
 */
public class ShareJSBManager {
    private static final String TAG = "ShareJSBManager";
    /**
     * Read once in the constructor, so changing the switch later has no effect on this singleton.
     */
    public boolean isConfigEnable;

    private String shareFunction;
    private int shareSeqid;
    private String shareMethod;
    private String thumbURL;
    private String pageURL;
    private String title;
    private String description;
    private String extInfo;
    private JsBridge jsBridge;

    private ShareJSBManagerShareCallBackImpl shareJSBManagerShareCallBack;
    private ShareApiImpl shareApiImpl;

    private static ShareJSBManager instance;

    public static synchronized ShareJSBManager getInstance() {
        if (null == instance) {
            instance = new ShareJSBManager();
        }
        return instance;
    }

    private ShareJSBManager() {
        isConfigEnable = Config.isSwitchEnabled("YSDK_H5SHARE_SWITCH", true);

        // When the switch is off, shareApiImpl and the callback object stay null.
        if (isConfigEnable) {
            Logger.w(TAG, "ShareJSBManager is enable");
            shareApiImpl = ShareApiImpl.getInstance();
            shareJSBManagerShareCallBack = new ShareJSBManagerShareCallBackImpl();
        } else {
            Logger.w(TAG, "ShareJSBManager is closed");
        }
    }

    /**
     * All three outcomes take the same path, because ShareRet itself carries the result code and
     * message that the page needs.
     */
    private class ShareJSBManagerShareCallBackImpl implements ShareCallBack {

        @Override
        public void onCancel(ShareRet shareRet) {

            shareCallBackToJSBridge(shareRet);
        }

        @Override
        public void onError(ShareRet shareRet) {

            shareCallBackToJSBridge(shareRet);
        }

        @Override
        public void onSuccess(ShareRet shareRet) {
            shareCallBackToJSBridge(shareRet);
        }
    }

    private void initShareFunctionParames(String shareFunction, String shareMethod, int shareSeqid, Uri jsbrigeURI,
            JsBridge jsBridge) {
        // When the switch is off nothing is recorded, so no later callback can reach the page.
        if (!isConfigEnable()) {
            return;
        }
        // A new call overwrites the fields of any earlier call still waiting, so only the latest
        // call gets a response.
        this.shareFunction = shareFunction;
        this.shareSeqid = shareSeqid;
        this.shareMethod = shareMethod;
        this.jsBridge = jsBridge;
        // Query parameters missing from the URI come back as null and are passed on to the share
        // as null.
        thumbURL = jsbrigeURI.getQueryParameter("thumbURL");
        pageURL = jsbrigeURI.getQueryParameter("pageURL");
        title = jsbrigeURI.getQueryParameter("title");
        description = jsbrigeURI.getQueryParameter("description");
        extInfo = jsbrigeURI.getQueryParameter("extInfo");
        shareApiImpl.regShareCallBack(shareJSBManagerShareCallBack);
    }

    private boolean isConfigEnable() {
        if (!isConfigEnable) {
            Logger.e("ShareJSBManager is closed ,set Config Enable first.");
        }
        return isConfigEnable;
    }


    /**
     * Synchronized like the share methods, so a result cannot be written while a new call is
     * replacing the recorded fields.
     */
    private synchronized void shareCallBackToJSBridge(ShareRet ret) {

        // Responds only while a call is recorded; a callback that arrives before any call, or
        // after the fields were cleared, is dropped.
        if (null != jsBridge && !TextUtils.isEmpty(shareFunction) && !TextUtils.isEmpty(shareMethod)) {
            JSONObject jsOutputJson = new JSONObject();
            // A JSONException is only printed, and the response still goes out with whatever keys
            // were already put.
            try {
                jsOutputJson.put("shareType", ret.shareType.name());
                jsOutputJson.put("isFromCap", ret.isFromCap);
                jsOutputJson.put("retCode", ret.retCode);
                jsOutputJson.put("extInfo", ret.extInfo);
                jsOutputJson.put("retMsg", ret.retMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsBridge.response(shareFunction, shareSeqid, shareMethod, jsOutputJson.toString());
            // Clearing the recorded call means each call is answered at most once, even if the
            // share API reports more than one outcome.
            shareFunction = null;
            shareSeqid = 0;
            shareMethod = null;
        }
    }

    /**
     * @ 功能描述 JS 调用，分享链接到QQ好友
     */
    public synchronized void shareURLToQQFriend(JsBridge jsBridge, Uri jsbrigeURI, int seqid, String method,
            String function) {

        {
            initShareFunctionParames(function, method, seqid, jsbrigeURI, jsBridge);
            // The fields just filled by initShareFunctionParames go straight to the share, and the
            // synchronized method keeps another call from swapping them in between.
            shareApiImpl.shareURLToQQFriend(thumbURL, pageURL, title, description, extInfo);
        }
    }

    /**
     * @ 功能描述 JS 调用，分享链接到QQ空间
     */
    public synchronized void shareURLToQZone(JsBridge jsBridge, Uri jsbrigeURI, int seqid, String method,
            String function) {

        {
            initShareFunctionParames(function, method, seqid, jsbrigeURI, jsBridge);
            // Same flow as shareURLToQQFriend, but sent to QZone.
            shareApiImpl.shareURLToQZone(thumbURL, pageURL, title, description, extInfo);
        }
    }

    /**
     * @ 功能描述 JS 调用，分享链接到微信好友
     */
    public synchronized void shareURLToWXFriend(JsBridge jsBridge, Uri jsbrigeURI, int seqid, String method,
            String function) {

        {
            initShareFunctionParames(function, method, seqid, jsbrigeURI, jsBridge);
            // Same flow, sent to a WeChat friend.
            shareApiImpl.shareURLToWXFriend(thumbURL, pageURL, title, description, extInfo);
        }
    }

    /**
     * @ 功能描述 JS 调用，分享链接到微信朋友圈
     */
    public synchronized void shareURLToWXTimeline(JsBridge jsBridge, Uri jsbrigeURI, int seqid, String method,
            String function) {
        {
            initShareFunctionParames(function, method, seqid, jsbrigeURI, jsBridge);
            // Same flow, sent to the WeChat timeline.
            shareApiImpl.shareURLToWXTimeline(thumbURL, pageURL, title, description, extInfo);
        }
    }
}
