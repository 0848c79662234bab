package ysdk.hades.client;

import common.device.DeviceInfo2;
import ysdk.report.ReportUtil;
import ysdk.user.UserManager;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class ReportHelper
{
    public static void reportWithDeviceInfo(final String event, final int ret, final String retDetail, final Map infoMap) {
        final Map<String, String> info = (infoMap != null) ? infoMap : new HashMap<String, String>();
        info.put("pay_os", Build.VERSION.SDK_INT + "");
        info.put("pay_model", DeviceInfo2.getModel());
        info.put("pay_brand", DeviceInfo2.getBrand());
        ReportUtil.report(event, ret, retDetail, UserManager.getInstance().getToken().val(), UserManager.getInstance().getLoginRet().open_id, info, System.currentTimeMillis(), true);
    }
}
