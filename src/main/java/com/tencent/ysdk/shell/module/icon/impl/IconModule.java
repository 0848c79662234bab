/*
 * Drives the floating assistant icon. A successful login of type 0 or 1 posts a settings request
 * to a background looper, and the server reply fills the shared FloatMenu singleton. The icon is
 * then shown on the UI looper through the floating-window command queue, while a failed login or
 * removeGameAssistant closes all views on the UI looper. Every public entry point rechecks the
 * YSDK_ICON_SWITCH config switch (default on), and init must run with it on before create or
 * remove, because only init builds the handlers. mIconHasStart stops repeated successful replies
 * from showing the icon twice, and each request, reply and removal is reported through
 * IconModuleStat.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.IconInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuRequest;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconModule extends Module implements IconInterface {
    /**
     * Used when config has no YSDK_ICON_VERSION value; the version read in init is what
     * IconModuleStat attaches to every event as icon_version.
     */
    private static final String ICON_DEFAULT_VERSION = "YSDK_2";

    public static final String TAG = "YSDK ICON";

    /**
     * Handled only by HandlerInBG; the show and remove codes below are handled only by
     * HandlerInUI.
     */
    private static final int MSG_ICON_GET_SETTINGS = 1;

    private static final int MSG_ICON_SHOW_ICON = 2;

    private static final int MSG_ICON_REMOVE_ICON = 3;

    /**
     * Both handlers stay null unless init ran with the switch on, so createGameAssistant and
     * removeGameAssistant depend on that earlier init.
     */
    private Handler mUiHandler = null;

    private Handler mBgHandler = null;

    /**
     * Set after the first good menu reply shows the icon, and cleared by removal or onDestroy so
     * that the next good reply shows it again.
     */
    private boolean mIconHasStart = false;

    private String mIconVersion = "";

    public IconModule() {
        name = "icon";
    }

    @Override
    public void init() {
        super.init();
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            mIconVersion = Config.readConfig("YSDK_ICON_VERSION", ICON_DEFAULT_VERSION);

            Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
            mUiHandler = new HandlerInUI(uiLooper);

            Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
            mBgHandler = new HandlerInBG(bgLooper);

            UserInnerLoginListenerImp innerUserLoginListener = new UserInnerLoginListenerImp();
            UserApi.setUserInnerLoginListener(innerUserLoginListener);
        } else {
            Logger.w(TAG, "icon is closed_init");
        }

    }

    @Override
    public void createGameAssistant() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "createGameAssistant");
            mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
        } else {
            Logger.w("createGameAssistant icon module is closed");
        }
    }

    @Override
    public void removeGameAssistant() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "removeGameAssistant");
            mUiHandler.sendEmptyMessage(MSG_ICON_REMOVE_ICON);
        } else {
            Logger.w("createGameAssistant icon module is closed");
        }
    }

    @Override
    public String getIconVersion() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "getIconVersion");
            return mIconVersion;
        } else {
            Logger.w("createGameAssistant icon module is closed");
            return "";
        }
    }

    @Override
    public void onResume() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "onResume");
            IconManager.getInstance().onResume();
        } else {
            Logger.w("onResume icon module is closed");
        }
    }

    @Override
    public void onPause() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "onPause");
            IconManager.getInstance().onPause();
        } else {
            Logger.w("onPause icon module is closed");
        }
    }

    @Override
    public void onDestroy() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "onDestroy");
            IconManager.getInstance().closeAllView();
            mIconHasStart = false;
        } else {
            Logger.w("onDestroy icon module is closed");
        }
    }

    private void reportIconRequest() {
        IconModuleStat.reportIconEvent(
                "YSDK_Icon_Request",
                0,
                "createGameAssistantAsync",
                null,
                StatConstants.EventType.Default,
                IconModuleStat.PARAM_ICON_TRAGET);
    }

    /**
     * A null reply yields only error_code. Because this runs before onResponse stores the new
     * data, is_tab_valid and icon_can_be_showed describe FloatMenu as it was before this reply,
     * for example "0" when no items were stored yet.
     */
    private void reportIconResponse(GetMenuResponse resp) {
        Map paramMap = new HashMap();
        if (resp == null) {
            paramMap.put("error_code", String.valueOf(StatInterface.ErrorCode.ICON_CONFIG_RESPONSE_NULL));
        } else {
            List list = FloatMenu.getMenuInstance().getMenuItems();
            boolean isMenuTabValid = (list != null && !list.isEmpty());
            paramMap.put("is_tab_valid", isMenuTabValid ? "1" : "0");
            paramMap.put("icon_can_be_showed", FloatMenu.getMenuInstance().isIconCanBeShowed() ? "1" : "0");
            paramMap.put("request_status", String.valueOf(0));
            paramMap.put("error_code", String.valueOf(resp.ret));
            paramMap.put("icon_source", String.valueOf(resp.getIconPicSource()));
            paramMap.put("tab_status", MenuItem.SimpleMenuItem.printMenuItemList(resp.mItems));
        }
        IconModuleStat.reportIconEvent("YSDK_Icon_Request_Receive", 0, "reportGetMenuResponse", paramMap, StatConstants.EventType.Default, IconModuleStat.PARAM_ICON_TRAGET);
    }

    /**
     * Runs on the background looper. The current menu tag from FloatMenu goes out with the
     * request, and the reply arrives in GetMenuResponseHandle; the request stat is sent right
     * after the request is queued.
     */
    private void createGameAssistantAsync() {
        GetMenuResponseHandle gmRespHandler = new GetMenuResponseHandle();
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        // platform 7 authenticates the menu request with the pay token
        String accessToken = 7 == userLoginRet.platform ?
                userLoginRet.getPayToken() : userLoginRet.getAccessToken();
        GetMenuRequest gmReq = new GetMenuRequest(ePlatform.getEnum(userLoginRet.platform),
                userLoginRet.open_id, accessToken,
                FloatMenu.getMenuInstance().getMenuTag(),
                gmRespHandler);
        YSDKServer.getInstance().doRequest(gmReq);
        reportIconRequest();
    }

    /**
     * Carries the icon URL in Message.obj so that showGameAssistantAsync receives it on the UI
     * looper.
     */
    private void showGameAssistant(final String iconImageUrl) {
        Logger.d(TAG, "showGameAssistant");
        Message msg = new Message();
        msg.what = MSG_ICON_SHOW_ICON;
        msg.obj = iconImageUrl;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Any obj that is not a String, including null, becomes an empty URL. The actual window is
     * created later by the floating-window command, not inside this call.
     */
    private void showGameAssistantAsync(Object obj) {
        Logger.d(TAG, "showGameAssistantAsync " + (obj == null));
        try {
            String iconImageUrl = "";
            if (obj instanceof String) {
                iconImageUrl = (String) obj;
            }

            final String finalResult = iconImageUrl;
            FloatingWindowManager.getInstance().addCommand(new AbstractFloatingWindowCommand(1) {
                @Override
                protected void executeWithTryCatch() {
                    IconManager.getInstance().showIconWindow(finalResult);

                }

            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }



    /**
     * Runs on the UI looper. It clears the start flag so a later login can show the icon again,
     * and it reports the icon_source currently held by FloatMenu.
     */
    private void removeGameAssistantAsync() {
        IconManager.getInstance().closeAllView();
        mIconHasStart = false;
        Map paramMap = new HashMap();
        paramMap.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        IconModuleStat.reportIconEvent(IconModuleStat.EVENT_ICON_REMOVE, 0, "removeGameAssistantAsync", paramMap, StatConstants.EventType.Click, IconModuleStat.PARAM_ICON_TRAGET);
    }

    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only the settings code is acted on here; any other code is ignored.
            switch (msg.what) {
                case MSG_ICON_GET_SETTINGS:
                    createGameAssistantAsync();
                    break;

                default:
                    break;
            }
        }
    }

    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // The remove case needs no break because the default branch that follows does nothing.
            switch (msg.what) {
                case MSG_ICON_SHOW_ICON:
                    showGameAssistantAsync(msg.obj);
                    break;
                case MSG_ICON_REMOVE_ICON:
                    removeGameAssistantAsync();
                default:
                    break;
            }
        }
    }

    private class GetMenuResponseHandle implements HttpResponseHandler<GetMenuResponse> {
        @Override
        public void onResponse(GetMenuResponse obj) {
            Logger.d(TAG, obj.toString());
            reportIconResponse(obj);
            // Only ret 0 updates FloatMenu; any other value leaves the previous menu data and icon
            // state as they were.
            if (obj.ret == 0) {
                FloatMenu.getMenuInstance().setIconIsNew(obj.iconIsNew);
                FloatMenu.getMenuInstance().setIconCanBeShowed(obj.iconCanBeShowed);
                FloatMenu.getMenuInstance().setMsgNum(obj.msg_num);
                FloatMenu.getMenuInstance().setMenuUrl(obj.mMenuMsgUrl);
                FloatMenu.getMenuInstance().setMenuItems(obj.mItems);
                // Runs after the direct setters, so it sees the new items, URL and counts already
                // stored.
                FloatMenu.getMenuInstance().parseFloatMenuData(obj);
                // An empty item list overrides the server flag set above; for example,
                // iconCanBeShowed true with zero items ends as false.
                if (obj.mItems.size() == 0)
                {
                    FloatMenu.getMenuInstance().setIconCanBeShowed(false);
                }
                // Showing happens once per start; later good replies only refresh FloatMenu data.
                if (mIconHasStart == false) {
                    showGameAssistant(obj.mIconUrl);
                    showForcePopWindow(1);
                    mIconHasStart = true;
                }
            } else {
                Logger.d(TAG, "load icon get bad response, don't show icon");
            }
        }
    }

    @Override
    public void showForcePopWindow(int forcePopWindowType) {
    }

    @Override
    public void showIconBubble(MsgItem msgItem) {
        Logger.d(IconRedPointManager.TAG, "showIconBubble");
        IconManager.getInstance().showIconBubble(msgItem);
    }

    @Override
    public void notifyStateChange(String state, boolean value) {
        Log.d(IconRedPointManager.TAG, "Icon notifyStateChange need Show RedPoint:" + value);
        IconManager.getInstance().updateIconViewRedPoint();
    }

    private class UserInnerLoginListenerImp implements
            UserInnerLoginListener {
        private String openid = null;

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret != null) {
                // A null ret is ignored. Success needs both ret and flag equal to 0, and only
                // login types 0 and 1 start the icon, while any failure removes the icon but only
                // if it had started.
                if (ret.ret == 0 && ret.flag == 0) {
                    if (ret.getLoginType() == 0 || 1 == ret.getLoginType()) {
                        openid = ret.open_id;
                        createGameAssistant();
                    }
                } else {
                    if (mIconHasStart) {
                        removeGameAssistant();
                    }
                }
            }
        }
    }
}
