package com.tencent.ysdk.shell.framework.dynamic;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One entry of the cloud "plugin_rules": which plugin apk to fetch, its MD5, the host versions it
 * fits, and the longest random delay (ms) before the download starts.
 */
class PluginDownloadInfo {
    private final int pluginVersion;
    private final String downloadUrl;
    private final String pluginMd5;
    private final int randomTime;
    private final int maxHostVersion;
    private final int minHostVersion;

    PluginDownloadInfo(JSONObject rule) {
        pluginVersion = rule.optInt("plugin_version", 0);
        downloadUrl = rule.optString("download_url", "");
        pluginMd5 = rule.optString("plugin_md5", "");
        randomTime = rule.optInt("random_time", 0);
        maxHostVersion = rule.optInt("max_host_version", 0);
        minHostVersion = rule.optInt("min_host_version", 0);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPluginMd5() {
        return pluginMd5;
    }

    public int getPluginVersion() {
        return pluginVersion;
    }

    public int getRandomTime() {
        return randomTime;
    }

    public int getMaxHostVersion() {
        return maxHostVersion;
    }

    public int getMinHostVersion() {
        return minHostVersion;
    }

    /**
     * A rule can be downloaded when it names a version, a URL and an MD5.
     */
    public boolean checkParam() {
        return pluginVersion > 0 && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(pluginMd5);
    }
}
