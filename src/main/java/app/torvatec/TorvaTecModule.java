package app.torvatec;

import sdk.plugin.internal.core.common.log.Logger;
import sdk.plugin.internal.core.module.BaseLoginModule;
import sdk.plugin.internal.core.module.feature.FeatureManager;
import sdk.plugin.internal.core.module.launchgift.LaunchGiftApi;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

public class TorvaTecModule extends BaseLoginModule implements LaunchGiftApi {
    private String uid = "";

    private String extraData = "";

    private OnLaunchGiftListener torvaTecListener;

    private boolean launchFromYYB = false;

    public TorvaTecModule() {
        this.moduleName = "torvaTec";
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * 开宝箱发送数据给游戏，未设置回调或数据为空时只记录错误
     *
     * @param torvaTecData 大礼包数据
     */
    @Override
    public void sendTorvaTec(TorvaTecData torvaTecData) {
        try {
            if (torvaTecListener == null || torvaTecData == null) {
                Logger.error("YSDK_LAUNCH_GIFT", "TorvaTec send to game has Exception: onTorvaTecListener is Null or torvaTecData is Null");
                return;
            }
            Logger.info("YSDK_LAUNCH_GIFT", "TorvaTec send to game success: onTorvaTecListener is calling ");
            torvaTecListener.notifyTorvaTec(torvaTecData.giftTitle, torvaTecData.giftTime, torvaTecData.giftUrl);
            Logger.info("YSDK_LAUNCH_GIFT", "TorvaTec send to game success: onTorvaTecListener is called ");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_LAUNCH_GIFT", "TorvaTec send to game has Exception:" + e.getMessage());
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            launchFromYYB = intent.getBooleanExtra("INTENT_LAUNCH_FROM_YYB", launchFromYYB);
            String launchFromYybParam = intent.getStringExtra("INTENT_LAUNCH_FROM_YYB_PARAM");
            if (!TextUtils.isEmpty(launchFromYybParam)) {
                extraData = launchFromYybParam;
            }

            Logger.info("YSDK_LAUNCH_GIFT", "handleIntent isLaunchFromYYB:" + launchFromYYB);
        } catch (Exception e) {
            Logger.error("YSDK_LAUNCH_GIFT", "handleIntent isLaunchFromYYB fail");
        }
    }

    /**
     * 设置开宝箱的回调
     * @param listener 开宝箱回调
     */
    @Override
    public void setTorvaTecListener(OnLaunchGiftListener listener) {
        this.torvaTecListener = listener;
        Logger.info("YSDK_LAUNCH_GIFT", "regOnTorvaTecListener success :" + listener.toString());
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getExtraData() {
        return extraData;
    }

    @Override
    public void showTorvaTecView() {
        if (TextUtils.isEmpty(getUid())) {
            Logger.error("YSDK_DOCTOR", "showTorvaTecView send to sdk with extraData uid is null");
        } else {
            Logger.info("YSDK_LAUNCH_GIFT", "showTorvaTecView send to sdk with extraData uid:" + getUid());
        }

        FeatureManager.getInstance().performFeature("torvaTec");
        launchFromYYB = false;
    }

    @Override
    public boolean checkTorvaTec() {
        Logger.info("YSDK_LAUNCH_GIFT", "checkTorvaTec isLaunchFromYYB:" + launchFromYYB);
        return launchFromYYB;
    }
}
