package com.tencent.ysdk.shell.module.cloud.impl;

class CloudSettingsManagerWrapper$1 {}
