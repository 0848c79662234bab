/*
 * Parses the cloud config pull response into public string fields that start empty and stay empty
 * for any part not parsed. parseJson first reads the common fields through parseBaseJson; a
 * non-zero ret stops parsing there. With ret 0 it reads the timestamp, then patch_info and
 * sdk_conf from the data object, then calls HadesApi.checkEnv. If data also holds dex_info, it
 * parses that string as JSON and passes its url, md5 and main to HadesApi only when all three are
 * non-empty.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.hades.HadesApi;

public class PullConfigResponse extends HttpResponse {

    private static final String PARAM_RESULT = "data";
    private static final String PARAM_PATCH_INFO = "patch_info";
    private static final String PARAM_CONFIG_INFO = "sdk_conf";
    private static final String PARAM_TIME_STAMP = "time";
    private static final String PARAM_DEX_INFO = "dex_info";
    private static final String UNION_MONITOR = "union_monitor";


    public String mPatchInfo = "";

    public String mConfigInfo = "";

    public String mLastTime = "";

    // lite dex info
    public String mDexInfo = "";

    public PullConfigResponse() {

    }


    private void parsePullConfigResponseJson(SafeJSONObject safeRsp) {
        try {
            // The timestamp is read before the data check, so mLastTime is set even when data is
            // absent.
            mLastTime = safeRsp.getString(PARAM_TIME_STAMP);

            if (!safeRsp.has(PARAM_RESULT)) {
                Logger.w("AntiAddiction", safeRsp.toString());
                return;
            }
            SafeJSONObject safeDataObject = new SafeJSONObject(safeRsp.getJSONObject(PARAM_RESULT));
            mPatchInfo = safeDataObject.optString(PARAM_PATCH_INFO, "");
            mConfigInfo = safeDataObject.optString(PARAM_CONFIG_INFO, "");

            //拍平&自举拉取更新设置
            HadesApi.checkEnv();
            // checkEnv has already run at this point, so it runs whenever data exists, with or
            // without dex_info.
            if (!safeDataObject.has(PARAM_DEX_INFO)) {
                return;
            }
            mDexInfo = safeDataObject.optString(PARAM_DEX_INFO, "");

            // Lite Dex下载地址
            SafeJSONObject safeJSONObject = new SafeJSONObject(mDexInfo);
            String clazz = safeJSONObject.optString("main", "");
            String md5 = safeJSONObject.optString("md5", "");
            String url = safeJSONObject.optString("url", "");

            // 如果缺少其中任一条件，Hades将不会设置更新Dex相关配置
            if (!TextUtils.isEmpty(clazz) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(url)) {
                // The arguments are passed in url, md5, main order.
                HadesApi.getInstance(url, md5, clazz);
            }

        } catch (Exception e) {
            // Any exception stops parsing; fields set before the failure keep their values and the
            // rest stay empty.
            Logger.e("AntiAddiction", "error=" + e.getMessage());
        }
    }

    @Override
    public void parseJson(SafeJSONObject safeRsp) {
        super.parseBaseJson(safeRsp);
        // A non-zero ret skips body parsing entirely, so every field stays empty.
        if (ret != 0) {
            Logger.w("AntiAddiction", safeRsp.toString());
            return;
        }
        parsePullConfigResponseJson(safeRsp);
    }
}
