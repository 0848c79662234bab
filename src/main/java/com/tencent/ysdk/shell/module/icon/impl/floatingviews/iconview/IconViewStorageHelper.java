/*
 * Stores and reads the floating icon's per-account ints in shared preferences, forming each key
 * from a fixed prefix plus the open_id.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/**
 * 悬浮球按账号（open_id）保存的数据：位置、确认关闭的次数、关闭提示模式（1 为不再提示）。
 */
public class IconViewStorageHelper {
    private static final String KEY_LOCATION_X = "key_icon_location_x_";
    private static final String KEY_LOCATION_Y = "key_icon_location_y_";
    private static final String KEY_CLOSE_COUNT = "key_icon_close_count_";
    private static final String KEY_CLOSE_TIP_MODE = "key_icon_close_tip_mode_";

    private IconViewStorageHelper() {
    }

    private static int getInt(String key, String openId) {
        // A missing key, or a stored value that is not an Integer, reads as 0, so a new account
        // starts at location (0, 0), with close count 0 and tip mode 0.
        Object value = AppSharePreferenceMgr.get(key + openId, 0);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * e.g. open_id A at (120, 300) writes key_icon_location_x_A = 120 and key_icon_location_y_A =
     * 300; these are two separate writes.
     */
    public static void updateIconViewLocation(String openId, int x, int y) {
        AppSharePreferenceMgr.put(KEY_LOCATION_X + openId, x);
        AppSharePreferenceMgr.put(KEY_LOCATION_Y + openId, y);
    }

    public static int getLocationXFromStorage(String openId) {
        return getInt(KEY_LOCATION_X, openId);
    }

    public static int getLocationYFromStorage(String openId) {
        return getInt(KEY_LOCATION_Y, openId);
    }

    public static int getIconCloseCount(String openId) {
        return getInt(KEY_CLOSE_COUNT, openId);
    }

    public static void saveIconCloseCount(String openId, int count) {
        AppSharePreferenceMgr.put(KEY_CLOSE_COUNT + openId, count);
    }

    public static int getIconCloseTipMode(String openId) {
        return getInt(KEY_CLOSE_TIP_MODE, openId);
    }

    public static void saveIconTipsMode(String openId, int mode) {
        AppSharePreferenceMgr.put(KEY_CLOSE_TIP_MODE + openId, mode);
    }
}
