/*
 * Builds the parameters of one SDK update config pull from the app context, the current login
 * record, the device and the SDK settings, then sends it through YSDKServer. The handler gets the
 * parsed PullConfigResponse. One shared instance is kept, and a pull holds no state between calls,
 * so each pull sends a fresh request.
 */
package com.tencent.ysdk.shell.module.cloud.impl;

import android.content.Context;
import android.os.Build;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequest;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequestPara;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigResponse;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Pulls the SDK update config (/conf/get_ysdk_update_conf). The lite-dex part of the answer goes
 * to HadesApi while it is parsed (PullConfigResponse); the rest (time, patch info, sdk_conf) has
 * no reader in this SDK and is logged.
 */
public class CloudSettingsManager {
    private static final String TAG = "YSDK_CLOUD";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance; the second null check inside the lock stops two racing callers from each creating
     * one.
     */
    private static volatile CloudSettingsManager instance;

    public static CloudSettingsManager getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsManager.class) {
                if (instance == null) {
                    instance = new CloudSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * MD5 of the SDK's native library. This app carries none, so it is "" and not sent.
     */
    public String getSoMd5() {
        return "";
    }

    public void pullCloudSettings(int scene) {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        // Read when the pull is made, so openid and platform below reflect the login record at
        // that moment, not at a later login.
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        PullConfigRequestPara para = new PullConfigRequestPara();
        para.appid = YSDKSystem.getInstance().getQQAppId();
        para.scene = scene;
        para.soMd5 = getSoMd5();
        para.productModel = DeviceUtils.getModel();
        para.os = "android";
        para.osVersion = Build.VERSION.RELEASE;
        para.sdkVersion = YSDKSystem.getInstance().getVersion();
        para.appVersionName = PackageUtils.getAppVersionName(context);
        para.appVersionCode = PackageUtils.getAppVersionCode(context);
        para.apn = APNUtil.getNetworkType(context);
        para.openid = loginRet.open_id;
        para.platform = loginRet.platform;
        para.channel = YSDKSystem.getInstance().getChannelId();
        para.regChannel = UserApi.getInstance().getRegisterChannelId();
        // The call returns once the request is handed to YSDKServer; onResponse runs later with
        // the parsed answer.
        YSDKServer.getInstance().doRequest(new PullConfigRequest(para, new HttpResponseHandler<PullConfigResponse>() {
            @Override
            public void onResponse(PullConfigResponse response) {
                // A non-zero ret ends handling here with a warning; on 0 the fields below are only
                // written to the debug log.
                if (response.ret != 0) {
                    Logger.w(TAG, "pull config fail: " + response);
                    return;
                }
                Logger.d(TAG, "config time " + response.mLastTime + " sdk_conf " + response.mConfigInfo
                        + " patch " + response.mPatchInfo);
            }
        }));
    }
}
