/*
 * Builds the query strings and handles the responses for HTTP requests whose endpoint path a
 * subclass fixes at construction. generateBaseParams collects plain parameters (timestamp, appid,
 * sig, versions, app and device data), and generateEncryptMap collects device parameters.
 * getBaseParams(platform, openId, extra) appends the plain pairs, then an "sk=default&sf=..." pair
 * whose value is the device pairs encrypted with the same timestamp. getBaseUrl joins a domain,
 * cached in a static field and passed through HttpDNSManager, with the path. mHttpResponseHandler
 * turns raw results into the subclass's onRequestSuccess or onRequestFailure calls and reports
 * each one with its elapsed time since requestTime.
 */
package com.tencent.ysdk.shell.framework.request;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.encrypt.HttpRequestEncryptFactory;
import com.tencent.ysdk.shell.framework.request.encrypt.SigEncryptHelper;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.apk.YYBUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import org.json.JSONException;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class HttpRequest {

    /**
     * Separator placed before every key=value pair, so built strings start with "&" (for example
     * "&timestamp=1&appid=2").
     */
    public static final String HTTP_REQ_ENTITY_JOIN = "&";
    public static final String HTTP_REQ_ENTITY_MERGE = "=";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_APPID = "appid";
    public static final String PARAM_SIG = "sig";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_OPENID = "openid";
    public static final String PARAM_OFFERID = "offerid";
    public static final String PARAM_PLATFORM_LOGIN = "loginplatform";
    public static final String PARAM_ORIENTATION = "orientation";
    public static final String PARAM_RESOULUTION = "resolution";
    public static final String PARAM_MODEL = "pay_model";
    public static final String PARAM_BRAND = "pay_brand";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_QIMEI36 = "qimei36";
    public static final String PARAM_OPERATOR = "operator";
    public static final String PARAM_APN = "apn";
    public static final String PARAM_ANDROID = "pay_os";
    private static final String PARAM_PLUGIN_VERSION = "ysdk_plugin_version";
    public static final String PARAM_APP_NAME = "app_name";
    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_QQ_APPID = "qq_appid";
    public static final String PARAM_WX_APPID = "wx_appid";
    public static final String PARAM_CHANNEL_ID = "channel_id";
    public static final String PARAM_YYB_INSTALL = "yyb_install";
    public static final String PARAM_YYB_VER = "yyb_vercode";
    public static final String PARAM_YYB_NAME = "yyb_vername";
    public static final String PARAM_YYB_APP = "yyb_app";
    public static final String PARAM_ENCRYPT_TYPE = "sk";
    public static final String PARAM_ENCRYPT_VAL = "sf";

    public static final String PARAM_QIMEI = "qimei";

    public static final String PARAM_ANTIADDICT_SWITCH = "anti_hope_switch";
    public static final String PARAM_IMEI2 = "imei2";


    public static final String ENCRYPT_TYPE_DEFAULT_VAL = "default";

    public static final String DURATION_TIME = "duration_time";

    private static final String LOG_TAG = "YSDK_REQUEST";
    protected String path = "";
    public HashMap cookieInfo = new HashMap<>();


    /**
     * A null or empty path is stored as "", so getBaseUrl yields just the domain rather than
     * appending "null".
     */
    protected HttpRequest(String inUrl) {
        if (TextUtils.isEmpty(inUrl)) {
            Logger.d("YSDK_REQUEST", "path is null");
            inUrl = "";
        }
        this.path = inUrl;
    }

    /**
     * Start time used for duration_time and requestCost; it stays 0 unless set, in which case
     * those values equal the current epoch milliseconds.
     */
    protected long requestTime = 0L;
    public byte[] data = null;
    /**
     * When false, generateEncryptMap leaves out imei, qimei and imei2; the other device fields are
     * still sent.
     */
    protected boolean reportIMEI = true;

    /**
     * No-op hook that subclasses can override to adjust the connection.
     */
    public void setURLConnectionCustomParam(HttpURLConnection conn) {

    }

    /**
     * Same as the three-argument form with no extra parameters; the encrypted part then holds only
     * device fields.
     */
    protected String getBaseParams(ePlatform platform, String openId) {


        return getBaseParams(platform, openId, null);
    }


    /**
     * Strips the single leading "&" that getEncryptParams adds, so "&a=1&b=2" is encrypted as
     * "a=1&b=2". Input that is null, empty or only "&" yields "" without calling the encryptor.
     */
    private String encrypt(String timestamp, String raw) {
        if (!TextUtils.isEmpty(raw)) {
            if (raw.startsWith("&")) {
                raw = raw.substring(1);
            }
            raw = TextUtils.isEmpty(raw) ? "" : HttpRequestEncryptFactory.getHttpRequestEncrypt().encrypt(timestamp, raw);
        } else {
            raw = "";
        }
        return raw;
    }

    /**
     * Throws RuntimeException when the configured id is invalid: a WX id must be non-empty and
     * start with "wx", and a QQ id must be non-empty and parse to a long above 0. A non-numeric QQ
     * id makes Long.parseLong throw NumberFormatException.
     */
    private String getAppIdByPlatform(ePlatform platform) {
        String appId;
        if (platform.val() == ePlatform.WX.val()) {
            appId = YSDKSystem.getInstance().getWXAppId();
            if (TextUtils.isEmpty(appId) || !appId.startsWith("wx")) {
                throw new RuntimeException("应用WXAppid配置错误，请检查YSDKConfig.ini");
            }

        } else {
            appId = YSDKSystem.getInstance().getQQAppId();
            if (TextUtils.isEmpty(appId) || Long.parseLong(appId) <= 0) {
                throw new RuntimeException("应用QQAppid配置错误，请检查YSDKConfig.ini");
            }
        }
        return appId;
    }


    protected Map generateBaseParams(ePlatform platform, String openId) {
        Map baseParams = new HashMap<>();
        // Platforms other than QQ and WX take their appid from the QQ configuration
        ePlatform appIdPlatform = platform;
        if (ePlatform.QQ != platform && ePlatform.WX != platform) {
            appIdPlatform = ePlatform.QQ;
        }
        String sig = "";
        // One timestamp is shared by the plain "timestamp" pair, the sig and the encryption of the
        // device pairs.
        String timestamp = String.valueOf(System.currentTimeMillis());
        baseParams.put(PARAM_TIMESTAMP, timestamp);
        // This call is outside the try, so a misconfigured appid aborts the whole request build
        // instead of leaving an empty value.
        baseParams.put(PARAM_APPID, getAppIdByPlatform(appIdPlatform));
        try {
            sig = SigEncryptHelper.getSig(timestamp, getAppIdByPlatform(appIdPlatform), openId,
                    YSDKSystem.getInstance().getVersion());
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
            Logger.e(LOG_TAG, e);
        }

        baseParams.put(PARAM_SIG, sig);
        baseParams.put(PARAM_VERSION,
                YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getVersion()));
        baseParams.put(PARAM_OPENID, YSDKURLUtils.getUrlEncodeValue(openId));


        // loginplatform keeps the caller's platform even when the appid was taken from the QQ
        // configuration.
        baseParams.put(PARAM_PLATFORM_LOGIN, platform.val());

        baseParams.put(PARAM_ANDROID, Build.VERSION.SDK_INT);
        baseParams.put(PARAM_PLUGIN_VERSION,
                YSDKURLUtils.getUrlEncodeValue(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()))
        );
        // Any exception while reading the package info sets yyb_install to 0 and skips the name,
        // version code, label and the switch put in this block.
        try {
            PackageInfo pkgInfo = YYBUtils.getInstalledYYBInfo();
            if (pkgInfo != null) {
                baseParams.put(PARAM_YYB_INSTALL,
                        YSDKURLUtils.getUrlEncodeValue(String.valueOf(1)));
                baseParams.put(PARAM_YYB_NAME,
                        YSDKURLUtils.getUrlEncodeValue(String.valueOf(pkgInfo.versionName))
                );
                baseParams.put(PARAM_YYB_VER,
                        YSDKURLUtils.getUrlEncodeValue(String.valueOf(pkgInfo.versionCode))
                );
                baseParams.put(PARAM_YYB_APP,
                        YSDKURLUtils.getUrlEncodeValue(String.valueOf(pkgInfo.applicationInfo.loadLabel(
                                YSDKSystem.getInstance().getApplicationContext().getPackageManager())))
                );
            } else {
                baseParams.put(PARAM_YYB_INSTALL,
                        YSDKURLUtils.getUrlEncodeValue(String.valueOf(0)));
            }
            baseParams.put(PARAM_ANTIADDICT_SWITCH, YSDKSystem.getInstance().getAntiAddictionSwitch());
        } catch (Exception e) {
            baseParams.put(PARAM_YYB_INSTALL,
                    YSDKURLUtils.getUrlEncodeValue(String.valueOf(0)));
            Logger.e(LOG_TAG, "get YYBInstallInfo err");
        }
        baseParams.put(PARAM_APP_NAME,
                YSDKURLUtils.getUrlEncodeValue(PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext())));
        baseParams.put(PARAM_APP_VERSION,
                YSDKURLUtils.getUrlEncodeValue(PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext())));
        baseParams.put(PARAM_QQ_APPID,
                YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getQQAppId()));
        baseParams.put(PARAM_WX_APPID,
                YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getWXAppId()));
        baseParams.put(PARAM_OFFERID,
                YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        baseParams.put(PARAM_CHANNEL_ID,
                YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getChannelId()));

        baseParams.put(PARAM_ORIENTATION,
                YSDKURLUtils.getUrlEncodeValue(String.valueOf(DeviceUtils.getOrientation(
                        YSDKSystem.getInstance().getApplicationContext()))));
        baseParams.put(PARAM_RESOULUTION, YSDKURLUtils.getUrlEncodeValue(
                DeviceUtils.getResolution(YSDKSystem.getInstance().getApplicationContext())));
        // Puts the anti-addiction switch again, so the key is present even when the try block
        // above failed before reaching it.
        baseParams.put(PARAM_ANTIADDICT_SWITCH, YSDKSystem.getInstance().getAntiAddictionSwitch());
        return baseParams;
    }

    /**
     * Copies the caller's extra parameters and then adds device fields, so a device field replaces
     * an extra parameter with the same key. Brand and model are added only when non-empty, and
     * qimei36, operator and apn are always added, so the result is never empty.
     */
    protected Map generateEncryptMap(Map map) {
        Map encryptMap = new HashMap();
        if (map != null && !map.isEmpty()) {
            encryptMap.putAll(map);
        }
        if (!TextUtils.isEmpty(DeviceUtils.getBrand())) {
            encryptMap.put(PARAM_BRAND,
                    YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getBrand()));
        }

        if (!TextUtils.isEmpty(DeviceUtils.getModel())) {
            encryptMap.put(PARAM_MODEL,
                    YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getModel()));
        }
        if (reportIMEI) {

            encryptMap.put(PARAM_IMEI,
                    YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getImei(
                            YSDKSystem.getInstance().getApplicationContext())));
            encryptMap.put(PARAM_QIMEI, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getQImei()));
            encryptMap.put(PARAM_IMEI2, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.buildImei2WithOAID(
                    YSDKSystem.getInstance().getApplicationContext())));
        }

        encryptMap.put(PARAM_QIMEI36,
                YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getQImei36()));

        encryptMap.put(PARAM_OPERATOR,
                YSDKURLUtils.getUrlEncodeValue(APNUtil.getSimOperator(
                        YSDKSystem.getInstance().getApplicationContext())));
        encryptMap.put(PARAM_APN,
                YSDKURLUtils.getUrlEncodeValue(APNUtil.getNetworkType(
                        YSDKSystem.getInstance().getApplicationContext())));
        return encryptMap;
    }

    /**
     * Result has the form "&k=v&...&sk=default&sf=<encrypted>". Pair order follows HashMap
     * iteration and is not fixed, so the receiving side must not depend on it.
     */
    protected String getBaseParams(ePlatform platform, String openId, Map extraParms) {
        Map baseMap = generateBaseParams(platform, openId);
        Map encryptMap = generateEncryptMap(extraParms);

        return getBaseParams(baseMap) + HTTP_REQ_ENTITY_JOIN + getEncryptParams((String) baseMap.get(PARAM_TIMESTAMP),
                encryptMap);
    }

    /**
     * Each value is expected to be URL-encoded already; the joined string, for example
     * "&imei=x&apn=wifi", is encrypted as a whole with the timestamp. A null or empty map yields
     * "", with no sk or sf pairs.
     */
    protected String getEncryptParams(String timestamp, Map encryptMap) {
        StringBuilder url = new StringBuilder();
        if (encryptMap != null && !encryptMap.isEmpty()) {
            Iterator it = encryptMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                url.append(HTTP_REQ_ENTITY_JOIN);
                url.append((String) entry.getKey()).append(HTTP_REQ_ENTITY_MERGE).append(entry.getValue());
            }
            return PARAM_ENCRYPT_TYPE + HTTP_REQ_ENTITY_MERGE + ENCRYPT_TYPE_DEFAULT_VAL + HTTP_REQ_ENTITY_JOIN +
                    PARAM_ENCRYPT_VAL + HTTP_REQ_ENTITY_MERGE + encrypt(timestamp, url.toString());
        }
        return "";

    }

    /**
     * Values are appended with String.valueOf semantics, so Integer entries such as pay_os appear
     * as their decimal text.
     */
    private String getBaseParams(Map baseParams) {
        StringBuilder url = new StringBuilder();
        Iterator it = baseParams.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            url.append(HTTP_REQ_ENTITY_JOIN);
            url.append((String) entry.getKey()).append(HTTP_REQ_ENTITY_MERGE).append(entry.getValue());
        }
        return url.toString();
    }


    protected abstract String getUrl();


    protected abstract void onRequestSuccess(int flag, SafeJSONObject response);

    protected abstract void onRequestFailure(int flag, String response);

    /**
     * Domain plus path; if no domain is configured this is just the path.
     */
    protected String getBaseUrl() {
        return getDomain() + this.path;
    }

    /**
     * Caches the configured domain in the static HTTP_DOMAIN for all instances. An empty
     * configuration returns "" and leaves the cache empty, so the next call reads the
     * configuration again.
     */
    private String getDomain() {
        String domain;
        if (YSDKTextUtils.ckIsEmpty(HTTP_DOMAIN)) {
            HTTP_DOMAIN = YSDKSystem.getInstance().getDomain();
            if (YSDKTextUtils.ckIsEmpty(HTTP_DOMAIN)) {
                Logger.e(LOG_TAG, "Domain is not found in config file");
                return "";
            }
        }
        domain = HTTP_DOMAIN;

        return HttpDNSManager.getInstance().getHttpDns(domain);
    }


    public String getOriginHostName() {
        if (YSDKTextUtils.ckIsEmpty(HTTP_ORIGIN_HOST)) {
            HTTP_ORIGIN_HOST = YSDKSystem.getInstance().getDomain()
                    .replace("https://", "").replace("http://", "");
            if (YSDKTextUtils.ckIsEmpty(HTTP_ORIGIN_HOST)) {
                Logger.e(LOG_TAG, "OriginHostName is not found in config file");
                return "";
            }

            Logger.e(LOG_TAG, "OriginHostName=" + HTTP_ORIGIN_HOST);
        }
        return HTTP_ORIGIN_HOST;
    }

    protected static String HTTP_DOMAIN = "";
    protected static String HTTP_ORIGIN_HOST = "";


    /**
     * Shared by every response of this request; both callbacks read path and requestTime from the
     * enclosing object.
     */
    public HTTPRequestHandler mHttpResponseHandler = new HTTPRequestHandler() {

        @Override
        public void onFailure(int statusCode, String responseBody) {
            // Status 0 gives 100000, any status above 300 gives 100102, and 1 to 300 gives 100000.
            // For example 404 leads to onRequestFailure(100102, "<body> statusCode=404").
            int errCode = 100000;
            if (statusCode != 0) {
                errCode = statusCode > 300 ? 100102
                        : 100000;
            }

            String errorMsg = responseBody + " statusCode=" + statusCode;
            onRequestFailure(errCode, errorMsg);
            reportHttpRequestEvent(statusCode, -1, "http request failed", errCode);
        }

        @Override
        public void onSuccess(int statusCode, String responseBody) {
            try {
                // An empty body is only logged and reported with 100103; neither subclass callback
                // runs.
                if (YSDKTextUtils.ckIsEmpty(responseBody)) {
                    Logger.e(LOG_TAG, "responseBody is null");
                    reportHttpRequestEvent(statusCode, 0, "responseBody is null", 100103);
                    return;
                }
                SafeJSONObject response;
                int errCode = 0;
                try {
                    response = new SafeJSONObject(responseBody);
                    // getInt throws JSONException when "ret" is missing or not a number, which
                    // routes to onRequestFailure with 100104.
                    int statusCode_new = response.getInt("ret");
                    if (response.has("errcode")) {
                        errCode = response.getInt("errcode");
                    } else {
                        // Without "errcode", the reported error code is the "ret" value, so ret 0
                        // is reported as error code 0.
                        errCode = statusCode_new;
                    }
                    // Adds the elapsed milliseconds since requestTime to the JSON before the
                    // subclass sees it.
                    response.put(DURATION_TIME, System.currentTimeMillis() - requestTime);
                    onRequestSuccess(statusCode_new, response);
                } catch (JSONException e) {
                    errCode = 100104;
                    onRequestFailure(errCode, responseBody);
                }
                reportHttpRequestEvent(statusCode, 0, "http request success", errCode);
            } catch (Exception e) {
                StatHelper.reportStatError(null, e);
                Logger.e(LOG_TAG, e);
            }
        }

        // retCode is -1 for transport failures and 0 whenever a response arrived, even if it
        // failed to parse; errCode carries the finer result.
        public void reportHttpRequestEvent(int statusCode, int retCode, String msg, int errCode) {
            Map statMap = new HashMap();
            statMap.put("path", path);
            statMap.put("requestCost", String.valueOf(System.currentTimeMillis() - requestTime));
            statMap.put("statusCode", String.valueOf(statusCode));
            statMap.put("errorCode", String.valueOf(errCode));
            StatHelper.reportApiEventWithDeviceInfo("ysdkHttpRequest", retCode, msg, statMap, requestTime, true);
        }
    };
}
