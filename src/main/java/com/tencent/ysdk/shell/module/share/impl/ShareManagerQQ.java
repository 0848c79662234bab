/*
 * Builds the parameter Bundle for four kinds of share to QQ friends or QZone and hands it to the
 * Tencent SDK object on the UI thread; results go to the callback given at construction. Friend
 * shares call shareToQQ with a single imageUrl string and the app's name. QZone shares call
 * shareToQzone with imageUrl as a one-element list and no app name. All four set the same req_type
 * value.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.util.ArrayList;

/**
 *分享到QQ好友，或者空间
 */
public class ShareManagerQQ {
    /**
     * Each share puts a new Bundle in the params field. The UI-thread runnable captures that
     * Bundle when it is posted, so it sends the Bundle of its own call.
     */
    private static final String LOG_TAG = "YSDK_SHARE_QQ";
    ShareModule.QQShareCallBack mQQShareCallBack;
    Tencent mTencent;
    Bundle params;

    public ShareManagerQQ(Tencent tencent, ShareModule.QQShareCallBack qqShareCallBack) {
        mTencent = tencent;
        mQQShareCallBack = qqShareCallBack;
    }

    /**
     * The image URL also serves as the target link here, unlike shareURLToFriend, which takes a
     * separate page URL.
     */
    public void shareToFriend(String imageUrl, String title, String summary) {
        // 分享QQ好友
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", imageUrl);
        // The app name is read when the Bundle is built, not when the runnable runs.
        params.putString("appName", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));

        final Bundle shareParams = params;
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The Activity is looked up when the runnable runs on the UI thread, so it is
                // whichever one YSDKSystem holds at that moment.
                mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), shareParams, mQQShareCallBack);
            }
        });
    }

    /**
     * As in shareToFriend, the image URL is also the target link, but here the image goes in as a
     * list and no app name is set.
     */
    public void shareToQZone(String imageUrl, String title, String summary) {
        // 发qq空间
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", imageUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        // A null URL still yields a one-entry list that holds null.
        params.putStringArrayList("imageUrl", imageUrls);
        final Bundle shareParams = params;
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), shareParams, mQQShareCallBack);
            }
        });
    }

    /**
     *有链接的图文分享到QQ
     */
    public void shareURLToFriend(String thumbURL, String pageURL, String title, String description) {
        // 分享QQ好友
        params = new Bundle();
        // The thumbnail and the page link go under separate keys here, imageUrl and targetUrl.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("imageUrl", thumbURL);
        params.putString("targetUrl", pageURL);
        params.putString("appName", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));

        final Bundle shareParams = params;
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), shareParams, mQQShareCallBack);
            }
        });
    }

    /**
     *有链接的图文分享到QZone
     */
    public void shareURLToQZone(String thumbURL, String pageURL, String title, String description) {
        // 发qq空间
        params = new Bundle();
        // Same key layout as shareToQZone, with the thumbnail as the single list entry and pageURL
        // as the link.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", pageURL);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(thumbURL);
        params.putStringArrayList("imageUrl", imageUrls);
        final Bundle shareParams = params;
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), shareParams, mQQShareCallBack);
            }
        });
    }

}
