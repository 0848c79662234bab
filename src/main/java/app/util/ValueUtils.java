/*
 * Small conversion helpers: string-to-number parsing that falls back to a default, a
 * boolean-to-flag string, flattening a Bundle into KVPair lists, an uninitialized-call message
 * built from a tag, and a same-calendar-day test.
 */
package app.util;

import android.os.Bundle;

import com.tencent.ysdk.framework.common.KVPair;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * 通用的值业务逻辑
 */
public class ValueUtils
{

    /**
     * 安全的将String类型转换成Int，忽略掉可能出现的所有异常
     *
     * @param defValue
     *            转换失败时的默认值
     * @param src
     *            要转换的对象
     * @return 转换后的值
     */
    public static int parseIntOr(final String src, final int defValue)
    {
        int res = defValue;
        try
        {
            // Any parse failure is caught, so "12a", " 5" and the overflowing "3000000000" all
            // return defValue. Null does too, because Integer.parseInt rejects it.
            if (!StringUtils.isEmpty(src))
            {
                res = Integer.parseInt(src);
            }
        }
        catch (final Exception e)
        {
        }
        return res;
    }

    /**
     * 安全的将String类型转换成Long，忽略掉可能出现的所有异常
     *
     * @param defValue
     *            转换失败时的默认值
     * @param src
     *            要转换的对象
     * @return 转换后的值
     */
    public static long parseLongOr(final String src, final long defValue)
    {
        long res = defValue;
        try
        {
            if (!StringUtils.isEmpty(src))
            {
                // The same rule applies over the long range, so "3000000000" parses successfully
                // here.
                res = Long.parseLong(src);
            }
        }
        catch (final Exception e)
        {
        }
        return res;
    }

    /**
     * 生成未初始化的错误信息
     */
    public static String initRequiredMessage(final String tag)
    {
        return String.format("调用%1$s方法之前需要先调用YSDKApi.init方法进行初始化", tag);
    }

    public static String boolToString(final boolean value)
    {
        return value ? "1" : "0";
    }

    public static Vector<KVPair> bundleToPairs(final Bundle bundle)
    {
        final Vector<KVPair> ext_data = new Vector<>();
        if (bundle != null)
        {
            // Keys with a null value are skipped and other values become their toString text. A
            // null bundle, or one holding only null values, therefore gives an empty vector.
            for (final String key : bundle.keySet())
            {
                final KVPair item = new KVPair();
                item.key = key;
                final Object objValue = bundle.get(key);
                if (objValue == null)
                {
                    continue;
                }
                item.value = objValue.toString();
                ext_data.add(item);
            }
        }
        return ext_data;
    }

    public static boolean isSameDay(final long timestamp)
    {
        if (timestamp <= 0)
        {
            return false;
        }
        final Calendar ca = Calendar.getInstance();
        ca.setTime(new Date(timestamp));
        final Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));
        // Compares year and day-of-year in the default time zone, with the timestamp in
        // milliseconds. So 23:59 and 00:01 on consecutive days count as different days even though
        // they are two minutes apart.
        return ca.get(Calendar.YEAR) == current.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR);
    }
}
