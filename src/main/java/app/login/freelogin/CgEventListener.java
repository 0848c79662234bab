/*
 * Receives callbacks from the cloud-game SDK on behalf of the owning login module. Client event
 * strings go to the owner's event parser, and the parsed event is handled at once. Cloud info and
 * device info messages are only logged field by field, and are ignored when null.
 */
package app.login.freelogin;

import app.sdk.core.impl.common.log.Logger2;

import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

class CgEventListener extends CgSdkEvent {
    /**
     * The module whose event parser turns client event strings into handlers; it is set once, at
     * construction.
     */
    final FreeLoginUserModule owner;

    CgEventListener(FreeLoginUserModule module) {
        this.owner = module;
    }

    //收到client event事件回调
    @Override
    public void onClientEvent(final String event) {
        Logger2.info("YSDK_CG_LOGIN", "onClientEvent event is null " + (event == null));

        // Any failure while parsing or handling is caught and logged, including a null or
        // malformed event string, so no exception leaves this callback.
        try {
            owner.eventParser.parse(event).handle();
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", e.getMessage());
        }
    }

    //收到系统事件，打印云端设备信息
    @Override
    public void onCloudInfo(CloudInfo cloudInfo) {
        Logger2.info("YSDK_CG_LOGIN", "onCloudInfo cloudInfo is null " + (cloudInfo == null));
        // Null info has nothing to log, so the method stops after recording that it was null.
        if (cloudInfo == null) {
            return;
        }

        String deviceId = cloudInfo.deviceId;
        String identity = cloudInfo.identity;

        Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo: " +
                "deviceId= " + deviceId +
                "identity= " + identity
        );
    }

    //收到系统事件，打印云端设备信息
    @Override
    public void onDeviceInfo(DeviceInfo deviceInfo) {
        Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo deviceInfo is null " + (deviceInfo == null));
        // Same null guard as onCloudInfo.
        if (deviceInfo == null) {
            return;
        }

        String qimei = deviceInfo.qimei;
        String imei = deviceInfo.imei;
        String deviceType = deviceInfo.type;
        String uevent = deviceInfo.uevent;
        String extra = deviceInfo.extra;

        Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo: " +
                "qimei= " + qimei +
                "imei= " + imei +
                "type= " + deviceType +
                "uevent= " + uevent +
                "extra= " + extra
        );
    }
}
