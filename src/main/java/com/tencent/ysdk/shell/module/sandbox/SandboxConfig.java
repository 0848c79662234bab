package com.tencent.ysdk.shell.module.sandbox;

import android.app.Application;
import android.os.Build;

/**
 * Whether the game runs in the YYB sandbox (its process hosted by YYB,
 * com.tencent.android.qqdownloader, whose pipe service the sandbox pay uses), and the Midas offer
 * id and key that the cloud-game server gives for it.
 */
public class SandboxConfig {
    private static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";
    private static Boolean sIsSandbox;
    private static String sOfferId = "";
    private static String sMidasKey = "";

    public static boolean isSandboxEnv() {
        if (sIsSandbox == null) {
            String process = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
            sIsSandbox = process != null && process.startsWith(YYB_PACKAGE);
        }
        return sIsSandbox;
    }

    public static String getOfferId() {
        return sOfferId;
    }

    public static void setOfferId(String offerId) {
        sOfferId = offerId;
    }

    public static String getMidasKey() {
        return sMidasKey;
    }

    public static void setMidasKey(String midasKey) {
        sMidasKey = midasKey;
    }
}
