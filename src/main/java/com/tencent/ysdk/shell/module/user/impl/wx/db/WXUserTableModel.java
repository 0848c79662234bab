/*
 * Persists the last WX login record and caches WX profiles in the shared user database through
 * UserDbHelper. Beyond the common record columns, only the access and refresh tokens and their
 * expiries are stored. wx_code is neither saved nor read, so a reloaded record always has it
 * empty.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.module.user.impl.UserDbHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;

/**
 * The last WX login record (table wx_user) and the WX profile cache.
 */
public class WXUserTableModel {
    private static final String TABLE = "wx_user";

    /**
     * Never null: with no stored record an empty one comes back, whose zero expiries read as
     * expired.
     */
    public static WXUserLoginRet readLastUserLoginRet() {
        WXUserLoginRet ret = new WXUserLoginRet();
        Cursor c = UserDbHelper.readLastRecord(TABLE);
        // A null cursor from readLastRecord returns the fresh record, with platform 2 and empty
        // tokens.
        if (c == null) {
            return ret;
        }
        // finally closes the cursor even when reading a column throws. The exception still reaches
        // the caller.
        try {
            UserDbHelper.readRecord(c, ret);
            ret.access_token = UserDbHelper.string(c, "access_token");
            ret.refresh_token = UserDbHelper.string(c, "refresh_token");
            ret.access_token_expire = UserDbHelper.number(c, "access_token_expire");
            ret.refresh_token_expire = UserDbHelper.number(c, "refresh_token_expire");
        } finally {
            c.close();
        }
        return ret;
    }

    public static boolean saveUserLoginRet(WXUserLoginRet ret) {
        // These column names must match the ones read in readLastUserLoginRet, or a saved value
        // does not come back.
        ContentValues values = UserDbHelper.recordValues(ret);
        values.put("access_token", ret.access_token);
        values.put("refresh_token", ret.refresh_token);
        values.put("access_token_expire", ret.access_token_expire);
        values.put("refresh_token_expire", ret.refresh_token_expire);
        // Returns saveRecord's result unchanged.
        return UserDbHelper.saveRecord(TABLE, values);
    }

    public static int clearUserLoginRet() {
        // Clears only the login table. Profiles saved through savePersonInfo are not touched here.
        return UserDbHelper.clearRecords(TABLE);
    }

    public static UserInnerPersonInfo readPersonInfoByOpenId(String openId) {
        // Uses the same ePlatform.WX value as savePersonInfo. Both must agree for a saved profile
        // to be found.
        return UserDbHelper.readPersonInfo(ePlatform.WX.val(), openId);
    }

    public static void savePersonInfo(UserInnerPersonInfo info) {
        UserDbHelper.savePersonInfo(ePlatform.WX.val(), info);
    }
}
