package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * Lists the memory clean never touches.
 */
public class MemConstant {
    /**
     * uids of system processes: root, system, phone, bluetooth, wifi, media, nfc, shell. Integer[]
     * because the caller looks them up in a HashSet with an int uid.
     */
    public static final Integer[] STSTEM_UIDS = {0, 1000, 1001, 1002, 1010, 1013, 1027, 2000};

    /**
     * Packages that are never killed: the QQ, WeChat and app-store clients that login, share and
     * pay hand over to.
     */
    public static final String[] INNER_WHITE_LIST = {"com.tencent.mobileqq", "com.tencent.mm", "com.tencent.android.qqdownloader"};

    private MemConstant() {
    }
}
