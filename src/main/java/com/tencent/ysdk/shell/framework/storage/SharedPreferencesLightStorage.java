/*
 * Stores values in an Android SharedPreferences instance given at construction; if it is null,
 * every public method does nothing, returns false, an empty map or the caller's default. Single
 * writes pass through write(key, value, commit), which picks the put call from the value's boxed
 * type and then commits synchronously or applies asynchronously. writeMap stages all entries on
 * one editor and commits once.
 */
package com.tencent.ysdk.shell.framework.storage;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesLightStorage implements ILightStorage {
    private SharedPreferences mSharedPreferences = null;

    public SharedPreferencesLightStorage(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * A missing store or a null value is rejected before any editor is opened, so callers get
     * false rather than an exception.
     */
    private boolean write(String key, Object value, boolean commit) {
        if (mSharedPreferences == null || value == null) {
            return false;
        }
        return writeInner(key, value, commit);
    }

    private boolean writeInner(String key, Object value, boolean commit) {
        boolean success = true;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only Integer, Boolean, Float, String and Long are stored; anything else, such as a
        // Double or a Set, returns false without applying or committing the editor.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            success = false;
        }

        if (!success) {
            return false;
        }

        // commit blocks and returns whether the write was saved; apply returns at once, so this
        // path reports true as soon as the value is staged.
        if (commit) {
            success = editor.commit();
        } else {
            editor.apply();
        }
        return success;
    }

    /**
     * Uses the same type dispatch as writeInner but only stages the value on the caller's editor,
     * leaving the single commit to writeMap.
     */
    private boolean writeMapWithType(SharedPreferences.Editor editor, String key, Object value) {
        boolean success = true;
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            success = false;
        }

        return success;
    }

    public void clear() {
        if (mSharedPreferences == null) {
            return;
        }
        // Clears synchronously; the commit result is ignored.
        mSharedPreferences.edit().clear().commit();
    }

    public boolean contains(String key) {
        if (mSharedPreferences == null) {
            return false;
        }
        return mSharedPreferences.contains(key);
    }

    public Map readAll() {
        if (mSharedPreferences == null) {
            return new HashMap();
        }
        // Returns the live map from getAll, which callers should not modify; without a store, a
        // fresh empty map is returned instead.
        return mSharedPreferences.getAll();
    }

    public Boolean readBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        // Checking contains first means an absent key yields the default; a present key stored
        // under another type makes the getter throw ClassCastException.
        if (mSharedPreferences != null && mSharedPreferences.contains(key)) {
            result = mSharedPreferences.getBoolean(key, defaultValue);
        }
        return result;
    }

    public Float readFloat(String key, Float defaultValue) {
        Float result = defaultValue;
        if (mSharedPreferences != null && mSharedPreferences.contains(key)) {
            result = mSharedPreferences.getFloat(key, defaultValue);
        }
        return result;
    }

    public Integer readInt(String key, int defaultValue) {
        Integer result = defaultValue;
        if (mSharedPreferences != null && mSharedPreferences.contains(key)) {
            result = mSharedPreferences.getInt(key, defaultValue);
        }
        return result;
    }

    public Long readLong(String key, long defaultValue) {
        Long result = defaultValue;
        if (mSharedPreferences != null && mSharedPreferences.contains(key)) {
            result = mSharedPreferences.getLong(key, defaultValue);
        }
        return result;
    }

    public String readString(String key, String defaultValue) {
        String result = defaultValue;
        if (mSharedPreferences != null && mSharedPreferences.contains(key)) {
            result = mSharedPreferences.getString(key, defaultValue);
        }
        return result;
    }

    public boolean write(String key, Object value) {
        return write(key, value, false);
    }

    public boolean writeAndCommit(String key, Object value) {
        return write(key, value, true);
    }

    public boolean writeMap(Map map) {
        // A null or empty map counts as failure, not as a successful no-op.
        if (mSharedPreferences == null || map == null || map.isEmpty()) {
            return false;
        }

        boolean success = true;
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        for (Object i : map.entrySet()) {
            Map.Entry entry = (Map.Entry) i;
            // Keys are cast to String, so other key types throw; a null or unsupported value ends
            // the loop with false.
            success = writeMapWithType(editor, (String) entry.getKey(), entry.getValue());
            if (!success) {
                break;
            }
        }
        // On failure the editor is dropped uncommitted, so none of the entries staged so far are
        // saved.
        if (!success) {
            return false;
        }

        return editor.commit();
    }
}
