package com.tencent.ysdk.shell.module.icon.impl;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/**
 * Red points of the menu: a red point (id, ts) is due until the user has seen that id at that ts.
 */
public class IconRedPointManager {
    public static final String TAG = "YSDK ICON RedPoint";
    private static final String KEY_SEEN_TS = "key_icon_red_point_seen_";

    private IconRedPointManager() {
    }

    /**
     * False for an item without a red point (empty id); true while the stored ts for the id
     * differs from ts, so a newer ts from the server brings the point back.
     */
    public static boolean needShowRedPoint(String iconID, String ts) {
        if (TextUtils.isEmpty(iconID)) {
            return false;
        }
        return !String.valueOf(ts).equals(AppSharePreferenceMgr.get(KEY_SEEN_TS + iconID, ""));
    }

    public static void stateUpdate(String iconID, String ts) {
        if (!TextUtils.isEmpty(iconID)) {
            AppSharePreferenceMgr.put(KEY_SEEN_TS + iconID, String.valueOf(ts));
        }
    }
}
