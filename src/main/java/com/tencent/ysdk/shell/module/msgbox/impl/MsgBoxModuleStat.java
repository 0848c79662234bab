/*
 * Static helpers for reporting message box events. The show helper builds a map of pushId and
 * loadH5. The basic helper takes the platform and open id from the current login record. The event
 * helper adds msg_version and sends the report through StatHelper with the current time.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxApiImpl;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class MsgBoxModuleStat {

    public static final String EVENT_POP_SHOW = "YSDK_MsgBox_POP";
    public static final String PARA_POP_BUSINESS_ID = "businessId";
    public static final String PARA_POP_PUSH_ID = "pushId";

    public static final String EVENT_POP_CLICK = "YSDK_MsgBox_POP_CLICK";

    public static final String EVENT_TIPS_SHOW = "YSDK_MsgBox_SHOW_TIPS";
    public static final String EVENT_TIPS_CLICK = "YSDK_MsgBox_TIP_CLICK";

    public static final String EVENT_TOAST_SHOW = "YSDK_MsgBox_SHOW_TOAST";

    public static final String EVENT_H5_SHOW = "YSDK_MsgBox_SHOW_H5";
    public static final String PARA_FLOAT_ITEM_NAME = "iconName";
    public static final String PARA_FLOAT_ITEM_URL = "loadH5";

    public static void reportMsgBoxBasicEvent(String event, int code, String msg, Map customMap) {
        UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        reportMsgBoxEvent(event, code, msg, userRet.platform, userRet.open_id, customMap);
    }

    public static void reportMsgBoxEvent(String event, int code, String msg, int platform, String openID, Map customMap) {
        // When a map is given it is used directly, so msg_version is written into the caller's own
        // map. The raw Map is used as Map<String, String> without any check.
        Map<String, String> customWrapMap = customMap != null ? customMap : new HashMap<String, String>();
        customWrapMap.put("msg_version", MsgBoxApiImpl.getInstance().getMsgBoxVersion());
        StatHelper.reportApiEventWithDeviceInfo(event, code, msg, platform, openID, customWrapMap, System.currentTimeMillis(), true);
    }

    public static void reportMsgBoxShowEvent(String event, int code, String msg, String PushId, String loadH5) {
        Map<String, String> customMap = new HashMap<>();
        // These literal keys match PARA_POP_PUSH_ID and PARA_FLOAT_ITEM_URL.
        customMap.put("pushId", PushId);
        customMap.put("loadH5", loadH5);
        reportMsgBoxBasicEvent(event, code, msg, customMap);
    }
}
