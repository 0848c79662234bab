/*
 * Adds device fields to a stat event and reports it through StatHelper with the current login's
 * platform and open id, stamped with the current time.
 */
package com.tencent.ysdk.shell.module.hades.client;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class ReportHelper
{
    public static void reportWithDeviceInfo(final String event, final int ret, final String retDetail, final Map infoMap) {
        // A caller's map is filled in place, so pay_os, pay_model and pay_brand overwrite any
        // entries with those keys; a null map gets a fresh HashMap. SDK_INT 29, for example, is
        // stored as the string "29".
        final Map<String, String> info = (infoMap != null) ? infoMap : new HashMap<String, String>();
        info.put("pay_os", Build.VERSION.SDK_INT + "");
        info.put("pay_model", DeviceUtils.getModel());
        info.put("pay_brand", DeviceUtils.getBrand());
        final UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo(event, ret, retDetail, loginRet.platform, loginRet.open_id, info, System.currentTimeMillis(), true);
    }
}
