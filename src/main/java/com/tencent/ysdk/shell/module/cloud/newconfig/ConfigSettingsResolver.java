/*
 * Sends each top-level key of the sdk conf JSON object to a resolver class registered for that
 * key. Only "plugin_rules" is registered, and it maps to PluginConfigInfoResolver. For each key
 * with an array value, resolveByName creates the registered class through its no-argument
 * constructor and calls resolve when it implements IConfigSettingsResolver. Unknown keys,
 * non-array values and classes that cannot be instantiated are skipped, and the loop moves on to
 * the next key.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.dynamic.PluginConfigInfoResolver;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigSettingsResolver {

    private static final String TAG = "YSDK_NEW_CONFIG";

    private static final String PLUGIN_RULES = "plugin_rules";

    /**
     * Registry of key to resolver class; a key missing from it is ignored.
     */
    private static final HashMap<String, Class<?>> name2Resolver = new HashMap<>();

    static {
        name2Resolver.put(PLUGIN_RULES, PluginConfigInfoResolver.class);
    }

    private void resolveByName(String jsonName, JSONArray jsonArray) {
        // resolveConfig passes null when a key's value is not an array, so such keys stop here.
        if (TextUtils.isEmpty(jsonName) || jsonArray == null) {
            return;
        }
        Class<?> resolverClz = name2Resolver.get(jsonName);
        if (resolverClz == null) {
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor; if it fails, the stack
            // trace is printed and only this key is skipped.
            Object resolverObj = resolverClz.newInstance();
            // A registered class that does not implement IConfigSettingsResolver is created and
            // then dropped without effect.
            if (resolverObj instanceof IConfigSettingsResolver) {
                IConfigSettingsResolver resolver = (IConfigSettingsResolver) resolverObj;
                resolver.resolve(jsonArray);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void resolveConfig(JSONObject jObjConfig) {
        if (jObjConfig == null) {
            return;
        }
        Logger.d(TAG, "resolveConfig: " + jObjConfig.toString());
        Iterator<String> it = jObjConfig.keys();
        while (it.hasNext()) {
            String name = it.next();
            // optJSONArray returns null for non-array values instead of throwing, so one bad key
            // does not stop the loop.
            JSONArray jArrSettings = jObjConfig.optJSONArray(name);
            resolveByName(name, jArrSettings);
        }
    }
}
