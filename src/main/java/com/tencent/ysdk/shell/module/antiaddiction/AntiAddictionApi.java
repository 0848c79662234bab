/*
 * Singleton facade over the anti-addiction module. Every public method first calls
 * getOrLoadInterface, which looks the module up in ModuleManager on demand and caches it once
 * found. While it is absent, boolean queries return false, getGameDuration returns 0 and the other
 * calls return without effect. The listener is the only state kept on the facade itself, so a
 * listener set before the module loads still reaches it on the first call that finds the module.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * Forwards each call to the module registered as "antiAddiction". While that module is missing,
 * every call does nothing: no login is taken over and no timing starts.
 */
public class AntiAddictionApi {
    /**
     * volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile AntiAddictionApi instance = null;
    /**
     * Stays null until a lookup succeeds. After that no further lookups are made, so a module
     * loaded later under the same name would not replace it.
     */
    protected AntiAddictionInterface antiAddictionInterface = null;
    // 游戏可在初始化之前设置监听，模块创建后再交给模块
    private AntiAddictListener mListener = null;

    private AntiAddictionApi() {
    }

    public static AntiAddictionApi getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionApi.class) {
                if (instance == null) {
                    instance = new AntiAddictionApi();
                }
            }
        }
        return instance;
    }

    /**
     * The module is cached once it is found; a failed lookup is tried again on the next call. A
     * listener set before the module existed is handed to it when it is found.
     */
    private AntiAddictionInterface getOrLoadInterface() {
        // getModuleByName returns null until ModuleManager.init has created the module, and also
        // when its class failed to load or its init threw. In those cases the next call tries
        // again.
        if (antiAddictionInterface == null && ModuleManager.getInstance() != null) {
            Module module = ModuleManager.getInstance().getModuleByName("antiAddiction");
            // instanceof is false for null and for a module under that name that does not
            // implement the interface, so both leave the field null.
            if (module instanceof AntiAddictionInterface) {
                antiAddictionInterface = (AntiAddictionInterface) module;
                if (mListener != null) {
                    antiAddictionInterface.setAntiAddictionListener(mListener);
                }
            }
        }
        return antiAddictionInterface;
    }

    public boolean setGameStart() {
        AntiAddictionInterface anti = getOrLoadInterface();
        // The && asks the module only when it exists. A false result therefore cannot tell a
        // refusal from a missing module.
        return anti != null && anti.setGameStart();
    }

    public boolean setGameEnd() {
        AntiAddictionInterface anti = getOrLoadInterface();
        return anti != null && anti.setGameEnd();
    }

    public void reportExecute(AntiAddictRet instruction, long callTime) {
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.reportExecute(instruction, callTime);
        }
    }

    public void setAntiAddictListener(AntiAddictListener listener) {
        // Stored before the lookup so a later call can hand it over. If this call is the one that
        // first finds the module, the same listener is passed to it twice: once in
        // getOrLoadInterface, then on the next lines.
        mListener = listener;
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.setAntiAddictionListener(listener);
        }
    }

    public void resetGameStartFromBackground() {
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.resetGameStartFromBackground();
        }
    }

    public void setGameBackground() {
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.setGameBackground();
        }
    }

    public boolean isVisitorState() {
        AntiAddictionInterface anti = getOrLoadInterface();
        return anti != null && anti.isVisitorState();
    }

    public void onRegisterWindowClose() {
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.onRegisterWindowClose();
        }
    }

    public int getGameDuration() {
        AntiAddictionInterface anti = getOrLoadInterface();
        // 0 seconds when the module is missing.
        return anti == null ? 0 : anti.getGameDuration();
    }

    public void antiAddictionInstruct(int msgCode, AntiAddictRet result) {
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.antiAddictionInstruct(msgCode, result);
        }
    }

    public void visitorLogin() {
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.visitorLogin();
        }
    }

    public void registerRealName() {
        AntiAddictionInterface anti = getOrLoadInterface();
        if (anti != null) {
            anti.registerRealName();
        }
    }

    /**
     * @return false without the module, so that the caller finishes the login itself
     */
    public boolean checkAntiAddictionLoginRules(JSONObject loginData, JSONObject visitorData,
                                                LoginAntiAddictCallBack loginAntiAddictCallBack, boolean login) {
        AntiAddictionInterface anti = getOrLoadInterface();
        return anti != null && anti.checkAntiAddictionLoginRules(loginData, visitorData, loginAntiAddictCallBack, login);
    }
}
