/*
 * Implements the immersive-icon module. After a successful login it fetches a list of feature
 * items from the server on a background looper, and when asked by tag it opens that feature's jump
 * URL on the UI looper. Everything is gated by the YSDK_IMMERSIVE_ICON_SWITCH config switch, and
 * init must run with the switch enabled to create both handlers and register the login listener.
 * Requests to perform a feature are posted to the UI handler. If the list hasn't arrived yet, the
 * tag and data are parked and then replayed when the response handler stores the list. Red-point
 * state is reported to a registered OnStateChangeListener, with icon IDs translated into item
 * descriptions.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconInterface;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureRequest;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.List;

public class ImmersiveIconModule extends Module implements ImmersiveIconInterface {
    public static final String TAG = "YSDK IMMERSIVE ICON";
    /**
     * Used for mIconVersion when the config holds no YSDK_IMMERSIVE_ICON_VERSION.
     */
    private static final String ICON_DEFAULT_VERSION = "YSDK_1";
    /**
     * what-codes: 1 goes to the background handler (fetch the list), 2 goes to the UI handler
     * (perform a feature).
     */
    private static final int MSG_ICON_GET_SETTINGS = 1;
    private static final int MSG_ICON_SHOW_PERFORM_FEATURE = 2;
    /**
     * Bundle keys used to carry the tag and extra data from performImmersiveIconAction to
     * HandlerInUI.
     */
    private static final String KEY_ICON_SHOW_PERFORM_FEATURE_TAG = "KEY_ICON_SHOW_PERFORM_FEATURE_TAG";
    private static final String KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA = "KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA";
    /**
     * Both handlers stay null unless init ran with the switch enabled. getFeatureListFromServer
     * uses them unchecked, so it needs that init first; performImmersiveIconAction skips while null.
     */
    private Handler mUiHandler = null;
    private Handler mBgHandler = null;

    /**
     * Stays empty unless init ran with the switch on.
     */
    private String mIconVersion = "";

    /**
     * Raw list of FeatureItem from the last successful response, null until then. Each response
     * replaces it whole, under the module's monitor.
     */
    private List featureItems;
    /**
     * Only one listener is kept; a later registration replaces the earlier one.
     */
    private OnStateChangeListener mListener;
    private String featureTagToLoad = null; // 功能列表尚未加载时先缓存 tag，列表加载完成后再一并拉起。
    /**
     * Extra data paired with featureTagToLoad; may be null.
     */
    private HashMap extraDataToLoad;

    public ImmersiveIconModule() {
        // This name is what ImmersiveIconApiImpl passes to ModuleManager.getModuleByName.
        name = "immersiveIcon";
    }

    // Util function to find FeatureItem by desc
    private FeatureItem findItem(String desc) {
        // Returns the first item whose desc equals the argument. The caller checks featureItems
        // itself to tell "not loaded" apart from "no match".
        if (featureItems == null || desc == null) {
            Logger.e("performImmersiveIconModule not init or param error");
            return null;
        }

        for (FeatureItem item : (List<FeatureItem>) featureItems) {
            if (desc.equals(item.getDesc())) {
                Logger.d("performImmersiveIconAction tag " + desc + " find ,URL is " + item.getJmpUrl());
                return item;
            }
        }
        Logger.e("performImmersiveIconAction tag " + desc + " not find");
        return null;
    }

    private void getFeatureListFromServerAsync() {
        HttpResponseHandler httpResponseHandler = new GetFeatureResponseHandle();
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // The token type sent depends on the login platform: the pay token for one platform value,
        // the access token for all others.
        String token = (7 == loginRet.platform) ? loginRet.getPayToken() : loginRet.getAccessToken() ;

        GetFeatureRequest getFeatureRequest = new GetFeatureRequest(ePlatform.getEnum(loginRet.platform),
                loginRet.open_id,
                token,
                httpResponseHandler);

        // The request completes asynchronously; its result is delivered to
        // GetFeatureResponseHandle.
        YSDKServer.getInstance().doRequest(getFeatureRequest);

    }

    public void getFeatureListFromServer() {
        // Only posts a message here. The request itself is built in HandlerInBG on the background
        // looper.
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.d(TAG, "get Feature List From Server");
            mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
        } else {
            Logger.w("getFeatureListFromServer icon module is closed");
        }
    }


    public String getIconVersion() {
        // Checks the switch again instead of relying on init, so the result is empty whenever the
        // switch is off.
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.d(TAG, "getIconVersion");
            return mIconVersion;
        } else {
            Logger.w("getFeatureListFromServer icon module is closed");
            return "";
        }
    }

    @Override
    public String getImmersiveIconVersion() {
        return getIconVersion();
    }

    @Override
    public void init() {
        // The base init runs whatever the switch says.
        super.init();
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            mIconVersion = Config.readConfig("YSDK_IMMERSIVE_ICON_VERSION", ICON_DEFAULT_VERSION);

            Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
            mUiHandler = new HandlerInUI(uiLooper);

            // Init BG handler
            Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
            mBgHandler = new HandlerInBG(bgLooper);

            //Init UserInnerLoginListener
            UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
        } else {
            Logger.w(TAG, "ImmersiveIcon is closed");
        }
    }

    @Override
    public void notifyStateChange(String iconID, boolean success) {
        // Maps the internal icon ID to the item's desc, which is the tag the game knows. For
        // example, with an item {iconID "a", desc "mall"}, notifyStateChange("a", true) calls
        // onStateChange("mall", true).
        Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange innerTag:" + iconID + " hasNew" + success);
        if (mListener != null) {
            String outErTag = null; // 面向游戏业务的 Tag，从 featureItem 的 List 中按图标 ID 查找
            try {
                for (FeatureItem featureItem : (List<FeatureItem>) featureItems) {
                    // Items with an empty icon ID are skipped, and the first match wins.
                    if (!TextUtils.isEmpty(featureItem.getIconID()) && featureItem.getIconID().equals(iconID)) {
                        outErTag = featureItem.getDesc();
                        Log.d(IconRedPointManager.TAG, "Find innerTag:" + iconID + " outterTag " + outErTag);
                        break;
                    }
                }

                // An ID that matches no item, or a match whose desc is empty, only logs an error.
                if (!TextUtils.isEmpty(outErTag)) {
                    mListener.onStateChange(outErTag, success);
                } else {
                    Log.e(IconRedPointManager.TAG, "innerID Not match out Tag");
                }

            } catch (Exception e) {
                Log.e(IconRedPointManager.TAG, "游戏请检查红点状态改变逻辑异常");
                e.printStackTrace();
            }
        } else {
            Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
        }
    }

    @Override
    public void performImmersiveIconAction(String desc) {
        Logger.d("performImmersiveIconAction tag " + desc);
        // null data goes into the Bundle as-is and reaches commonJump as null.
        this.performImmersiveIconAction(desc, null);
    }

    @Override
    public void performImmersiveIconAction(String desc, HashMap data) {
        Logger.d("performImmersiveIconAction tag " + desc);
        if (mUiHandler == null) {
            Logger.w("performImmersiveIconAction icon module is closed");
            return;
        }
        // Posting to the UI handler makes the jump happen on the UI looper, whatever thread called
        // here.
        Message msg = mUiHandler.obtainMessage();
        msg.what = MSG_ICON_SHOW_PERFORM_FEATURE;
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA, data);
        bundle.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_TAG, desc);
        msg.setData(bundle);
        mUiHandler.sendMessage(msg);
    }


    /**
     * 必需在 Ui thread 执行
     */
    public synchronized void performImmersiveIconActionInUIThread(String tag, HashMap data) {
        // The method is synchronized on the module, the same lock the response handler holds while
        // storing the list. A request therefore either sees the new list, or parks its tag before
        // the response checks for a parked tag.
        Logger.d("performImmersiveIconActionInUIThread tag " + tag);

        if (TextUtils.isEmpty(tag)) {
            Logger.d("performImmersiveIconActionInUIThread tag is Null");
        }

        FeatureItem featureItem = findItem(tag);
        if (featureItem != null) {
            // Opens the item's jump URL with the caller's extra data, using the application
            // context.
            IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(),
                    featureItem.getJmpUrl(), data, 32);
            // Only red items report their icon ID and ts to IconRedPointManager when clicked;
            // non-red items leave red-point state alone.
            if (featureItem.isRed()) {
                Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " isRed." );
                IconRedPointManager.stateUpdate(featureItem.getIconID(), featureItem.getTs());
            } else {
                Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red." );
            }
        } else if (featureItems == null) {
            Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not ready. will load soon" );
            featureTagToLoad = tag;
            extraDataToLoad = data;
        }
    }

    /**
     * 注册状态回调；若功能列表已加载，则对带红点的项立即通知当前状态。
     *
     * @param listener 回调
     */
    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        Log.d(IconRedPointManager.TAG, "ImmersiveIcon regOnStateChangeListener");
        this.mListener = listener;
        // With no list yet, registering only stores the listener. The response handler doesn't
        // push state to it when the list arrives.
        if (featureItems == null) {
            return;
        }
        // Update State for every red item
        for (FeatureItem featureItem : (List<FeatureItem>) featureItems) {
            if (featureItem.isRed()) {
                Log.d(IconRedPointManager.TAG, "ImmersiveIcon iconID: " + featureItem.getIconID() + "isRed");

                // Asks IconRedPointManager whether the item's ts still calls for a red point. The
                // answer is then reported through notifyStateChange, which maps the icon ID back
                // to desc.
                boolean needShowRedPoint = IconRedPointManager.needShowRedPoint(featureItem.getIconID(), featureItem.getTs());
                notifyStateChange(featureItem.getIconID(), needShowRedPoint);

            }
        }
    }


    /**
     * 用户成功登录后重新拉取功能列表
     */
    private class UserInnerLoginListenerImp implements UserInnerLoginListener {

        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            // A null result is ignored.
            if (userLoginRet == null) {
                return;
            }

            // Only a result with ret 0 and flag 0 counts as a success.
            if (userLoginRet.ret != 0 || userLoginRet.flag != 0) {
                // 登陆失败
                Logger.e("Immersive IconModule login Fail");
                return;
            }

            // Only login types 0 and 1 trigger a refetch; other types leave the current list in
            // place.
            if (userLoginRet.getLoginType() == 0 || 1 == userLoginRet.getLoginType()) {
                getFeatureListFromServer();
            }
        }

    }

    /*
        response arrives off the UI thread; the list is saved and used later in the UI thread
         */
    private class GetFeatureResponseHandle implements HttpResponseHandler {
        public void onResponse(GetFeatureResponse response) {
            Logger.d(response.toString());
            // On a non-zero ret, the old list and any parked tag stay as they are.
            if (response.ret == 0) {
                synchronized (ImmersiveIconModule.this) {
                    featureItems = response.featureItems;
                    if (featureTagToLoad != null) {
                        // 列表加载前已有待执行的 tag，此时补执行
                        performImmersiveIconAction(featureTagToLoad, extraDataToLoad);
                        // Clearing the fields right after posting is enough, because the message's
                        // Bundle already carries the tag and data.
                        featureTagToLoad = null;
                        extraDataToLoad = null;
                    }
                }
            } else {
                Logger.w("load icon get bad response, don't show icon");
            }
        }

        @Override
        public void onResponse(Object response) {
            // Casts the generic callback argument and hands it to the typed overload above.
            onResponse((GetFeatureResponse) response);
        }
    }

    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ICON_SHOW_PERFORM_FEATURE: {
                    // Reads back the values that performImmersiveIconAction packed; data may be
                    // null.
                    String tag = (String) msg.getData().get(KEY_ICON_SHOW_PERFORM_FEATURE_TAG);
                    HashMap data = (HashMap) msg.getData().get(KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA);
                    performImmersiveIconActionInUIThread(tag, data);
                }
                break;
            }
        }
    }

    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ICON_GET_SETTINGS: {
                    // Builds and sends the feature-list request from the background looper.
                    getFeatureListFromServerAsync();
                }
                break;
            }
        }
    }

}
