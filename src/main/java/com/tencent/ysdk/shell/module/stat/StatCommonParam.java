/*
 * Builds the common key/value fields attached to statistics reports: login identity and device
 * identifiers, device and app details, fixed location placeholders, sequence and log ids, plugin
 * versions, business ids and event fields. Each add method takes a raw map, creates a HashMap when
 * given null, writes its keys into it and returns that same map, so callers can chain several
 * helpers on one map. Most helpers catch Throwable and pass the partly filled map to
 * StatHelper.reportStatError, so a failing lookup keeps earlier keys and skips the rest. Shared
 * static state is a report sequence counter, a cached application context and a cached per-install
 * UUID kept in SharedPreferences.
 */
package com.tencent.ysdk.shell.module.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class StatCommonParam {
    /**
     * Placeholder written for fields that are not collected, such as ip, wifi_bssid and every
     * location field.
     */
    private static final String DEFAULT_VAL = "-1";
    /**
     * Next value for the "sequence" field. addSequenceLogParams writes it and increments it, and
     * resetSequenceId sets it back to 1.
     */
    private static int mParamSequence = 1;
    private static final String YSDK_STAT_CONFIG = "YSDK_STAT_CONFIG";
    private static final String YSDK_UUID = "uuid";
    /**
     * In-memory copy of the persisted UUID; empty until getUUID first loads or generates it.
     */
    private static String mUUID = "";
    private static Context mApplicationContext = null;


    /**
     * Adds login and device identity fields. Any Throwable from the lookups is reported with the
     * map, which is still returned.
     */
    protected static Map addUserLogParams(Map user, String openID, int platform) {
        if (user == null) {
            user = new HashMap();
        }

        try {
            addUserLogParamsInner(user, openID, platform);
        } catch (Throwable e) {
            StatHelper.reportStatError(user, e);
        }
        return user;
    }

    private static void addUserLogParamsInner(Map user, String openID, int platform) {
        int loginPlatform = platform;
        String loginOpenid = openID;
        // An empty openID replaces both the id and the platform with the stored login record, so
        // the platform argument is ignored. normalParam passes "" and 0 and therefore always gets
        // the login record's values.
        if (TextUtils.isEmpty(openID)) {
            UserLoginRet info = UserApi.getInstance().getLoginRecord();
            loginOpenid = info.open_id;
            loginPlatform = info.platform;
        }
        //转换一下自定义的登录平台字段
        switch (loginPlatform) {
            // Platform 1 maps to "qq", 2 to "wx" and 7 to "guest". Any other value is written as
            // its decimal text, so platform 5 gives login_type "5". login_id is the same open id
            // in every branch.
            case 1:
                user.put("login_id", loginOpenid);
                user.put("login_type", "qq");
                break;
            case 2:
                user.put("login_id", loginOpenid);
                user.put("login_type", "wx");
                break;
            case 7:
                user.put("login_type", "guest");
                user.put("login_id", loginOpenid);
                break;
            default:
                user.put("login_type", String.valueOf(loginPlatform));
                user.put("login_id", loginOpenid);
                break;
        }

        // user_id repeats the same open id written to login_id.
        user.put("user_id", loginOpenid);
        user.put("qimei", StatApi.getQImei());
        user.put("qimei36", DeviceUtils.getQImei36());
        user.put("imei", StatApi.getInstance().getIMEI());
        String[] imeis = DeviceUtils.getImeis(YSDKSystem.getInstance().getApplicationContext());
        // imei1 and imei2 take the first two array entries. A one-element array gives imei1 that
        // entry and imei2 null, and a null or empty array gives null for both.
        user.put("imei1", (imeis == null || imeis.length <= 0) ? null : imeis[0]);
        user.put("imei2", (imeis == null || imeis.length <= 1) ? null : imeis[1]);
        user.put("imsi1", DeviceUtils.getImsi(getApplicationContext()));
        user.put("mac", DeviceUtils.getMacAddress(getApplicationContext()));
        user.put("uuid", getUUID(getApplicationContext()));
        user.put("oaid", DeviceUtils.getOAID());
        user.put("guid", null);
        user.put("country", Locale.getDefault().getCountry());
        user.put("timezone", TimeZone.getDefault().getID());

        user.put("yyb_installed", StatApi.getYYBInstallState());
    }


    /**
     * Adds device, OS, host app and session fields. sdk_version, sdk_o_version and ysdk_version
     * all carry the same YSDKSystem version, and ip and wifi_bssid are fixed to the placeholder.
     */
    protected static Map addDeviceLogParams(Map device) {
        if (device == null) {
            device = new HashMap();
        }

        try {
            device.put("sdk_version", YSDKSystem.getInstance().getVersion());
            device.put("sdk_o_version", YSDKSystem.getInstance().getVersion());
            device.put("android_id", DeviceUtils.getAndroidId(YSDKSystem.getInstance().getApplicationContext()));
            device.put("android_id_sdcard",DeviceUtils.getAndroidIdInSdCard(YSDKSystem.getInstance().getApplicationContext()));
            device.put("ip", DEFAULT_VAL);
            device.put("locale", Locale.getDefault().toString());
            device.put("network_type", APNUtil.getNetworkType(getApplicationContext()));
            device.put("wifi_bssid", DEFAULT_VAL);
            device.put("brand", DeviceUtils.getBrand());
            device.put("model", DeviceUtils.getModel());
            device.put("resolution", DeviceUtils.getAbsolutelyResolution(getApplicationContext()));
            device.put("dpi", String.valueOf(DeviceUtils.getDpi(getApplicationContext())));
            device.put("os_type", "android");
            device.put("os_version", DeviceUtils.getSystemVersion());
            device.put("ysdk_version", YSDKSystem.getInstance().getVersion());
            device.put("media_type", PackageUtils.getPackageName(getApplicationContext()));
            device.put("media_version", PackageUtils.getAppVersionName(getApplicationContext()));
            device.put("media_channel", YSDKSystem.getInstance().getChannelId());
            device.put("session_id", YSDKLifeCycle.getSessionId());//会话id
            device.put("session_start_time", YSDKLifeCycle.getSessionStartTime());//会话开始时间
            device.put("last_session_id", YSDKLifeCycle.getLastSessionId());//上一次会话id

            device.put("sn", StatApi.getSN());
        } catch (Throwable e) {
            StatHelper.reportStatError(device, e);
        }
        return device;
    }

    /**
     * Adds package, channel, app name and version fields. Unlike the other helpers it has no
     * catch, so an exception from these lookups reaches the caller.
     */
    protected static Map addAppLogParams(Map app) {
        if (app == null) {
            app = new HashMap();
        }
        app.put("package_name", getApplicationContext().getPackageName());
        app.put("channel_id", YSDKSystem.getInstance().getChannelId());
        app.put("app_name", PackageUtils.getAppName(getApplicationContext()));
        app.put("app_version", PackageUtils.getAppVersionName(getApplicationContext()));
        app.put("appVersionName", YSDKSystem.getInstance().getGameVersionName());
        app.put("appVersionCode", String.valueOf(YSDKSystem.getInstance().getGameVersionCode()));
        return app;
    }


    /**
     * Location is not collected: longitude, latitude, province, city and district are all set to
     * "-1".
     */
    protected static Map addLocationLogParams(Map location) {
        if (null == location) {
            location = new HashMap();
        }
        try {
            location.put("longitude", DEFAULT_VAL);
            location.put("latitude", DEFAULT_VAL);
            location.put("province", DEFAULT_VAL);
            location.put("city", DEFAULT_VAL);
            location.put("district", DEFAULT_VAL);
        } catch (Throwable e) {
            StatHelper.reportStatError(location, e);
        }
        return location;
    }

    protected static Map addSequenceLogParams(Map t) {
        if (t == null) {
            t = new HashMap();
        }
        // A random UUID with its four dashes removed, giving 32 hex characters per log entry.
        String logId = UUID.randomUUID().toString().replace("-", "");

        // Post-increment: the first call after a reset writes "1" and leaves the counter at 2.
        t.put("sequence", String.valueOf(mParamSequence++));
        t.put("report_type", "0");

        t.put("log_id", logId);
        t.put("log_version", YSDKSystem.getInstance().getVersion());
        return t;
    }

    protected static Map addPluginParams(Map t) {
        if (t == null) {
            t = new HashMap();
        }
        try {

            t.put("plugin_version", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
            // plugin_host_version is the fixed value "2", while plugin_version comes from the
            // loaded plugin.
            t.put("plugin_host_version",String.valueOf(2));

        } catch (Throwable e) {
            StatHelper.reportStatError(t, e);
        }
        return t;
    }

    protected static Map addBizId(Map t) {
        if (t == null) {
            t = new HashMap();
        }
        t.put("biz_id", "ysdk");
        t.put("open_platform_id",YSDKSystem.getInstance().getQQAppId());
        return t;
    }

    /**
     * Writes event_code and event_time on the event map and packs the detail fields into one
     * encoded event_value string. When tmp is given, the detail fields are written into the
     * caller's own map rather than a copy.
     */
    protected static Map addEventLogParams(Map event, String eventName, long eventTime, int result, String resultMsg, int platform, Map tmp) {
        if (event == null) {
            event = new HashMap();
        }
        Map smallInfo = tmp;
        try {
            event.put("event_code", eventName);
            event.put("event_time", String.valueOf(eventTime));
            if (null == smallInfo) {
                smallInfo = new HashMap();
            }
            smallInfo.put("architecture", "");
            smallInfo.put("is_64ibt", "");
            smallInfo.put("cpu_model", "");
            smallInfo.put("cpu_core_number", String.valueOf(DeviceUtils.getCpuCoreNumber()));
            smallInfo.put("param_FailCode", result + "");
            smallInfo.put("detail_msg", resultMsg);
            // The WX app id is used only for platform 2; platform 1 and every other value use the
            // QQ app id.
            if (2 == platform) {
                smallInfo.put("appid", YSDKSystem.getInstance().getWXAppId());
            } else if (1 == platform) {
                smallInfo.put("appid", YSDKSystem.getInstance().getQQAppId());
            }else {
                smallInfo.put("appid", YSDKSystem.getInstance().getQQAppId());
            }
            smallInfo.put("open_platform_id",YSDKSystem.getInstance().getQQAppId());
            // App fields are added to the detail map, not the event map, so they end up inside
            // event_value. Every value must be a String for generateParams.
            smallInfo = addAppLogParams(smallInfo);
            event.put("event_value", generateParams(smallInfo));
            event.put("event_value_format", "1");
        } catch (Throwable e) {
            StatHelper.reportStatError(event, e);
        }

        return event;
    }

    /**
     * Fills one map with device, user and app fields, in that order, for a generic event report.
     * User fields come from the stored login record because the open id passed is empty.
     */
    public static HashMap normalParam(HashMap eventCodeMap) {
        if (eventCodeMap == null) {
            eventCodeMap = new HashMap();
        }

        addDeviceLogParams(eventCodeMap);
        addUserLogParams(eventCodeMap, "", 0);
        addAppLogParams(eventCodeMap);

        return eventCodeMap;
    }

    /**
     * Adds platform, result, tag, current-time and app id fields for a report; only platform 2
     * takes the WX app id, all others the QQ app id. The open id is concatenated with "", so a
     * null openid is stored as the text "null".
     */
    protected static Map addNormalParam(int result, String resultMsg, int platform, String openid, Map exchangeInfo) {
        if (exchangeInfo == null) {
            exchangeInfo = new HashMap();
        }

        exchangeInfo.put("paltform", platform + "");
        exchangeInfo.put("param_FailCode", result + "");
        exchangeInfo.put("detail_msg", resultMsg);

        exchangeInfo.put("sdk_tag", YSDKSystem.getInstance().getTag());
        exchangeInfo.put("sdk_o_tag", YSDKSystem.getInstance().getTag());

        // timestamp is the current time in milliseconds as decimal text.
        exchangeInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (2 == platform) {
            exchangeInfo.put("appid", YSDKSystem.getInstance().getWXAppId());
        } else {
            exchangeInfo.put("appid", YSDKSystem.getInstance().getQQAppId());
        }
        exchangeInfo.put("open_id", openid + "");

        return exchangeInfo;
    }

    /**
     * Builds the common fields for an exception report: business ids, a new sequence number and
     * log id, host app details and session ids.
     */
    public static Map addExceptionParam(Map commonInfo) {
        if (commonInfo == null) {
            commonInfo = new HashMap();
        }
        try {
            commonInfo = addBizId(commonInfo);
            commonInfo = addSequenceLogParams(commonInfo);
            commonInfo.put("app_name", PackageUtils.getAppName(getApplicationContext()));
            commonInfo.put("media_type", PackageUtils.getPackageName(getApplicationContext()));
            commonInfo.put("media_version", PackageUtils.getAppVersionName(getApplicationContext()));
            commonInfo.put("media_channel", YSDKSystem.getInstance().getChannelId());
            commonInfo.put("session_id", YSDKLifeCycle.getSessionId());//会话id
            commonInfo.put("session_start_time", YSDKLifeCycle.getSessionStartTime());//会话开始时间
            commonInfo.put("last_session_id", YSDKLifeCycle.getLastSessionId());//上一次会话id

        } catch (Exception e) {
            // Only an Exception is caught here. The partial map is sent at once as a failed
            // YSDK_Report_Error event and is still returned to the caller.
            StatApi.getInstance().reportEvent("YSDK_Report_Error", false, -1, -1, commonInfo, null, true);
        }

        return commonInfo;
    }

    /**
     * The next addSequenceLogParams call after this writes sequence "1".
     */
    public static void resetSequenceId() {
        mParamSequence = 1;
    }

    /**
     * Caches the first non-null context from YSDKSystem. While it returns null, each call asks
     * again.
     */
    protected static Context getApplicationContext() {
        if (mApplicationContext == null) {
            mApplicationContext = YSDKSystem.getInstance().getApplicationContext();
        }
        return mApplicationContext;
    }


    /**
     * Serialises the map as key=value pairs joined by "&", URL-encoding each key and value, then
     * URL-encodes the whole joined string once more and appends ";". For entries a→"1" and b→"2",
     * the inner text is encode(a)=encode(1)&encode(b)=encode(2), and the result is encode of that
     * text plus ";". Pair order follows the map's iteration order. Keys and values are cast to
     * String, so any other type throws ClassCastException.
     */
    private static String generateParams(Map param) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        @SuppressWarnings("rawtypes")
        Iterator iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry v = (Map.Entry) iterator.next();
            if (v == null) {
                continue;
            }
            // Only the first written pair is not preceded by "&"; i counts that pair so later ones
            // get the separator.
            if (i == 0) {
                builder.append(YSDKURLUtils.getUrlEncodeValue((String) v.getKey()));
                builder.append("=");
                builder.append(YSDKURLUtils.getUrlEncodeValue((String) v.getValue()));
                ++i;
                continue;
            } else {
                builder.append("&");
            }
            builder.append(YSDKURLUtils.getUrlEncodeValue((String) v.getKey()));
            builder.append("=");
            builder.append(YSDKURLUtils.getUrlEncodeValue((String) v.getValue()));
        }
        return YSDKURLUtils.getUrlEncodeValue(builder.toString()) + ";";
    }

    // 获取UUID, 首次生成后保存在SharedPreferences中
    private static String getUUID(Context mContext) {
        // Lookup order is the in-memory value, then the "uuid" entry in the private
        // YSDK_STAT_CONFIG preferences, then a new 32-hex-character UUID that is saved. apply
        // writes asynchronously, but mUUID is set first, so later calls in this process reuse it.
        // If anything throws, the current mUUID, possibly empty, is returned.
        try {
            if (TextUtils.isEmpty(mUUID)) {
                SharedPreferences mPreferences = mContext.getSharedPreferences(
                        YSDK_STAT_CONFIG, Context.MODE_PRIVATE);
                if (mPreferences.contains(YSDK_UUID)) {
                    mUUID = mPreferences.getString(YSDK_UUID, "");
                }
                if (TextUtils.isEmpty(mUUID)) {
                    mUUID = UUID.randomUUID().toString().replace("-", "");

                    SharedPreferences.Editor edit = mPreferences.edit();
                    edit.putString(YSDK_UUID, mUUID);
                    edit.apply();
                }
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }
        return mUUID;
    }
}
