/*
 * Typed key-value storage in one private SharedPreferences file named by FILE_NAME, opened from
 * YSDKSystem's application context on every call. put chooses the editor setter from the value's
 * runtime type, and get chooses the getter from the default's type, so a key must be read with a
 * default of the type it was written with. Every write ends in SharedPreferencesCompat.apply,
 * which uses Editor.apply when reflection finds it and commit otherwise.
 */
package com.tencent.ysdk.shell.libware.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 用于缓存可读配置<br>
 */
public class AppSharePreferenceMgr
{
    /**
     * name for sp data file save data.
     */
    public static final String FILE_NAME = "sp_data";

    public static void clear()
    {
        SharedPreferences sp = YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean contains(String key)
    {
        SharedPreferences sp = YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Object get(String key, Object defaultObject)
    {
        SharedPreferences sp = YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A default of any other type, or a null default, returns null without reading. Reading a
        // key stored with another type makes SharedPreferences throw ClassCastException, e.g. an
        // Integer default for a key written as a String.
        if (defaultObject instanceof String)
        {
            return sp.getString(key, (String) defaultObject);
        }
        else if (defaultObject instanceof Integer)
        {
            return sp.getInt(key, (Integer) defaultObject);
        }
        else if (defaultObject instanceof Boolean)
        {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        else if (defaultObject instanceof Float)
        {
            return sp.getFloat(key, (Float) defaultObject);
        }
        else if (defaultObject instanceof Long)
        {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static Map<String, ?> getAll()
    {
        SharedPreferences sp = YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    public static void put(String key, Object object)
    {
        SharedPreferences sp = YSDKSystem.getInstance().getApplicationContext().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        if (object instanceof String)
        {
            editor.putString(key, (String) object);
        }
        else if (object instanceof Integer)
        {
            editor.putInt(key, (Integer) object);
        }
        else if (object instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) object);
        }
        else if (object instanceof Float)
        {
            editor.putFloat(key, (Float) object);
        }
        else if (object instanceof Long)
        {
            editor.putLong(key, (Long) object);
        }
        else
        {
            // Any other type is stored as its toString text, e.g. a Double 1.5 becomes the String
            // "1.5" and must be read back with a String default.
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    public static void remove(String key)
    {
        SharedPreferences sp = YSDKSystem.getInstance().getApplicationContext().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    private static class SharedPreferencesCompat
    {
        /**
         * Resolved once when the nested class is initialised; null means Editor has no apply
         * method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod()
        {
            try
            {
                Class<Editor> cls = Editor.class;
                return cls.getMethod("apply", new Class[0]);
            }
            catch (NoSuchMethodException e)
            {
            }
            return null;
        }

        public static void apply(Editor editor)
        {
            try
            {
                if (sApplyMethod != null)
                {
                    // apply updates memory at once and writes to disk asynchronously. The early
                    // return keeps commit from writing a second time.
                    sApplyMethod.invoke(editor, new Object[0]);
                    return;
                }
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
            // Reached when apply is missing or its reflective call threw; commit writes
            // synchronously.
            editor.commit();
        }
    }
}
