/*
 * Keeps the launch-gift state in static fields shared across the process. handleIntent records
 * from each activity intent whether the launch came from YYB and the extra parameter string.
 * checkTorvaTec reports that flag, and showTorvaTecView asks the immersive icon to perform the
 * "torvaTec" feature and then clears it. sendTorvaTec hands gift data to the listener set by
 * setTorvaTecListener, so that listener has to be registered before data arrives. The uid and
 * extra data are plain getters, and the YYB guid is read from the free-login user implementation.
 */
package com.tencent.ysdk.shell.module.launchgift;

import app.torvatec.TorvaTecData;

import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Launch gift ("torvaTec"): remembers whether the game was launched from YYB, and the ids that
 * the SDK's web pages receive as cookies.
 */
public class LaunchGiftInnerApi {
    /** The game's user id: "" until setUid. */
    private static String uid = "";

    /**
     * Last non-empty INTENT_LAUNCH_FROM_YYB_PARAM string that handleIntent saw; an empty or absent
     * extra never overwrites it.
     */
    private static String extraData = "";

    private static OnLaunchGiftListener torvaTecListener;

    /**
     * Set only by handleIntent and cleared only by showTorvaTecView, so a YYB launch is reported
     * until the gift view has been shown once.
     */
    private static boolean launchFromYYB = false;

    /**
     * 开宝箱发送数据给游戏，未设置回调或数据为空时只记录错误
     *
     * @param torvaTecData 大礼包数据
     */
    public static void sendTorvaTec(TorvaTecData torvaTecData) {
        try {
            // Data that arrives before a listener is registered is not queued; it is logged and
            // dropped.
            if (torvaTecListener == null || torvaTecData == null) {
                Logger.e("YSDK_LAUNCH_GIFT", "TorvaTec send to game has Exception: onTorvaTecListener is Null or torvaTecData is Null");
                return;
            }
            Logger.d("YSDK_LAUNCH_GIFT", "TorvaTec send to game success: onTorvaTecListener is calling ");
            torvaTecListener.notifyTorvaTec(torvaTecData.giftTitle, torvaTecData.giftTime, torvaTecData.giftUrl);
            Logger.d("YSDK_LAUNCH_GIFT", "TorvaTec send to game success: onTorvaTecListener is called ");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_LAUNCH_GIFT", "TorvaTec send to game has Exception:" + e.getMessage());
        }
    }

    /**
     * Reads the YYB launch extras of every activity start; an intent without them keeps the
     * values already read.
     */
    public static void handleIntent(Intent intent) {
        try {
            launchFromYYB = intent.getBooleanExtra("INTENT_LAUNCH_FROM_YYB", launchFromYYB);
            String launchFromYybParam = intent.getStringExtra("INTENT_LAUNCH_FROM_YYB_PARAM");
            if (!TextUtils.isEmpty(launchFromYybParam)) {
                extraData = launchFromYybParam;
            }

            Logger.d("YSDK_LAUNCH_GIFT", "handleIntent isLaunchFromYYB:" + launchFromYYB);
        } catch (Exception e) {
            Logger.e("YSDK_LAUNCH_GIFT", "handleIntent isLaunchFromYYB fail");
        }
    }

    /**
     * 设置开宝箱的回调
     * @param listener 开宝箱回调
     */
    public static void setTorvaTecListener(OnLaunchGiftListener listener) {
        torvaTecListener = listener;
        Logger.d("YSDK_LAUNCH_GIFT", "regOnTorvaTecListener success :" + listener);
    }

    public static void setUid(String gameUid) {
        uid = gameUid;
    }

    public static String getGameUID() {
        return uid;
    }

    public static String getExtraData() {
        return extraData;
    }

    public static void showTorvaTecView() {
        // An empty uid is only logged; the feature is still performed.
        if (TextUtils.isEmpty(getGameUID())) {
            Logger.e("YSDK_DOCTOR", "showTorvaTecView send to sdk with extraData uid is null");
        } else {
            Logger.d("YSDK_LAUNCH_GIFT", "showTorvaTecView send to sdk with extraData uid:" + getGameUID());
        }

        ImmersiveIconApi.getInstance().performFeature("torvaTec");
        // Cleared after the feature runs, so checkTorvaTec returns false until a new intent sets
        // the extra to true again.
        launchFromYYB = false;
    }

    public static boolean checkTorvaTec() {
        Logger.d("YSDK_LAUNCH_GIFT", "checkTorvaTec isLaunchFromYYB:" + launchFromYYB);
        return launchFromYYB;
    }

    /**
     * The YYB device guid the cloud environment handed over (free login), or null.
     */
    public static String getYYB_GUID() {
        return FreeLoginUserApiImpl.getInstance().getGuid();
    }
}
