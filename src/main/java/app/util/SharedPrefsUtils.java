/*
 * Null-tolerant String get and put on a SharedPreferences object supplied by the caller. A null
 * preferences object or an empty key makes a read return the default and makes a write do nothing.
 */
package app.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefsUtils
{
    public static String getString(final SharedPreferences sp, final String name, final String defValue)
    {
        if (null == sp)
        {
            return defValue;
        }
        if (TextUtils.isEmpty(name))
        {
            return defValue;
        }
        return sp.getString(name, defValue);
    }

    public static void putString(final SharedPreferences sp, final String name, final String value)
    {
        if (null == sp)
        {
            return;
        }
        if (TextUtils.isEmpty(name))
        {
            return;
        }

        final SharedPreferences.Editor ed = sp.edit();
        if (ed == null)
        {
            return;
        }

        // apply updates the in-memory copy at once and saves to disk in the background.
        ed.putString(name, value).apply();
    }
}
