/*
 * Keeps each platform's last login record and cached profiles in one SQLite database, opened
 * lazily through db(). The three record tables share one column set keyed by open_id, so saving a
 * login replaces that account's row and stamps update_timestamp, and readLastRecord then returns
 * the row with the newest stamp. recordValues and readRecord convert between UserLoginRet and the
 * shared columns, none of them token columns. string and number read columns by name.
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * The user database: the last login record of each platform (qq_user, wx_user, guest_user) and
 * the profile cache (person_info), kept across starts.
 */
public class UserDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ysdk_user.db";
    /**
     * open_id as primary key allows one row per account in each table; the CONFLICT_REPLACE writes
     * in saveRecord depend on it.
     */
    private static final String RECORD_COLUMNS = "open_id TEXT PRIMARY KEY, access_token TEXT,"
            + " pay_token TEXT, refresh_token TEXT, access_token_expire INTEGER,"
            + " pay_token_expire INTEGER, refresh_token_expire INTEGER, pf TEXT, pf_key TEXT,"
            + " nick_name TEXT, reg_channel TEXT, user_type INTEGER, create_timestamp INTEGER,"
            + " update_timestamp INTEGER";
    private static UserDbHelper sInstance;

    private UserDbHelper(Context context) {
        // Schema version 1: onCreate builds the tables only when the database file does not exist
        // yet.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized, so concurrent first calls build a single helper; the application context must
     * already be set in YSDKSystem.
     */
    public static synchronized SQLiteDatabase db() {
        if (sInstance == null) {
            sInstance = new UserDbHelper(YSDKSystem.getInstance().getApplicationContext());
        }
        // SQLiteOpenHelper hands back its already open database on later calls instead of
        // reopening it.
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"qq_user", "wx_user", "guest_user"}) {
            db.execSQL("CREATE TABLE " + table + " (" + RECORD_COLUMNS + ")");
        }
        db.execSQL("CREATE TABLE person_info (platform INTEGER, open_id TEXT, nick_name TEXT,"
                + " gender TEXT, user_id TEXT, country TEXT, province TEXT, city TEXT,"
                + " picture_small TEXT, picture_middle TEXT, picture_large TEXT,"
                + " PRIMARY KEY (platform, open_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the record of that open id; the newest update_timestamp is the last login. */
    public static boolean saveRecord(String table, ContentValues values) {
        // The stamp is written into the caller's values on every save, so a re-login of an older
        // account also becomes the newest row.
        values.put("update_timestamp", System.currentTimeMillis());
        // A replace deletes the row with the same open_id and inserts the new one; -1 means the
        // insert failed. Example: A saved at 5 and B at 9 makes B last; saving A again at 12 makes
        // A last.
        return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** The last saved record, or null; the caller closes the cursor. */
    public static Cursor readLastRecord(String table) {
        // Ordering by update_timestamp descending with limit "1" yields at most the newest row.
        Cursor cursor = db().query(table, null, null, null, null, null, "update_timestamp DESC", "1");
        if (cursor.moveToFirst()) {
            return cursor;
        }
        // An empty table closes its cursor here, so callers only close cursors they receive.
        cursor.close();
        return null;
    }

    public static int clearRecords(String table) {
        // Returns how many rows were removed, 0 for an empty table.
        return db().delete(table, null, null);
    }

    public static void savePersonInfo(int platform, UserInnerPersonInfo info) {
        ContentValues values = new ContentValues();
        values.put("platform", platform);
        values.put("open_id", info.openId);
        values.put("nick_name", info.nickName);
        values.put("gender", info.gender);
        values.put("user_id", info.userId);
        values.put("country", info.country);
        values.put("province", info.province);
        values.put("city", info.city);
        values.put("picture_small", info.pictureSmall);
        values.put("picture_middle", info.pictureMiddle);
        values.put("picture_large", info.pictureLarge);
        // The key (platform, open_id) keeps one profile per account and platform; a newer profile
        // overwrites the older one.
        db().insertWithOnConflict("person_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The cached profile, or null. */
    public static UserInnerPersonInfo readPersonInfo(int platform, String openId) {
        Cursor c = db().query("person_info", null, "platform = ? AND open_id = ?",
                new String[]{String.valueOf(platform), openId == null ? "" : openId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInnerPersonInfo info = new UserInnerPersonInfo();
            info.openId = string(c, "open_id");
            info.nickName = string(c, "nick_name");
            info.gender = string(c, "gender");
            info.userId = string(c, "user_id");
            info.country = string(c, "country");
            info.province = string(c, "province");
            info.city = string(c, "city");
            info.pictureSmall = string(c, "picture_small");
            info.pictureMiddle = string(c, "picture_middle");
            info.pictureLarge = string(c, "picture_large");
            return info;
        } finally {
            // Runs on both paths, the null return included, so the cursor never outlives the call.
            c.close();
        }
    }

    /** The columns every platform's record has. */
    public static ContentValues recordValues(UserLoginRet ret) {
        ContentValues values = new ContentValues();
        values.put("open_id", ret.open_id);
        values.put("pf", ret.pf);
        values.put("pf_key", ret.pf_key);
        values.put("nick_name", ret.nick_name);
        values.put("reg_channel", ret.getRegChannel());
        values.put("user_type", ret.getUserType());
        values.put("create_timestamp", ret.create_timestamp);
        return values;
    }

    /** Fills the common fields of ret from the record; ret and flag 0, since it was saved valid. */
    public static void readRecord(Cursor c, UserLoginRet ret) {
        ret.ret = 0;
        ret.flag = 0;
        ret.open_id = string(c, "open_id");
        ret.pf = string(c, "pf");
        ret.pf_key = string(c, "pf_key");
        ret.nick_name = string(c, "nick_name");
        ret.setRegChannel(string(c, "reg_channel"));
        // user_type is an INTEGER column read as long, then narrowed back to int.
        ret.setUserType((int) number(c, "user_type"));
        ret.create_timestamp = number(c, "create_timestamp");
        ret.update_timestamp = number(c, "update_timestamp");
    }

    public static String string(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // cursor.
        String value = c.getString(c.getColumnIndexOrThrow(column));
        // A NULL column comes back as an empty string, so readers never get null text.
        return value == null ? "" : value;
    }

    public static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }
}
