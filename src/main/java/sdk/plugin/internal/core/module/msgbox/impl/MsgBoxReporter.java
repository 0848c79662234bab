/*
 * Static helpers that send message-box statistics through ReportUtil. Each public method builds a
 * value map and passes it to reportWithUser, which adds the current login's platform and open id.
 * reportEvent then adds the message-box version under msg_version and reports with the current
 * time.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import sdk.plugin.internal.core.module.msgbox.MsgBoxManager;
import sdk.plugin.internal.core.module.report.ReportUtil;
import sdk.plugin.internal.core.module.user.UserManager;

public class MsgBoxReporter {

    /**
     * A null map is replaced with an empty one so msg_version can always be added; a map passed in
     * by the caller is modified in place.
     */
    private static void reportEvent(String event, int ret, String msg, int platform, String openId, Map values) {
        if (values == null) {
            values = new HashMap();
        }
        MsgBoxManager manager = MsgBoxManager.getInstance();
        values.put("msg_version", manager.getMsgBoxVersion());
        ReportUtil.report(event, ret, msg, platform, openId, values, System.currentTimeMillis(), true);
    }

    /**
     * Sends the same id under both pushId and msg_id, and the same URL under both loadH5 and
     * msg_url.
     */
    public static void reportMsgPush(String event, int ret, String msg, String pushId, String h5Url) {
        Map values = new HashMap();
        values.put("pushId", pushId);
        values.put("loadH5", h5Url);
        values.put("msg_id", pushId);
        values.put("msg_url", h5Url);
        reportWithUser(event, ret, msg, values);
    }

    public static void reportWithUser(String event, int ret, String msg, Map values) {
        UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
        reportEvent(event, ret, msg, loginRet.platform, loginRet.open_id, values);
    }

    /**
     * The page-in, page-out, jump and exit reports all send msg_id and business_id. The page
     * events set report_element to page and the click events set it to msg.
     */
    public static void reportPageIn(String msg_id, String bussiness_id) {
        Map values = new HashMap();
        values.put("msg_id", msg_id);
        values.put("business_id", bussiness_id);
        values.put("report_element", "page");
        reportWithUser("YSDK_MsgBar_PageIn", 0, "MsgBarPageIn", values);
    }

    /**
     * stay_duration here, and click_type in reportClickExit, are sent as decimal strings.
     */
    public static void reportPageOut(String msg_id, String bussiness_id, int stay_duration) {
        Map values = new HashMap();
        values.put("msg_id", msg_id);
        values.put("business_id", bussiness_id);
        values.put("stay_duration", String.valueOf(stay_duration));
        values.put("report_element", "page");
        reportWithUser("YSDK_MsgBar_PageOut", 0, "MsgBarPageOut", values);
    }

    public static void reportClickJump(String msg_id, String bussiness_id) {
        Map values = new HashMap();
        values.put("msg_id", msg_id);
        values.put("business_id", bussiness_id);
        values.put("report_element", "msg");
        reportWithUser("YSDK_MsgBar_ClickToJump", 0, "MsgBarClickToJump", values);
    }

    public static void reportClickExit(String msg_id, String bussiness_id, int click_type) {
        Map values = new HashMap();
        values.put("msg_id", msg_id);
        values.put("business_id", bussiness_id);
        values.put("click_type", String.valueOf(click_type));
        values.put("report_element", "msg");
        reportWithUser("YSDK_MsgBar_ClickToExit", 0, "MsgBarClickToExit", values);
    }
}
