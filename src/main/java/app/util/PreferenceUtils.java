/*
 * Stores, reads and removes single entries in the app-wide private preferences file "sp_data",
 * which every call opens from the framework singleton's application context. putValue and getValue
 * choose the typed SharedPreferences call from the runtime type of the value or the default. Both
 * write paths end in EditorCommitter, which prefers the asynchronous apply and falls back to the
 * synchronous commit.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils
{

    /**
     * @Description 保存单条数据
     */
    public static void putValue(final String key, final Object value)
    {
        final SharedPreferences sharedPreferences = YSDKSystem.getInstance().getApplicationContext().getSharedPreferences("sp_data", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The value must not be null, since the last branch calls toString on it. Types outside
        // the five listed, such as Double, are stored as their string text.
        if (value instanceof String)
        {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Float)
        {
            editor.putFloat(key, (Float) value);
        }
        else if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        }
        else
        {
            editor.putString(key, value.toString());
        }

        EditorCommitter.commitEditor(editor);
    }

    /**
     * @Description 获取单条数据
     */
    public static Object getValue(final String key, final Object strDefault)
    {
        final SharedPreferences sharedPreferences = YSDKSystem.getInstance().getApplicationContext().getSharedPreferences("sp_data", Activity.MODE_PRIVATE);
        // The default's type decides which getter runs, so a key saved with putValue(key, 5L) must
        // be read with a Long default such as 0L. An Integer default calls getInt, which throws
        // ClassCastException on a stored long. A null default, or one of another type, returns
        // null.
        if (strDefault instanceof String)
        {
            return sharedPreferences.getString(key, (String)strDefault);
        }
        else if (strDefault instanceof Integer)
        {
            return sharedPreferences.getInt(key, (Integer)strDefault);
        }
        else if (strDefault instanceof Boolean)
        {
            return sharedPreferences.getBoolean(key, (Boolean)strDefault);
        }
        else if (strDefault instanceof Float)
        {
            return sharedPreferences.getFloat(key, (Float)strDefault);
        }
        else if (strDefault instanceof Long)
        {
            return sharedPreferences.getLong(key, (Long)strDefault);
        }
        return null;
    }

    /**
     * @Description 删除保存的SharedPreferences中的单条数据
     */
    public static void clearPref(final String key)
    {
        final SharedPreferences sharedPreferences = YSDKSystem.getInstance().getApplicationContext().getSharedPreferences("sp_data", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        EditorCommitter.commitEditor(editor);
    }

    private static class EditorCommitter {
        /**
         * Looked up once, when the nested class is first loaded; null means the Editor type has no
         * public apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * Return the apply method if editor object includes apply method.
         */
        private static Method findApplyMethod() {
            try {
                final Class<SharedPreferences.Editor> clazz = SharedPreferences.Editor.class;
                return clazz.getMethod("apply");
            } catch (final NoSuchMethodException unused) {
            }
            return null;
        }

        public static void commitEditor(final SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (final IllegalArgumentException ignored) {
                } catch (final IllegalAccessException ignored) {
                } catch (final InvocationTargetException ignored) {
                }
            }
            // Reached when apply is absent or its reflective call throws, so the edit is still
            // written, though synchronously.
            editor.commit();
        }
    }
}
