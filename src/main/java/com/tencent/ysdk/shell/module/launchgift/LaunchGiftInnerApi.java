package com.tencent.ysdk.shell.module.launchgift;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Launch gift ("torvaTec"): remembers whether the game was launched from YYB, and the ids that
 * the SDK's web pages receive as cookies.
 */
public class LaunchGiftInnerApi {
    /** The game's user id; this SDK's API has no setter for it, so it stays "". */
    private static String uid = "";

    private static String extraData = "";

    private static boolean launchFromYYB = false;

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

    public static String getGameUID() {
        return uid;
    }

    /**
     * The YYB device guid the cloud environment handed over (free login), or null.
     */
    public static String getYYB_GUID() {
        return FreeLoginUserApiImpl.getInstance().getGuid();
    }
}
