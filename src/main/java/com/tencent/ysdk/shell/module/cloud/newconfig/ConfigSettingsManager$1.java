package com.tencent.ysdk.shell.module.cloud.newconfig;

class ConfigSettingsManager$1 {}
