package com.tencent.ysdk.shell.module.cloud.newconfig;

import org.json.JSONArray;

/**
 * Applies one entry of the new config's sdk_conf. Implementers need a public no-argument
 * constructor: ConfigSettingsResolver creates them by reflection.
 */
public interface IConfigSettingsResolver {

    void resolve(JSONArray jsonArray);
}
