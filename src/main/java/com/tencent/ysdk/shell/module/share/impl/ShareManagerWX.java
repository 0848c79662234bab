/*
 * The four public methods pick a scene (session for friends, timeline for the timeline) and a
 * payload: either a local image path or a web page URL with a thumbnail. Every path ends in send,
 * which sets the title, description and thumbnail and tags the transaction with the prefix plus
 * the current time in milliseconds. A request that WX rejects, or one made with no API object,
 * reports ERR_SENT_FAILED to the ShareModule at once. The result of an accepted request comes back
 * later, outside this class.
 */
package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;

/**
 * Sends picture and link shares to WX friends or the WX timeline. Each request's transaction
 * starts with ShareModule.WX_SHARE_PREFIX, so that checkWXCallBack takes WX's answer as a share
 * result.
 */
public class ShareManagerWX {
    private static final String LOG_TAG = "YSDK_SHARE_WX";
    private final IWXAPI mWXAPI;
    private final ShareModule mShareModule;

    public ShareManagerWX(IWXAPI wxApi, ShareModule shareModule) {
        mWXAPI = wxApi;
        mShareModule = shareModule;
    }

    public void shareToFriend(File image, String title, String desc) {
        shareImage(image, title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToTimeLine(File image, String title, String desc) {
        shareImage(image, title, desc, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareURLToFriend(byte[] thumb, String url, String title, String desc) {
        shareURL(thumb, url, title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareURLToWXTimeline(byte[] thumb, String url, String title, String desc) {
        shareURL(thumb, url, title, desc, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareImage(File image, String title, String desc, int scene) {
        WXImageObject imageObject = new WXImageObject();
        // Only the path is passed to WX; a null image throws NullPointerException here.
        imageObject.imagePath = image.getAbsolutePath();
        // Image shares carry no thumbnail, since null is passed for it.
        send(new WXMediaMessage(imageObject), title, desc, null, scene);
    }

    private void shareURL(byte[] thumb, String url, String title, String desc, int scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        send(new WXMediaMessage(webpageObject), title, desc, thumb, scene);
    }

    private void send(WXMediaMessage message, String title, String desc, byte[] thumb, int scene) {
        message.title = title;
        message.description = desc;
        message.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the prefix followed by the millisecond clock value; two sends in the
        // same millisecond get the same transaction.
        req.transaction = ShareModule.WX_SHARE_PREFIX + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // WX answers later through the app's intent; a request WX does not take fails at once.
        if (mWXAPI == null || !mWXAPI.sendReq(req)) {
            Logger.e(LOG_TAG, "WX share request not sent: " + req.transaction);
            // Only this immediate failure is reported from here.
            mShareModule.handleShareResultByErrorCode(BaseResp.ErrCode.ERR_SENT_FAILED);
        }
    }
}
