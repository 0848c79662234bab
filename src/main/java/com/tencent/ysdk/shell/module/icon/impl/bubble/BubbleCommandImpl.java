/*
 * Shows a message-box item as a bubble on the floating icon and reports that it was shown.
 * interceptBubble returns true when the message has no usable action or the last bubble is less
 * than five seconds old. executeInner shows the bubble, stores the current time under the
 * shared-preference key that interceptBubble reads, and then sends the stat event. That stored
 * timestamp is the state shared between instances.
 */
package com.tencent.ysdk.shell.module.icon.impl.bubble;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class BubbleCommandImpl extends AbstractBubbleCommand {
    private MsgItem mMsg;

    // 两次气泡展示之间的最小间隔
    private static final long SHOW_BUBBLE_TIMESTAMP_GAP = 5000l;

    public BubbleCommandImpl(MsgItem entity){
        mMsg = entity;
    }

    /**
     * Sends a YSDK_Bubble_Show event with app name, package, version, channel, log version and the
     * message type, along with the platform and open id from the stored login record. mMsg must be
     * non-null here.
     */
    private void reportBubbleEvent(){
        Map<String, String> params = new HashMap<String, String>();

        params.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        params.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        params.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
        params.put("media_channel", YSDKSystem.getInstance().getChannelId());
        params.put("log_version", YSDKSystem.getInstance().getVersion());
        params.put("bubbleType", Integer.toString(mMsg.getMessageType()));

        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();

        StatHelper.reportApiEventWithDeviceInfo("YSDK_Bubble_Show",
                0,
                "bubble show",
                loginRecord.platform,
                loginRecord.open_id,
                params,
                System.currentTimeMillis(),true);
    }

    @Override
    protected void executeInner() {
        IconManager.getInstance().showIconBubble(mMsg);

        // Stored after the bubble is shown, so the next interceptBubble call measures the gap from
        // this show.
        AppSharePreferenceMgr.put("key_last_show_bubble_timestamp", System.currentTimeMillis());

        reportBubbleEvent();
    }

    @Override
    protected boolean interceptBubble() {
        // A null message, a null action, or action type 0 is intercepted before any time check.
        if(mMsg == null || mMsg.getMsgAction() == null || mMsg.getMsgAction().getActionType() == 0){
            return true;
        }

        // Defaults to 0 when nothing is stored, so the first bubble passes the gap check. A stored
        // value that is not a Long is intercepted.
        Object timeObj = AppSharePreferenceMgr.get("key_last_show_bubble_timestamp", 0l);
        if(!(timeObj instanceof Long)){
            return true;
        }

        long lastShowBubbleTime = (Long)timeObj;
        long now = System.currentTimeMillis();

        return (now - lastShowBubbleTime) < SHOW_BUBBLE_TIMESTAMP_GAP;
    }
}
