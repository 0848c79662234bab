/*
 * Single entry point for ad setup, created lazily with double-checked locking. initAD sends a
 * GetADInfoRequest through YSDKServer. The handler stops on a non-zero ret. Otherwise it posts one
 * Runnable to the UI thread, which hands each picture URL to PicLoadManager.asyncCacheImage. The
 * listeners only log, so a failed picture is not retried and nothing is returned to the caller.
 * Each initAD call sends a fresh request.
 */
package com.tencent.ysdk.shell.module.ad;

import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.ad.request.GetADInfoRequest;
import com.tencent.ysdk.shell.module.ad.request.GetADinfoResponse;

/**
 * Fetches the ad info at SDK init and caches the ads' pictures (PicLoadManager), so that they are
 * at hand when an ad is shown.
 */
public class ADManager {
    private static final String TAG = "YSDK_AD";
    /**
     * volatile so that a thread reading a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile ADManager instance;

    public static ADManager getInstance() {
        // The outer check avoids the lock after creation. The inner check stops two threads that
        // both saw null from creating two managers.
        if (instance == null) {
            synchronized (ADManager.class) {
                if (instance == null) {
                    instance = new ADManager();
                }
            }
        }
        return instance;
    }

    public void initAD() {
        YSDKServer.getInstance().doRequest(new GetADInfoRequest(new HttpResponseHandler<GetADinfoResponse>() {
            @Override
            public void onResponse(final GetADinfoResponse response) {
                if (response.ret != 0) {
                    Logger.w(TAG, "getadinfo fail: " + response);
                    return;
                }
                // PicLoadManager starts its AsyncTasks, which belong on the main thread.
                YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // response is final so the posted Runnable can still read picUrls after
                        // onResponse has returned. An empty list caches nothing.
                        for (final String url : response.picUrls) {
                            PicLoadManager.asyncCacheImage(url, new PicLoadManager.PicLoadListener() {
                                @Override
                                public void onError() {
                                    Logger.w(TAG, "ad picture not cached: " + url);
                                }

                                @Override
                                public void onSuccess() {
                                    Logger.d(TAG, "ad picture cached: " + url);
                                }
                            });
                        }
                    }
                });
            }
        }));
    }
}
