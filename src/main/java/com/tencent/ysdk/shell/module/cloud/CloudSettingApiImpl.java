package com.tencent.ysdk.shell.module.cloud;

import com.tencent.ysdk.shell.module.cloud.impl.CloudSettingsManagerWrapper;
import com.tencent.ysdk.shell.module.cloud.newconfig.ConfigSettingsManager;

/**
 * Entry of the cloud configuration: a pull asks both the SDK update config
 * (CloudSettingsManagerWrapper) and the new config carrying the plugin rules
 * (ConfigSettingsManager). Scene 0 is the SDK start, 1 a login.
 */
public class CloudSettingApiImpl {
    private static volatile CloudSettingApiImpl instance;

    public static CloudSettingApiImpl getInstance() {
        if (instance == null) {
            synchronized (CloudSettingApiImpl.class) {
                if (instance == null) {
                    instance = new CloudSettingApiImpl();
                }
            }
        }
        return instance;
    }

    public void pullCloudSettings(int scene) {
        CloudSettingsManagerWrapper.getInstance().pullCloudSettings(scene);
        ConfigSettingsManager.getInstance().pullCloudSettings(scene);
    }
}
