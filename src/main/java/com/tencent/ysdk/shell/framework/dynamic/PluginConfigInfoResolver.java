/*
 * Walks the cloud rule array once, keeping the complete rule whose host range includes this host
 * and whose plugin version is highest. It then reports the rule count and the chosen version, and
 * starts the plugin download only when some rule was chosen.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.cloud.newconfig.IConfigSettingsResolver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolver of the cloud "plugin_rules": of the rules that fit this host version and are complete,
 * the one with the highest plugin version is handed to PluginDownloadManager.
 */
public class PluginConfigInfoResolver implements IConfigSettingsResolver {
    private static final String TAG = "YSDK_PLUGIN";

    /** Version of the plugin interface this host offers (reported as plugin_host_version). */
    private static final int HOST_VERSION = 2;

    public PluginConfigInfoResolver() {
    }

    /**
     * Both bounds are inclusive: with host 2, a rule with min 1 and max 2 fits, while min 3 or max
     * 1 does not.
     */
    public static boolean isFitHostVersion(int maxHostVersion, int minHostVersion) {
        return minHostVersion <= HOST_VERSION && HOST_VERSION <= maxHostVersion;
    }

    @Override
    public void resolve(JSONArray jsonArray) {
        PluginDownloadInfo best = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject rule = jsonArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped but still counted in rule_count.
            if (rule == null) {
                continue;
            }
            PluginDownloadInfo info = new PluginDownloadInfo(rule);
            if (info.checkParam() && isFitHostVersion(info.getMaxHostVersion(), info.getMinHostVersion())
                    && (best == null || info.getPluginVersion() > best.getPluginVersion())) {
                best = info;
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("rule_count", String.valueOf(jsonArray.length()));
        map.put("plugin_ver", best == null ? "0" : String.valueOf(best.getPluginVersion()));
        // result carries the success value even when no rule was chosen; plugin_ver "0" marks that
        // case.
        map.put("result", PluginDownloadManager.RESOLVE_SUCCESS);
        PluginStatHelper.reportConfigResolve(map);
        if (best == null) {
            Logger.d(TAG, "no plugin rule fits host version " + HOST_VERSION);
            return;
        }
        // The download is started with the application context rather than an activity.
        PluginDownloadManager.getInstance().startDownload(YSDKSystem.getInstance().getApplicationContext(), best);
    }
}
