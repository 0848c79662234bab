package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.module.user.impl.UserDbHelper;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserLoginRet;

/**
 * The last guest login record (table guest_user).
 */
public class GuestUserTableModel {
    private static final String TABLE = "guest_user";

    /**
     * Never null: with no stored record an empty one (no open id) comes back, so the next guest
     * login asks for a new guest account.
     */
    public static GuestUserLoginRet readLastUserLoginRet() {
        GuestUserLoginRet ret = new GuestUserLoginRet();
        Cursor c = UserDbHelper.readLastRecord(TABLE);
        if (c == null) {
            return ret;
        }
        try {
            UserDbHelper.readRecord(c, ret);
            ret.pay_token = UserDbHelper.string(c, "pay_token");
        } finally {
            c.close();
        }
        return ret;
    }

    public static boolean saveUserLoginRet(GuestUserLoginRet ret) {
        ContentValues values = UserDbHelper.recordValues(ret);
        values.put("pay_token", ret.pay_token);
        return UserDbHelper.saveRecord(TABLE, values);
    }

    public static int clearUserLoginRet() {
        return UserDbHelper.clearRecords(TABLE);
    }
}
