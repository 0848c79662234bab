/*
 * Maps QQ login records and QQ profiles to the shared user database through UserDbHelper. Reads
 * and writes pair up column by column: the common record columns go through readRecord and
 * recordValues, plus the access and pay tokens and their expiries. Profiles are written and looked
 * up under the QQ platform value.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.module.user.impl.UserDbHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

/**
 * The last QQ login record (table qq_user) and the QQ profile cache.
 */
public class QQUserTableModel {
    private static final String TABLE = "qq_user";

    /**
     * Never null: with no stored record an empty one comes back, whose zero expiries read as
     * expired.
     */
    public static QQUserLoginRet readLastUserLoginRet() {
        QQUserLoginRet ret = new QQUserLoginRet();
        Cursor c = UserDbHelper.readLastRecord(TABLE);
        // A null cursor from readLastRecord returns the fresh record, with platform 1 and empty
        // tokens.
        if (c == null) {
            return ret;
        }
        // finally closes the cursor even when reading a column throws. The exception still reaches
        // the caller.
        try {
            UserDbHelper.readRecord(c, ret);
            ret.access_token = UserDbHelper.string(c, "access_token");
            ret.pay_token = UserDbHelper.string(c, "pay_token");
            ret.access_token_expire = UserDbHelper.number(c, "access_token_expire");
            ret.pay_token_expire = UserDbHelper.number(c, "pay_token_expire");
        } finally {
            c.close();
        }
        return ret;
    }

    public static boolean saveUserLoginRet(QQUserLoginRet ret) {
        // These column names must match the ones read in readLastUserLoginRet, or a saved value
        // does not come back.
        ContentValues values = UserDbHelper.recordValues(ret);
        values.put("access_token", ret.access_token);
        values.put("pay_token", ret.pay_token);
        values.put("access_token_expire", ret.access_token_expire);
        values.put("pay_token_expire", ret.pay_token_expire);
        // Returns saveRecord's result unchanged.
        return UserDbHelper.saveRecord(TABLE, values);
    }

    public static int clearUserLoginRet() {
        // Clears only the login table. Profiles saved through savePersonInfo are not touched here.
        return UserDbHelper.clearRecords(TABLE);
    }

    public static UserInnerPersonInfo readPersonInfoByOpenId(String openId) {
        // Uses the same ePlatform.QQ value as savePersonInfo. Both must agree for a saved profile
        // to be found.
        return UserDbHelper.readPersonInfo(ePlatform.QQ.val(), openId);
    }

    public static void savePersonInfo(UserInnerPersonInfo info) {
        UserDbHelper.savePersonInfo(ePlatform.QQ.val(), info);
    }
}
