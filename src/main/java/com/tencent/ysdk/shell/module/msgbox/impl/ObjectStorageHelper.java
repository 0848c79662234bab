/*
 * Persists serializable objects in a private SharedPreferences file by Java-serializing them and
 * storing the bytes as an uppercase hex string under a key. save encodes with bytesToHexString;
 * read decodes with stringToBytes and deserializes; delete removes the key. Every public method is
 * static synchronized on the class, so calls from different threads in the process run one at a
 * time. Each method gets the preferences through build, which returns null when the context or
 * preferences cannot be reached, turning the call into a no-op or a null result.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorageHelper {
    private static final String TAG = "YSDK.ObjectStorageHelper";

    private static String FILENAME = "OBJECT_STORAGE_SP";

    private ObjectStorageHelper() {
    }

    private static synchronized SharedPreferences build() {
        SharedPreferences sp = null;
        try {
            Context context = YSDKSystem.getInstance().getApplicationContext();
            sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.d(TAG, e.getLocalizedMessage());
        }
        return sp;
    }

    /**
     * Writes two uppercase hex digits per byte, zero-padded. The byte -1 masks to 255 and gives
     * FF; the byte 10 gives a, which is padded to 0A. A null input gives null and an empty array
     * gives an empty string.
     */
    private static String bytesToHexString(byte[] src) {
        if (src == null)
            return null;
        if (src.length == 0)
            return "";
        StringBuffer stringBuffer = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(hv.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * 删除对应 key 的信息
     */
    public static synchronized void delete(String key) {
        SharedPreferences sp = build();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously, so the key is gone from storage when this returns.
        editor.commit();
    }

    /**
     * Maps one uppercase hex digit to its value times 16, for the high half of a byte. Lowercase
     * letters and any other characters give null.
     */
    private static Integer generateHiNum(char hi) {
        Integer hiNum = 0;
        if (hi >= '0' && hi <= '9') {
            hiNum = (int) (hi - '0');
        } else {
            if (hi >= 'A' && hi <= 'F') {
                hiNum = (int) (hi - 'A' + 10);

            } else {
                return null;
            }
        }
        return hiNum * 0x10;
    }

    /**
     * Uses the same digit mapping without the shift, for the low half of a byte.
     */
    private static Integer generateLowNum(char low) {
        Integer lowNum = 0;

        if (low >= '0' && low <= '9') {
            lowNum = (int) (low - '0');

        } else {
            if (low >= 'A' && low <= 'F') {
                lowNum = (int) (low - 'A' + 10);

            } else {
                return null;
            }
        }
        return lowNum;
    }

    /**
     * 获取对应 key 的信息
     */
    public static synchronized Object read(String key) {
        try {
            SharedPreferences sp = build();
            if (sp == null) {
                return null;
            }
            // A missing key, an empty stored string, or any failure while decoding or
            // deserializing, such as a stored class that no longer matches, gives null.
            if (!sp.contains(key)) {
                return null;
            }
            Object obj = null;
            String contentStr = sp.getString(key, "");
            if (!TextUtils.isEmpty(contentStr)) {
                byte[] bContent = stringToBytes(contentStr);
                ByteArrayInputStream bais = new ByteArrayInputStream(bContent);
                ObjectInputStream oin = new ObjectInputStream(bais);
                obj = oin.readObject();
            }
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only IOException is caught and logged. A value that is not Serializable raises
     * NotSerializableException, which is an IOException, so nothing is stored for that key.
     */
    public static synchronized void save(String key, Object value) {
        try {
            SharedPreferences sp = build();

            if (sp == null) {
                return;
            }

            SharedPreferences.Editor editor = sp.edit();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(value);
            editor.putString(key, bytesToHexString(baos.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            Logger.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Decodes pairs of hex digits after upper-casing and trimming; an odd length or a non-hex
     * character gives null. The loop advances i twice per pair, so i is odd when the byte is
     * stored and i / 2 is the pair index. For 0AFF, pair 0 gives 0*16+10=10, and pair 1 gives
     * 240+15=255, stored as byte -1.
     */
    static byte[] stringToBytes(String hexStr) {
        hexStr = hexStr.toUpperCase().trim();
        if (hexStr.length() % 2 != 0) {
            return null;
        }

        byte[] returnBytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length(); i++) {

            Integer hi = generateHiNum(hexStr.charAt(i));
            if (hi == null) {
                return null;
            }

            Integer low = generateLowNum(hexStr.charAt(++i));
            if (low == null) {
                return null;
            }

            returnBytes[i / 2] = (byte) (hi + low);
        }

        return returnBytes;
    }

}
