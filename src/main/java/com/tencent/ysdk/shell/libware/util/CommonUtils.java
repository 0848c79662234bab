/*
 * Small stateless helpers: bitmap to PNG bytes, Bundle to a Vector of KVPair string pairs, dotted
 * version comparison, a message for calls made before YSDKApi.init, a same-day check, and number
 * parsing with defaults.
 */
package com.tencent.ysdk.shell.libware.util;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.ysdk.framework.common.KVPair;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CommonUtils {

    public static byte[] bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Vector bundleToVector(Bundle bundle) {
        Vector vector = new Vector();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                KVPair pair = new KVPair();
                pair.key = key;

                Object value = bundle.get(key);
                // Keys whose value is null are skipped, so the vector can be shorter than the
                // bundle. Every other value becomes its toString text.
                if (value == null) {
                    continue;
                }

                pair.value = value.toString();
                vector.add(pair);
            }
        }

        return vector;
    }

    /**
     * 0 版本一致 1 left大 -1 right大
     */
    public static int compareVersion(final String left, final String right) {
        // 完全比较
        int leftLen = left.length();
        int rightLen = right.length();
        int lIndex = 0;
        int rIndex = 0;

        // Runs until both strings are used up, and a side with no segments left counts as 0. So
        // "1.2" and "1.2.0" compare equal, while "1.10" beats "1.9" because 10 > 9.
        while (lIndex < leftLen || rIndex < rightLen) {
            int lNumber = 0;
            while (lIndex < leftLen && left.charAt(lIndex) != '.') {
                lNumber = lNumber * 10 + left.charAt(lIndex) - '0';
                lIndex++;
            }
            // Steps past the dot, or past the end once the string is exhausted.
            lIndex++;

            int rNumber = 0;
            while (rIndex < rightLen && right.charAt(rIndex) != '.') {
                rNumber = rNumber * 10 + right.charAt(rIndex) - '0';
                rIndex++;
            }
            rIndex++;

            if (lNumber != rNumber) {
                return lNumber > rNumber ? 1 : -1;
            }
        }

        return 0;
    }

    public static String getCommonNotifyMsg(String strMethod) {
        return String.format("调用%1$s方法之前需要先调用YSDKApi.init方法进行初始化", strMethod);
    }

    public static boolean isToday(long timestamp) {
        // Zero or negative timestamps are never treated as today.
        if (timestamp <= 0) {
            return false;
        }
        Calendar other = Calendar.getInstance();
        other.setTime(new Date(timestamp));

        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        // Same calendar day in the default time zone, compared by year and day of year.
        return other.get(Calendar.YEAR) == today.get(Calendar.YEAR) && other
                .get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public static int parseInt(String text, int defaultValue) {
        int value = defaultValue;

        if (!YSDKTextUtils.ckIsEmpty(text)) {
            try {
                // Unparsable or out-of-range text, e.g. "12a" or "3000000000", keeps the default.
                value = Integer.parseInt(text);

            } catch (Exception e) {

            }
        }

        return value;
    }

    public static long parseLong(String text, long defaultValue) {
        long value = defaultValue;
        if (!YSDKTextUtils.ckIsEmpty(text)) {
            try {
                value = Long.parseLong(text);
            } catch (Exception e) {

            }
        }
        return value;
    }

}
