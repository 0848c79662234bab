/*
 * Declares every operation a module must provide to be used through AntiAddictionApi, which casts
 * the module registered as antiAddiction to this type. AntiAddictionApi wraps most of these
 * methods. It has no wrapper for printLogInDebug, queryCertification, setLogEnable,
 * setRegisterWindowClose or setVisitorState.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * Contract a module must implement for AntiAddictionApi to use it: login rules, game timing,
 * instruction reports and the real-name / visitor pages.
 */
public interface AntiAddictionInterface {
    /**
     * 直接通知游戏一条指令：1 登录限制，2 时长限制
     */
    void antiAddictionInstruct(int msgCode, AntiAddictRet result);

    /**
     * 执行登录返回的防沉迷规则
     *
     * @return true 表示由防沉迷流程接管登录结果
     */
    boolean checkAntiAddictionLoginRules(JSONObject loginData, JSONObject visitorData, LoginAntiAddictCallBack loginAntiAddictCallBack, boolean login);

    /**
     * 最近一次计时回包中的游戏时长（秒）
     */
    int getGameDuration();

    boolean isVisitorState();

    void onRegisterWindowClose();

    void printLogInDebug(String logInfo);

    void queryCertification(QueryCertificationCallback queryCertificationCallback);

    void registerRealName();

    void reportExecute(AntiAddictRet instruction, long callTime);

    void resetGameStartFromBackground();

    void setAntiAddictionListener(AntiAddictListener listener);

    void setGameBackground();

    boolean setGameEnd();

    void setLogEnable(boolean logEnable);

    void setRegisterWindowClose(AntiRegisterWindowCloseListener closeListener);

    void setVisitorState(boolean visitorState);

    /**
     * The result goes straight back through AntiAddictionApi.setGameStart. That wrapper also
     * returns false when no module exists.
     */
    boolean setGameStart();

    void visitorLogin();
}
