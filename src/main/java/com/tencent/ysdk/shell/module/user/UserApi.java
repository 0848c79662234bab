package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.user.impl.UserAutoLoginTask;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's user facade over the modules user_qq, user_wx, user_guest and user_free_login: it picks
 * the module by platform, keeps which platform is logged in (across starts), runs the auto login
 * at the first resume after init, compares wake-ups with the logged-in account (OnWakeupNotify
 * 3302 same, 3303 another account, then switchUser) and hands every login result to the inner
 * listeners and the game's listener on the UI thread.
 */
public class UserApi {
    private static final String LOG_TAG = "YSDK_USER";
    private static final String KEY_LOGIN_PLATFORM = "ysdk_login_platform";
    /** WakeupRet flag of WX's answer to the SDK's own sign-in request. */
    private static final int FLAG_WX_AUTH_ANSWER = 103002;
    private static final ePlatform[] WAKEUP_PLATFORMS = {ePlatform.QQ, ePlatform.WX};
    private static volatile UserApi instance;

    private final List<UserInnerLoginListener> mInnerLoginListeners =
            new CopyOnWriteArrayList<UserInnerLoginListener>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /** The module instance each platform's listener was given to. */
    private final Map<ePlatform, Object> mListenedModules = new EnumMap<ePlatform, Object>(ePlatform.class);
    private UserListener mUserListener;
    private ePlatform mLoginPlatform;
    /** Platform of a wake-up with another account, waiting for switchUser. */
    private ePlatform mWakeupPlatform;
    private boolean mAutoLoginStarted = false;

    private UserApi() {
    }

    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    public static void setUserInnerLoginListener(UserInnerLoginListener listener) {
        List<UserInnerLoginListener> listeners = getInstance().mInnerLoginListeners;
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }

    /**
     * The module of the platform, with this facade as its listener; null for other platforms or
     * before the modules are up.
     */
    private synchronized UserInnerInterface getModule(ePlatform platform) {
        String name;
        switch (platform) {
            case QQ:
                name = "user_qq";
                break;
            case WX:
                name = "user_wx";
                break;
            case Guest:
                name = "user_guest";
                break;
            default:
                return null;
        }
        Module module = ModuleManager.getInstance().getModuleByName(name);
        if (!(module instanceof UserInnerInterface)) {
            return null;
        }
        if (mListenedModules.get(platform) != module) {
            ((UserInnerInterface) module).setUserListener(new ModuleListener(platform));
            mListenedModules.put(platform, module);
        }
        return (UserInnerInterface) module;
    }

    /** The free-login facade, listened to once its module is up. */
    private synchronized FreeLoginUserApiImpl getFreeLogin() {
        Module module = ModuleManager.getInstance().getModuleByName("user_free_login");
        if (module != null && mListenedModules.get(ePlatform.FreeLogin) != module) {
            FreeLoginUserApiImpl.getInstance().setUserListener(new ModuleListener(ePlatform.FreeLogin));
            mListenedModules.put(ePlatform.FreeLogin, module);
        }
        return FreeLoginUserApiImpl.getInstance();
    }

    /**
     * In a cloud-game environment (free-login info given) a QQ or WX login goes through free
     * login.
     */
    public void login(ePlatform platform) {
        Logger.d(LOG_TAG, "login " + platform);
        FreeLoginUserApiImpl freeLogin = getFreeLogin();
        if (platform != ePlatform.Guest && freeLogin.isLoginInfoVaild(platform.val())) {
            freeLogin.login(platform);
            return;
        }
        UserInnerInterface module = getModule(platform);
        if (module != null) {
            module.login();
            return;
        }
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 1005;
        ret.platform = platform.val();
        ret.msg = "login module of " + platform + " not loaded";
        notifyLoginResult(ret);
    }

    /**
     * Clears every platform's stored record; the next auto login finds none.
     */
    public void logout() {
        Logger.d(LOG_TAG, "logout");
        // the player's timing ends with the login it belongs to
        AntiAddictionApi.getInstance().setGameEnd();
        for (ePlatform platform : new ePlatform[]{ePlatform.QQ, ePlatform.WX, ePlatform.Guest}) {
            UserInnerInterface module = getModule(platform);
            if (module != null) {
                module.logout();
            }
        }
        getFreeLogin().logout();
        mWakeupPlatform = null;
        setLoginPlatform(ePlatform.None);
        // the SDK's own parts (the icon among them) hear that nobody is logged in any more; the game asked for it
        final UserLoginRet loggedOut = new UserLoginRet();
        loggedOut.ret = 1;
        loggedOut.flag = 3100;
        loggedOut.msg = "logout";
        mUiHandler.post(() -> {
            for (UserInnerLoginListener listener : mInnerLoginListeners) {
                listener.OnLoginNotify(loggedOut);
            }
        });
    }

    /**
     * The record of the logged-in platform; ret 1 with flag 3100 when nobody is logged in.
     */
    public UserLoginRet getLoginRecord() {
        ePlatform platform = getLoginPlatform();
        if (platform == ePlatform.FreeLogin) {
            return getFreeLogin().getLoginRecord();
        }
        UserInnerInterface module = getModule(platform);
        if (module != null) {
            return module.getLoginRecord();
        }
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "not logged in";
        return ret;
    }

    public void getLoginRecord(UserLoginRet out) {
        if (out != null) {
            out.copy(getLoginRecord());
        }
    }

    public boolean isLoginned() {
        UserLoginRet ret = getLoginRecord();
        return ret.ret == 0 && ret.flag == 0;
    }

    public synchronized ePlatform getLoginPlatform() {
        if (mLoginPlatform == null) {
            if (YSDKSystem.getInstance().getApplicationContext() == null) {
                return ePlatform.None;
            }
            Object stored = AppSharePreferenceMgr.get(KEY_LOGIN_PLATFORM, 0);
            mLoginPlatform = ePlatform.getEnum(stored instanceof Integer ? (Integer) stored : 0);
        }
        return mLoginPlatform;
    }

    private synchronized void setLoginPlatform(ePlatform platform) {
        mLoginPlatform = platform;
        AppSharePreferenceMgr.put(KEY_LOGIN_PLATFORM, platform.val());
    }

    public String getRegisterChannelId() {
        return getLoginRecord().getRegChannel();
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        if (platform == ePlatform.FreeLogin) {
            getFreeLogin().queryUserInfo(listener);
            return;
        }
        UserInnerInterface module = getModule(platform);
        if (module != null) {
            module.queryUserInfo(listener);
            return;
        }
        final UserRelationRet ret = new UserRelationRet();
        ret.ret = 1;
        ret.flag = 3100;
        ret.platform = platform.val();
        ret.msg = "no login module of " + platform;
        final UserRelationListener target = listener;
        final UserListener gameListener = mUserListener;
        mUiHandler.post(() -> {
            if (target != null) {
                target.OnRelationNotify(ret);
            } else if (gameListener != null) {
                gameListener.OnRelationNotify(ret);
            }
        });
    }

    /**
     * A launch by QQ or WX. WX's answer to a sign-in logs in at once; a wake-up logs in with the
     * launch record when nobody is logged in, else the game hears OnWakeupNotify: 3302 for the
     * logged-in account, 3303 for another one (the game then calls switchUser).
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        for (ePlatform platform : WAKEUP_PLATFORMS) {
            UserInnerInterface module = getModule(platform);
            final WakeupRet wakeup = module == null ? null : module.handleIntent(intent);
            if (wakeup == null) {
                continue;
            }
            Logger.d(LOG_TAG, "wakeup " + wakeup);
            if (wakeup.flag == FLAG_WX_AUTH_ANSWER || !isLoginned()) {
                module.loginWithLaunchRecord();
                return;
            }
            wakeup.ret = 0;
            if (getLoginPlatform() == platform && getLoginRecord().open_id.equals(wakeup.open_id)) {
                wakeup.flag = 3302;
                wakeup.msg = "wakeup with the logged-in account";
            } else {
                wakeup.flag = 3303;
                wakeup.msg = "wakeup with another account";
                mWakeupPlatform = platform;
            }
            if (mUserListener != null) {
                final UserListener listener = mUserListener;
                mUiHandler.post(() -> listener.OnWakeupNotify(wakeup));
            }
            return;
        }
    }

    /**
     * After a wake-up with another account (3303): true logs in with the launching account, false
     * logs in again with the local one. False when no such wake-up waits.
     */
    public boolean switchUser(boolean useLaunchAccount) {
        ePlatform launchPlatform = mWakeupPlatform;
        mWakeupPlatform = null;
        UserInnerInterface module = launchPlatform == null ? null
                : getModule(useLaunchAccount ? launchPlatform : getLoginPlatform());
        if (module == null) {
            return false;
        }
        if (useLaunchAccount) {
            module.loginWithLaunchRecord();
        } else {
            module.loginWithLocalRecord(false);
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInnerInterface module = getModule(ePlatform.QQ);
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause(Activity activity) {
        Logger.d(LOG_TAG, "onPause " + activity);
    }

    /**
     * Whether the first resume after init has run (its auto login included).
     */
    public boolean isAutoLoginStarted() {
        return mAutoLoginStarted;
    }

    /**
     * The first resume after init starts the "YSDKAutoLogin" task and, when YSDK logs in by
     * itself, the login from the stored record (or from the free-login info).
     */
    public void onResume(Activity activity) {
        if (mAutoLoginStarted) {
            return;
        }
        mAutoLoginStarted = true;
        TaskManager.getInstance().addTask(new UserAutoLoginTask());
        if (!YSDKSystem.getInstance().isAutoLoginByYSDK()) {
            return;
        }
        FreeLoginUserApiImpl freeLogin = getFreeLogin();
        if (freeLogin.isFreeAutoLoginValid()) {
            login(freeLogin.getLoginPlatformFormInfo());
            return;
        }
        ePlatform platform = getLoginPlatform();
        UserInnerInterface module = getModule(platform);
        Logger.d(LOG_TAG, "auto login " + platform);
        if (module == null) {
            return;
        }
        if (platform == ePlatform.Guest) {
            module.login();
        } else {
            module.loginWithLocalRecord(false);
        }
    }

    /**
     * Run by the "YSDKAutoLogin" task: checks the logged-in QQ / WX tokens again (refreshing WX's).
     */
    public void checkLoginInBackground() {
        ePlatform platform = getLoginPlatform();
        UserInnerInterface module = getModule(platform);
        if (module != null && platform != ePlatform.Guest && isLoginned()) {
            module.loginWithLocalRecord(true);
        }
    }

    /**
     * Hands a login result to the inner listeners and the game, on the UI thread.
     */
    public void notifyLoginResult(final UserLoginRet ret) {
        mUiHandler.post(() -> {
            for (UserInnerLoginListener listener : mInnerLoginListeners) {
                listener.OnLoginNotify(ret);
            }
            if (mUserListener != null) {
                mUserListener.OnLoginNotify(ret);
            }
        });
    }

    /** Listener given to one module: a successful login makes its platform the logged-in one. */
    private class ModuleListener implements UserListener {
        private final ePlatform mPlatform;

        ModuleListener(ePlatform platform) {
            mPlatform = platform;
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            Logger.d(LOG_TAG, mPlatform + " OnLoginNotify " + ret);
            if (ret != null && ret.ret == 0 && ret.flag == 0) {
                setLoginPlatform(mPlatform);
            }
            notifyLoginResult(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            final UserListener listener = mUserListener;
            if (listener != null) {
                mUiHandler.post(() -> listener.OnWakeupNotify(ret));
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            final UserListener listener = mUserListener;
            if (listener != null) {
                mUiHandler.post(() -> listener.OnRelationNotify(ret));
            }
        }
    }
}
