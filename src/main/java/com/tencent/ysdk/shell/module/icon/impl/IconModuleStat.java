/*
 * Defines event names and parameter keys for icon and floating-window statistics, plus three
 * static report paths. The paths are an API event with platform and openid, a typed event with a
 * target, and a page event built from IconEventParams. Each path adds icon_version from
 * IconApiImpl to the caller's map in place before handing it to StatHelper, so a map passed in
 * gains that entry.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconModuleStat {
    public static final String EVENT_ICON_SHOW = "YSDK_Icon_SHOW_ICON";
    public static final String EVENT_ICON_CLICK = "YSDK_Icon_CLICK_ICON";
    public static final String EVENT_ICON_MOVE = "YSDK_Icon_Move_Icon";
    public static final String EVENT_ICON_REMOVE = "YSDK_Icon_REMOVE_ICON";

    public static final String EVENT_FLOAT_SHOW = "YSDK_Icon_FLOAT_SHOW";
    public static final String EVENT_FLOAT_CLOSED = "YSDK_Icon_FLOAT_CLOSE";
    public static final String EVENT_FLOAT_EXPOSURE = "YSDK_Icon_FLOAT_EXPOSURE";
    public static final String EVENT_CAPTURE_SCREEN_CLICK = "YSDK_Icon_CAPTURE_CLICK";
    public static final String EVENT_FLOAT_WINDOW_DURATION = "YSDK_Icon_FLOAT_WINDOW_DURATION";
    public static final String EVENT_FLOAT_TAB_DURATION = "YSDK_Icon_FLOAT_TAB_DURATION";
    public static final String EVENT_FLOAT_HEAD_ICON_ONCLICK = "YSDK_Icon_HEAD_ONCLICK";
    public static final String EVENT_FLOAT_ITEM_ONCLICK = "YSDK_Icon_ITEM_ONCLICK";
    public static final String EVENT_FLOAT_ITEM_FLIPE = "YSDK_Icon_REOPEN_ICON";

    // SHARE_EVENT
    public static final String EVENT_SHARE_OPEN = "YSDK_Icon_SHARE_PANEL_OPEN";
    public static final String EVENT_SHARE_CLICK = "YSDK_Icon_SHARE_CLICK";
    public static final String EVENT_SHARE_CALLBACK = "YSDK_Icon_SHARE_PANEL_CALLBACK";
    public static final String EVENT_SHARE_API = "YSDK_Icon_SHARE_API";

    //CLOSE_EVENT
    public static final String EVENT_ICON_CLOSE_WINDOW_EXPOSURE = "YSDK_Icon_Close_Window_Exposure";
    public static final String EVENT_ICON_CLOSE_WINDOW_CLOSE = "YSDK_Icon_Close_Window_Close";

    // paramMap
    public static final String PARAM_ICON_MOVE_PRE_POSITION = "iconPrePosition";
    public static final String PARAM_ICON_MOVE_AFT_POSITION = "iconAftPosition";
    public static final String PARA_SHARE_CHANNEL = "shareChannel";
    public static final String PARA_SHARE_FROM = "isScreenCap";
    public static final String PARA_SHARE_EXTINFO = "extInfo";
    public static final String PARA_FLOAT_CLOSED = "closeType";
    /**
     * Values reported under the closeType key, telling apart click, empty-area, back and other
     * closes.
     */
    public static final String PARA_FLOAT_CLOSE_TYPE_CLICK = "1";
    public static final String PARA_FLOAT_CLOSE_TYPE_EMPTY_AREA = "2";
    public static final String PARA_FLOAT_CLOSE_TYPE_BACK = "3";
    public static final String PARA_FLOAT_CLOSE_TYPE_OTHERS = "4";

    public static final String PARA_SHARE_ERR_CODE = "errCode";
    public static final String PARA_SHARE_ERR_MSG = "errMsg";
    public static final String PARA_SHARE_RESULT = "shareResult";

    public static final String PARA_FLOAT_DURATION = "showDuration";
    public static final String PARA_FLOAT_TAB_SOURCE = "tab_source";
    /**
     * Values reported under the tab_source key.
     */
    public static final String PARA_FLOAT_TAB_SOURCE_DEFAULT = "0";
    public static final String PARA_FLOAT_TAB_SOURCE_FROM_CP = "1";
    public static final String PARA_FLOAT_ITEM_URL = "loadH5";
    public static final String PARA_FLOAT_ITEM_NAME = "iconName";

    public static final String PARAM_ICON_CLOSE_WINDOW_CHECKBOX_SHOW = "showNoTipsBox";
    public static final String PARAM_ICON_CLOSE_WINDOW_CHECKBOX_CHOOSE = "chooseNoTips";
    public static final String PARAM_ICON_CLOSE_WINDOW_RESULT = "closeResult";

    public static final String PARAM_FLOAT_WINDOW_TARGET = "floatWindow";
    public static final String PARAM_FLOAT_WINDOW_HEAD_TARGET = "floatHead";
    public static final String PARAM_ICON_TRAGET = "icon";
    public static final String PARAM_FLOAT_WINDOW_TAB_TARGET = "floatTab";

    public static final String PARAM_FLOAT_FIRST_ICON = "firstIconName";
    public static final String PARAM_NEED_SHOW_FIRST_ICON = "needShowFirstIcon";

    public static final String EVENT_FLOAT_WINDOW_PAGE_ID = "1";


    /**
     * Fills platform and openid from the current login record, then uses the API-event overload
     * below.
     */
    public static void reportIconBasicEvent(String eventCode, int retCode, String retDetail,
                                            Map<String, String> eventMap) {
        UserLoginRet userLog = UserApi.getInstance().getLoginRecord();
        reportIconEvent(eventCode, retCode, retDetail, userLog.platform, userLog.open_id,
                eventMap);
    }

    /**
     * This path sends the time in milliseconds, while the other two send whole seconds; for
     * example, 5,250 ms is sent here as 5250 but as 5 by the others.
     */
    public static void reportIconEvent(String eventCode, int retCode, String retDetail,
                                       int platform, String openid, Map<String, String> paramMap) {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        // put replaces any icon_version the caller had already set.
        paramMap.put("icon_version", IconApiImpl.getInstance().getIconVersion());
        StatHelper.reportApiEventWithDeviceInfo(eventCode, retCode, retDetail, platform, openid,
                paramMap, System.currentTimeMillis(), true);
    }

    /**
     * IconModule reports through this path with EventType Default or Click and the "icon" target.
     */
    public static void reportIconEvent(String eventCode, int retCode, String retDetail,
                                       Map<String, String> paramMap,
                                       StatConstants.EventType eventType, String eventTarget) {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        paramMap.put("icon_version", IconApiImpl.getInstance().getIconVersion());
        StatHelper.reportEventData(eventCode, retCode, retDetail, paramMap,
                System.currentTimeMillis() / 1000, true, eventType, eventTarget);
    }

    /**
     * Reads the holder's private fields directly, which the outer class may do. Unset fields
     * arrive at StatHelper as null or 0, and a null map is replaced on the holder itself.
     */
    public static void reportIconPageEvent(IconEventParams eventParams) {
        if (eventParams.eventParams == null) {
            eventParams.eventParams = new HashMap<String, String>();
        }
        eventParams.eventParams.put("icon_version", IconApiImpl.getInstance().getIconVersion());
        StatHelper.reportPageData(eventParams.eventName, eventParams.flag, eventParams.retDetail,
                eventParams.eventParams, System.currentTimeMillis() / 1000, true,
                eventParams.pageType, eventParams.pageId,
                eventParams.pvId, eventParams.eventType, eventParams.eventTarget);
    }

    /**
     * A write-only holder with setters and no getters; reportIconPageEvent is its only reader.
     */
    public static class IconEventParams {
        private String eventName;

        private String retDetail;

        private int flag;

        /**
         * A raw Map; reportIconPageEvent puts String values into it and creates one when it is
         * null.
         */
        private Map eventParams;

        private StatConstants.EventType eventType;

        private String eventTarget;

        private StatConstants.PageType pageType;

        private String pageId;

        private String pvId;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setRetDetail(String retDetail) {
            this.retDetail = retDetail;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setEventParams(Map eventParams) {
            this.eventParams = eventParams;
        }

        public void setEventType(StatConstants.EventType eventType) {
            this.eventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            this.eventTarget = eventTarget;
        }

        public void setPageType(StatConstants.PageType pageType) {
            this.pageType = pageType;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPvId(String pvId) {
            this.pvId = pvId;
        }


    }
}
