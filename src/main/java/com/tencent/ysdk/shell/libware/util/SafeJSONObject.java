/*
 * A JSONObject subclass whose typed getters return a fixed value for absent keys instead of
 * throwing: false, -1, an empty array, an empty SafeJSONObject or an empty string. Present keys
 * still go through the JSONObject getter, so a value of the wrong type still throws JSONException.
 */
package com.tencent.ysdk.shell.libware.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防止空JSON Object的包装类
 */
public class SafeJSONObject extends JSONObject
{

    public SafeJSONObject()
    {
        super();
    }

    public SafeJSONObject(final JSONObject object) throws JSONException
    {
        // Copies by serializing and reparsing the source, so later changes to either object do not
        // reach the other.
        super(object.toString());
    }

    public SafeJSONObject(final String json) throws JSONException
    {
        super(json);
    }

    @Override
    public boolean getBoolean(final String name) throws JSONException
    {
        if (!has(name))
        {
            return false;
        }
        else
        {
            return super.getBoolean(name);
        }
    }

    @Override
    public double getDouble(final String name) throws JSONException
    {
        if (!has(name))
        {
            // Here and in getInt and getLong, the -1 returned for a missing key cannot be told
            // apart from a stored -1; call has first when the difference matters.
            return -1;
        }
        else
        {
            return super.getDouble(name);
        }
    }

    @Override
    public int getInt(final String name) throws JSONException
    {
        if (!has(name))
        {
            return -1;
        }
        else
        {
            return super.getInt(name);
        }
    }

    @Override
    public JSONArray getJSONArray(final String name) throws JSONException
    {
        if (!has(name))
        {
            return new JSONArray();
        }
        else
        {
            return super.getJSONArray(name);
        }
    }

    @Override
    public JSONObject getJSONObject(final String name) throws JSONException
    {
        if (!has(name))
        {
            return new SafeJSONObject();
        }
        else
        {
            // A present nested object comes back as it was stored, a plain JSONObject after
            // parsing, so it lacks these defaults unless it is wrapped with the copy constructor.
            return super.getJSONObject(name);
        }
    }

    @Override
    public long getLong(final String name) throws JSONException
    {
        if (!has(name))
        {
            return -1;
        }
        else
        {
            return super.getLong(name);
        }
    }

    @Override
    public String getString(final String name) throws JSONException
    {
        if (!has(name))
        {
            return "";
        }
        else
        {
            return super.getString(name);
        }
    }
}
