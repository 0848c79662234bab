/*
 * Runs free login inside a cloud-game environment on top of the cloud-game SDK. The constructor
 * binds one handler to looper 0 and one to looper 1, then registers the SDK event listener and
 * initialises the SDK once. It records in cgSdkReady whether that init succeeded. A login request
 * posts a message to either handler, and the handler runs loginAsync, which picks a login flow
 * from the stored cloud info's login mode and passes FreeLoginCallback as the result sink. Every
 * outcome ends in deliverLoginResult, which keeps the result as the login record and notifies the
 * registered user listener. Cloud platform, channel and business IDs are read from system
 * properties.
 */
package app.login.freelogin;

import app.sdk.core.impl.module.BaseLoginModule;
import app.sdk.core.impl.module.user.LoginReporter;
import app.sdk.core.impl.module.user.cloud.CgUserInterface;
import app.sdk.core.impl.module.user.cloud.CloudLoginService;
import app.sdk.core.impl.module.report.ReportUtil;
import app.sdk.core.impl.module.user.cloud.base.CgInfo;
import app.sdk.core.impl.module.user.cloud.base.DebugLog;
import app.sdk.core.impl.module.user.cloud.base.CloudValidator;
import app.sdk.core.impl.module.user.cloud.base.LoginManager;
import app.sdk.core.impl.module.user.cloud.base.LoginCallback;
import app.sdk.core.impl.module.user.cloud.base.parser.CgEventParser;
import app.sdk.core.impl.module.user.cloud.base.event.CgEvent;
import app.sdk.core.impl.module.user.cloud.base.event.CgInitEvent.CgInitEventBuilder;
import app.sdk.core.impl.common.log.Logger2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FreeLoginUserModule extends BaseLoginModule implements CgUserInterface, CloudLoginService {

    /**
     * Cloud info used by the next login. launch and setCgInfo replace it, and loginAsync reads it
     * on whichever looper runs.
     */
    private CgInfo cgInfo = new CgInfo();
    /**
     * Package-visible so that CgEventListener can parse client events with it.
     */
    CgEventParser eventParser = new CgEventParser();

    private  String platformId; //平台ID
    private  String bizId;//业务线ID

    /**
     * Set once registration and the init attempt have both run, whatever the init result. If
     * registration throws first, it stays false, so initCgSdkOnce can try again.
     */
    private AtomicBoolean initDone = new AtomicBoolean(false);
    /**
     * True only when CgSdk init returned without throwing; loginWith2 and sendGameEvent2 refuse to
     * call the SDK while it is false.
     */
    private AtomicBoolean cgSdkReady = new AtomicBoolean(false);

    /**
     * Both handlers run loginAsync: this one for message code 1 on looper 0, and backgroundHandler
     * for code 2 on looper 1.
     */
    private Handler mainHandler;
    private Handler backgroundHandler;

    private UserListener userListener;
    /**
     * The last delivered result, cleared by logout; getLoginRecord substitutes a default when it
     * is null.
     */
    private UserLoginRet loginRecord;

    /**
     * Registered with the SDK in registerCgEvent; it holds this module so it can reach
     * eventParser.
     */
    protected CgSdkEvent cgEvent = new CgEventListener(this);

    /**
     * A single callback shared by every login run; it reports back through deliverLoginResult.
     */
    private  final LoginCallback loginCallback = new FreeLoginCallback(this);


    /**
     * Looper 0 drives main login and looper 1 drives background login; SDK registration and init
     * then run synchronously on the constructing thread.
     */
    public FreeLoginUserModule() {
        super.init();
        DebugLog.info("FreeLoginUserModule init start");
        Looper mainLooper = YSDKSystem.getInstance().getLooper(0);
        mainHandler = new MainLoginHandler(mainLooper);

        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        backgroundHandler = new BackgroundLoginHandler(bgLooper);

        initCgSdkOnce();
        DebugLog.info("FreeLoginUserModule init finish");
    }

    /**
     * Reads an Android system property through reflection on android.os.SystemProperties. Any
     * failure, such as a missing class or method or an invoke error, is logged and the default is
     * returned.
     */
    private static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
            // get is static, so the receiver argument passed to invoke is ignored.
            value = (String) (get.invoke(clazz, new Object[]{propName, defaultValue}));
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "getSysProperty fail " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Only message code 1 starts a login; other codes are ignored.
     */
    private class MainLoginHandler extends Handler {
        public MainLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Logger2.info("YSDK_LOGIN", "loginAsync");
                FreeLoginUserModule.this.loginAsync();
            }
        }
    }

    /**
     * Background counterpart of MainLoginHandler; it reacts only to code 2.
     */
    private class BackgroundLoginHandler extends Handler {
        public BackgroundLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                Logger2.info("YSDK_LOGIN", "loginAsync in bg");
                FreeLoginUserModule.this.loginAsync();
            }
        }
    }



    /**
     * Central exit for every login outcome. A null result is replaced by failure ret 1, flag 3104,
     * so the listener still gets a result.
     */
    void deliverLoginResult(FreeLoginRet ret) {
        if (ret == null) {
            ret = new FreeLoginRet();
            ret.ret = 1;
            ret.flag = 3104;
            ret.msg = "notify game login ret is null";
        }

        // The stored record is the FreeLoginRet itself; the listener receives a separate
        // UserLoginRet copy.
        ret.setLoginType(0);
        loginRecord = ret;

        UserLoginRet r = new UserLoginRet();
        r.copy(loginRecord);
        r.platform = ret.platform;
        // The type-6 token is tagged 3 when the platform equals ePlatform.WX's value, and 1 for
        // any other platform.
        int type = 1;
        if (r.platform == ePlatform.WX.val()) {
            type = 3;
        }
        r.getTokenByType(6).type = type;

        // Without a listener the result is only stored, and it can be read back through
        // getLoginRecord.
        if (userListener != null) {
            userListener.OnLoginNotify(r);
        }
    }


    /**
     * Sends a free-login report with event type 7; flag and msg come from the result, and endTime
     * is passed through unchanged.
     */
    public static void reportFreeLoginEvent(FreeLoginRet ret, long endTime) {
        Logger2.info("reportFreeLoginEvent");
        Map<String, String> mp = new HashMap<>();
        // If building the extension map throws, the entries already put remain and the report is
        // still sent.
        try {
            mp.put("isCloudEnv", "1");
            mp.put("isFirst", String.valueOf(ret.getUserType()));
            mp.put("channel", YSDKSystem.getInstance().getChannelId());
            mp.put("regChannel", ret.getRegChannel());
            mp.put("offerid", YSDKSystem.getInstance().getOfferId());
        } catch (Exception e) {
            Logger2.error("sandbox", e);
        }

        ReportUtil.reportEvent("YSDK_User_Login_LocalLogin_FREELOGIN", ret.flag, ret.msg, 7, ret.open_id, mp, endTime, true);
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        if (listener != null) {
            listener.OnRelationNotify(null);
        }
    }


    /**
     * Posts the same main-looper login request (code 1) as scheduleLogin.
     */
    @Override
    public void loginWithLocalRecord(boolean isRegisterListener) {
        Logger2.info("YSDK_LOGIN", "Free login loginWithLocalRecord");
        Message msg = new Message();
        msg.what = 1;
        mainHandler.sendMessage(msg);
    }

    /**
     * Only drops the login record; the listener and the cloud info are kept.
     */
    @Override
    public void logout() {
        Logger2.info("YSDK", "Free logout!");
        loginRecord = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        return false;
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support handleIntent!");
        return null;
    }

    /**
     * Accepts only ePlatform.QQ and ePlatform.WX. Any other platform gets failure 8002 delivered
     * to the listener, and false is returned.
     */
    @Override
    public boolean loginWith2(ePlatform platform) {
        Logger2.info("YSDK_CG_LOGIN", "loginWith " + platform.pfStr());

        //不支持其他第三方平台登录
        String loginType = "";
        if (platform == ePlatform.QQ) {
            loginType = "qq";
        } else if (platform == ePlatform.WX) {
            loginType = "wechat";
        } else {
            FreeLoginRet ret = new FreeLoginRet();
            ret.ret = -1;
            ret.flag = 8002;
            ret.msg = "暂不支持此" + platform.pfStr() + "类型的平台登录";
            deliverLoginResult(ret);
            return false;
        }

        try {

            // When the SDK is not ready, false is returned without delivering any result, unlike
            // the unsupported-platform case.
            if (!cgSdkReady.get()) {
                Logger2.error("YSDK_CG_LOGIN", "loginWith but cgSdk not init succ");
                return false;
            }

            boolean isSupportCgLogin = CgSdk.getInstance().loginWith(loginType);
            Logger2.info("YSDK_CG_LOGIN", "loginWith finish isSupportCgLogin= " + isSupportCgLogin);
            return isSupportCgLogin;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            DebugLog.error("loginWith " + e.getMessage());
            return false;
        }
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet userLoginRet) {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support loginWithCloudRecord!");
    }


    @Override
    public void loginWithLaunchRecord() {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");
    }

    /**
     * Never returns null: with no record, a default one with platform 8 is created and kept.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger2.info("YSDK", "Free login getLoginRecord");
        // 防止返回为空
        if (loginRecord == null) {
            loginRecord = new UserLoginRet();
            loginRecord.platform = 8;
        }
        return loginRecord;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public Object getPlatformObject() {
        Logger2.warn("YSDK_DOCTOR", "Free login don't support getPlatformObject!");
        return null;
    }


    /**
     * Sends the SDK a serialized init event that carries this SDK's version as source and the
     * loaded plugin version; any failure is only logged.
     */
    private void sendCgInitResultEvent() {
        Logger2.info("YSDK_CG_LOGIN", "sendYsdkCgInitResultRemoteEvent");

        try {
            CgEvent cgEvent = new CgInitEventBuilder().
                    setSource(YSDKSystem.getInstance().getVersion()).
                            setPluginVersion(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion())).
                    build();

            CgSdk.getInstance().sendGameEvent(cgEvent.serialize());
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            DebugLog.warn("registerCgEvent " + e.getMessage());
        }
    }


    /**
     * Order: register the listener, run init, set both flags, then send the init event. If
     * register throws, init is skipped and neither flag changes.
     */
    private void registerCgEvent() {
        Logger2.info("YSDK_CG_LOGIN", "registerCgEvent");
        try {
            //注册回调（接收client event/device msg/cloud info）
            CgSdk.getInstance().register(cgEvent);

            //初始化
            boolean isSucc = initCgSdk();
            // initDone is set even when init failed, so initCgSdkOnce does not retry a failed
            // init.
            cgSdkReady.set(isSucc);
            initDone.set(true);

            sendCgInitResultEvent();

        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            DebugLog.warn("registerCgEvent " + e.getMessage());
        }
    }

    /**
     * Returns true only when init returned normally; every thrown failure, linkage errors
     * included, gives false.
     */
    private synchronized boolean initCgSdk() {
        boolean isSucc = false;
        try {
            //初始化
            CgSdk.getInstance().init();

            isSucc = true;

        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            DebugLog.warn("initCgSdk " + e.getMessage());
        }

        return isSucc;
    }


    public void initCgSdkOnce() {

        DebugLog.info("initCGSdk");

        // Checked with a plain read, so after one registration-and-init pass, later calls return
        // at once.
        if (initDone.get()) {
            DebugLog.warn("cgsdk had init");
            return;
        }


        registerCgEvent();
    }


    /**
     * Forwards a raw event string to the SDK; while the SDK is not ready, the event is dropped
     * with a log line.
     */
    @Override
    public void sendGameEvent2(String event) {
        DebugLog.info("sendGameEvent");

        try {

            if (!cgSdkReady.get()) {
                Logger2.error("YSDK_CG_LOGIN", "cgSdk init fail");
                return;
            }

            CgSdk.getInstance().sendGameEvent(event);
            DebugLog.info("sendGameEvent finish");
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            DebugLog.warn("sendGameEvent " + e.getMessage());
        }
    }

    /**
     * Any SDK failure, including a missing native library, counts as not being in a cloud
     * environment.
     */
    @Override
    public boolean isCloudGameEnv2() {
        try {
            return CgSdk.getInstance().isCloudGameEnv();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            return false;
        }
    }

    /**
     * 获取平台ID
     *
     * @return 非空
     */
    @Override
    public String getCloudPlatformId() {
        // Returns an empty string outside a cloud environment or when the SDK check throws.
        try {
            CgSdk cgSdk = CgSdk.getInstance();
            if (cgSdk != null && cgSdk.isCloudGameEnv()) {
                return getCloudPlatformIdInner();
            }
        } catch (Exception | UnsatisfiedLinkError ignored) {
        }

        return "";
    }

    private String getCloudPlatformIdInner() {
        Logger2.info("YSDK_CG_LOGIN", "getCloudPlatformIdInner");

        // Only a non-empty value is cached, so an empty property is read again on every call.
        if (!TextUtils.isEmpty(platformId)) {
            return platformId;
        }

        try {
            platformId = getSystemProperty("javaprop.platformid", "");
            Logger2.info("YSDK_CG_LOGIN", "platformId= " + platformId);
            return platformId == null ? "" : platformId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取渠道ID
     *
     * @return 非空
     */
    @Override
    public String getCloudChannelId() {
        // Same cloud-environment gate as getCloudPlatformId, with an empty string as the fallback.
        try {
            CgSdk cgSdk = CgSdk.getInstance();
            if (cgSdk != null && cgSdk.isCloudGameEnv()) {
                return getCloudChannelIdInner();
            }
        } catch (Exception | UnsatisfiedLinkError ignored) {
        }

        return "";
    }

    private String getCloudChannelIdInner() {
        try {
            // This reads an Android system property and is not cached.
            String cloudChannelId = getSystemProperty("vendor.ysdk.channel", "");
            Logger2.info("YSDK_CG_LOGIN", "cloudChannelId= " + cloudChannelId);
            return cloudChannelId == null ? "" : cloudChannelId;
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "getCloudChannelIdInner exception " + e.getMessage());
            return "";
        }
    }



    /**
     * 获取业务线ID
     *
     * @return 非空
     */
    @Override
    public String getCloudBizId() {
        // Unlike the platform and channel IDs, there is no cloud-environment check first; a
        // non-empty value is cached in the same way as platformId.
        Logger2.info("YSDK_CG_LOGIN", "getCloudBizId");

        if (!TextUtils.isEmpty(bizId)) {
            return bizId;
        }

        try {
            bizId = getSystemProperty("javaprop.gamematrix.bizid", "");
            Logger2.info("YSDK_CG_LOGIN", "getCloudBizId= " + bizId);
            return bizId == null ? "" : bizId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores the cloud info and posts a main-looper login; setCgInfo stores it without logging in.
     */
    @Override
    public void launch(CgInfo cgInfo) {
        this.cgInfo = cgInfo;
        DebugLog.warn("launch cgInfo= " + cgInfo.toString());
        scheduleLogin();
    }

    @Override
    public void setCgInfo(CgInfo cgInfo) {
        this.cgInfo = cgInfo;
    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /**
     * Code 1 is the only code that MainLoginHandler acts on.
     */
    @Override
    public void scheduleLogin() {
        Logger2.info("YSDK_LOGIN", "Free login OK-login");
        Message msg = new Message();
        msg.what = 1;
        mainHandler.sendMessage(msg);
    }


    /**
     * Code 2 is the only code that BackgroundLoginHandler acts on, so this login runs on looper 1.
     */
    @Override
    public void scheduleBackgroundLogin() {
        Logger2.info("YSDK_LOGIN", "Free login OK-login");
        Message msg = new Message();
        msg.what = 2;
        backgroundHandler.sendMessage(msg);
    }

    /**
     * Runs on the looper of whichever handler posted it. A null cgInfo ends in failure ret 1, flag
     * 103102; otherwise the login mode selects the flow, and loginCallback receives the outcome.
     */
    private void loginAsync() {
        DebugLog.info("free login OK-loginAsync");
        Map<String, String> ext = new HashMap<>();

        if (cgInfo == null) {
            Logger2.error("YSDK_LOGIN", "cgInfo is null");
            FreeLoginRet loginRet = new FreeLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 103102;
            loginRet.msg = "cgInfo is null";
            deliverLoginResult(loginRet);
            return;
        }

        ext.put("cloudLoginMode", String.valueOf(cgInfo.getLoginMode()));

        ePlatform ePlatform = cgInfo.getPlatform();
        LoginManager.forMode(cgInfo.getLoginMode()).login(cgInfo, loginCallback);

        // The login report is sent right after the flow starts, before any result arrives, and
        // only when the platform's value passes the free-login mode check.
        if (CloudValidator.isFreeLoginMode(ePlatform.val())) {
            LoginReporter.report(0, "1", ePlatform);
        }
    }



}
