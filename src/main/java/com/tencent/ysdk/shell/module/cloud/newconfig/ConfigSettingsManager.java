/*
 * Sends the new-style config pull for the start and login scenes and passes the result on.
 * pullCloudSettings reports a request event, then sends a PullNewConfigRequest through YSDKServer
 * with a fresh PullNewConfigHandler. The handler reports the raw response before looking at ret,
 * so failed pulls are reported too. Only when ret is 0 and the sdk conf object is present does it
 * pass that object to a new ConfigSettingsResolver.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig;

import com.tencent.ysdk.shell.framework.dynamic.PluginStatHelper;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.cloud.newconfig.request.PullNewConfigRequest;
import com.tencent.ysdk.shell.module.cloud.newconfig.request.PullNewConfigResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigSettingsManager {
    /**
     * Volatile, so a second thread in getInstance sees a fully built instance.
     */
    private static volatile ConfigSettingsManager instance;

    public static ConfigSettingsManager getInstance() {
        if (instance == null) {
            synchronized (BuglyApi.class) {
                // The second null check inside the lock stops two concurrent first callers from
                // each creating an instance.
                if (instance == null) {
                    instance = new ConfigSettingsManager();
                }
            }
        }
        return instance;
    }

    private ConfigSettingsManager() {
    }

    private static class PullNewConfigHandler implements HttpResponseHandler<PullNewConfigResponse> {
        @Override
        public void onResponse(PullNewConfigResponse pullNewConfigResponse) {
            Map<String, String> map = new HashMap<>();
            // A missing response JSON is reported as an empty string instead of being skipped.
            map.put("response", pullNewConfigResponse.getResponseJson() != null ? pullNewConfigResponse.getResponseJson().toString() : "");
            PluginStatHelper.reportConfigResponse(map);

            // Non-zero ret ends handling after the report; no settings are applied.
            if (pullNewConfigResponse.ret != 0) {
                return;
            }
            JSONObject sdkConfJson = pullNewConfigResponse.getSdkConfJson();
            if (sdkConfJson == null) {
                return;
            }
            // Each response gets a new resolver, so no resolver state carries over between pulls.
            ConfigSettingsResolver configSettingsResolver = new ConfigSettingsResolver();
            configSettingsResolver.resolveConfig(sdkConfJson);
        }
    }

    public void pullCloudSettings(int scene) {
        switch (scene) {
            case 0: // start
            // Start (0) and login (1) send the same request; any other scene value sends nothing.
            case 1: // login
                PullNewConfigHandler pullNewConfigHandler = new PullNewConfigHandler();
                PullNewConfigRequest pullNewConfigRequest = new PullNewConfigRequest(pullNewConfigHandler);
                PluginStatHelper.reportConfigRequestEvent();
                YSDKServer.getInstance().doRequest(pullNewConfigRequest);
                break;
            default:
                break;
        }
    }

}
