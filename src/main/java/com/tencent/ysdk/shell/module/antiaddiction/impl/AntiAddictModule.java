/*
 * Runs the anti-addiction rules for login and play time. At login, checkAntiAddictionLoginRules
 * parses the server's login-judge JSON into instructions; each one either switches the user to
 * visitor mode, reports a failed real-name check, opens a registration page, or goes to the game's
 * listener. For play time, setGameStart sends a timing report and registers a "YSDKGameDuration"
 * task that shares a JudgeTimingResponseHandler; going to the background or ending the game
 * removes that task and reports its duration. Every window and listener call goes through
 * mUiHandler on the main looper. init must therefore run before any path that posts a message.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.QueryCertificationRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.ReportExecuteRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.InnerInstruction;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.VisitorLoginModel;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AntiAddictModule extends Module implements AntiAddictionInterface {
    /**
     * Push ids are passed as "pushId" in the web extra data, and reportWebviewBuildCost copies
     * them into its "id" field.
     */
    private static final String VISITOR_TIPS_PUSH_ID = "YSDKVisitorWindow";
    /**
     * Message codes for mUiHandler; the handler built in init dispatches on them, so each value
     * must stay distinct.
     */
    private static final int MSG_NOTIFY_VISITOR_LOGIN = 4;
    private static final String REAL_NAME_WINDOW_PUSH_ID = "YSDKRealNameRegister";
    private static final int MSG_NOTIFY_LOGIN_INSTRUCTION = 2;
    private static final int MSG_NOTIFY_REAL_NAME_CHECK_FAILED = 5;
    private static final int MSG_NOTIFY_TIME_LIMIT_INSTRUCTION = 3;
    private static final String VISITOR_GUIDE_PUSH_ID = "YSDKVisitorGuideWindow";
    private static final int MSG_NOTIFY_VISITOR_GUIDE = 6;
    private static final int MSG_NOTIFY_REGISTER_REAL_NAME = 1;
    private static final String REPORT_OPPORTUNITY_LOGIN = "login";
    private static final String REPORT_OPPORTUNITY_TIME = "time";
    /**
     * Static, so the debug flag is shared by every instance of the module.
     */
    private static boolean sLogEnable; // debug开关
    /**
     * Static visitor flag: login routing sets it, and every timing report sends it as
     * visitorSwitch 1 or 0.
     */
    private static boolean sIsVisitor = false; // 是否是游客
    /**
     * Set by setGameStart and cleared only by setGameEnd; while false, the background, resume and
     * end calls do nothing.
     */
    private static boolean sUserSetStartGame = false; // 用户设置开始游戏
    AntiAddictListener mAntiAddictListener; // 回调监听器，由游戏侧实例化
    AntiRegisterWindowCloseListener mAntiRegisterWindowCloseListener; // 强制注册退出监听器，由游戏侧实例化
    /**
     * Read once in init; while false, login rules are skipped and setGameStart refuses to start.
     */
    private boolean mIsNeedCheckRealName = false; // 是否开启实名认证
    /**
     * Stays null until init runs, so every sendMessage in this class depends on init having been
     * called first.
     */
    private Handler mUiHandler; // 主线程handler
    /**
     * Holds the latest login instruction with its callback and visitor data; each
     * executeLoginInstruction overwrites it, and registerRealName and visitorLogin replay it.
     */
    private InnerInstruction mInnerInstruction; // 登录指令的中间数据
    /**
     * Duration from the last successful JudgeTimingResponse; it stays 0 until one arrives, and
     * getGameDuration returns it without a request.
     */
    private int mDuration = 0;

    public AntiAddictModule() {
        name = "antiAddiction";
    }

    /**
     * 加载URL：在当前Activity可用时于主线程打开网页，并上报构建耗时
     */
    final void loadUrl(final String url, final HashMap extraData, final YSDKWebBrowser.OnBrowserStateChangeListener stateChangeListener) {
        // The timing covers only the activity check and the post, because commonJump runs later on
        // the UI thread, not inside this call.
        final long startTime = System.currentTimeMillis();
        loadUrlWhenActivityResumed(new Runnable() {
            @Override
            public void run() {
                // Runs on the decor view's (main) thread with the plugin context; the literal 2 is
                // passed to the router unchanged.
                IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(), url, null,
                        2, extraData, stateChangeListener);
            }
        });

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        // The cost is reported even when the activity was invalid and nothing was posted.
        reportWebviewBuildCost(duration, url, extraData);
    }

    /**
     * 在当前Activity可用时，将runnable投递到主线程执行
     */
    private void loadUrlWhenActivityResumed(final Runnable runnable) {
        // Despite the method name, only the checks below are made: the activity must be non-null
        // and not finishing, and it must have a window and a decor view. Resumed state is not
        // checked.
        final Activity curActivity = YSDKSystem.getInstance().getActivity();
        if (null != curActivity && !curActivity.isFinishing() && null != curActivity.getWindow()
                && null != curActivity.getWindow().getDecorView()) { // 正常的逻辑
            // post queues the runnable on the view's message queue, so the page opens after the
            // main thread finishes its current work.
            curActivity.getWindow().getDecorView().post(runnable);
            return;
        }
        // When the check fails, the runnable is dropped and never retried.
        Logger.e("YSDK", "show real name window fail because cur activity is invalid");
    }

    /**
     * 上报指令
     *
     * @param instruction 指令
     * @param opportunity 上报时机
     */
    private void reportInstructions(AntiAddictRet instruction, String opportunity) {
        // A null instruction produces no report.
        if (instruction == null) {
            return;
        }
        // Fields are put into the map as they are, so null titles or URLs reach the stat event as
        // null values.
        Map argsmap = new HashMap();
        argsmap.put("Instruction_type", String.valueOf(instruction.type));
        argsmap.put("Instruction_name", instruction.getTraceRuleName());
        argsmap.put("Instruction_rulefamily", instruction.ruleFamily);
        argsmap.put("Instruction_opportunity", opportunity);
        argsmap.put("Instruction_title", instruction.title);
        argsmap.put("Instruction_content", instruction.content);
        argsmap.put("Instruction_url", instruction.url);
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Instruction_Request", 0, "anti addiction instruction", argsmap, System.currentTimeMillis(), true);
    }

    /**
     * ysdkAntiWebviewBuildCost
     *
     * @param duration 耗时
     * @param url      加载的url
     */
    private void reportWebviewBuildCost(final long duration, final String url, final HashMap extraData) {
        // The stat report runs on a worker thread, off the thread that opened the page (the main
        // thread when called from mUiHandler).
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                Map argsmap = new HashMap();
                argsmap.put("url", url);
                argsmap.put("duration", String.valueOf(duration));
                // The window id is added only when the caller set "pushId"; a null extraData map
                // skips it.
                if (extraData != null && extraData.containsKey("pushId")) {
                    argsmap.put("id", extraData.get("pushId"));
                }

                StatHelper.reportApiEventWithDeviceInfo("ysdkAntiWebviewBuildCost", 0, "webview build cost", argsmap, System.currentTimeMillis(), true);
            }
        });
    }

    /**
     * Calls the listener at once on the caller's thread, unlike the handler path. Code 1 goes to
     * the login-limit callback, code 2 to the time-limit callback, and any other code, or a null
     * listener, does nothing.
     */
    @Override
    public void antiAddictionInstruct(int msgCode, AntiAddictRet result) {
        if (mAntiAddictListener == null) {
            return;
        }

        //游戏时间段内
        if (msgCode == 1) {
            mAntiAddictListener.onLoginLimitNotify(result);
        }
        // 游戏长时间提醒场景
        if (msgCode == 2) {
            mAntiAddictListener.onTimeLimitNotify(result);
        }
    }

    /**
     * Returns true only when the switch is on and the judge result has ret != -1 and at least one
     * instruction. Every other case clears the visitor flag and returns false. With two
     * instructions, executeLoginInstruction runs twice and mInnerInstruction ends holding the
     * second one.
     */
    @Override
    public boolean checkAntiAddictionLoginRules(JSONObject loginData, JSONObject visitorData, LoginAntiAddictCallBack loginAntiAddictCallBack, boolean login) {
        if (!mIsNeedCheckRealName) {
            // 游客登录标记：默认非游客登录
            setVisitorState(false);
            return false;
        }

        // 解析登录判断返回的指令
        LoginJudgeModel loginJudgeModel = new LoginJudgeModel(loginData);

        if (loginJudgeModel.ret != -1
                && loginJudgeModel.instructionList != null && loginJudgeModel.instructionList.size() > 0) {

            // Visitor data is parsed once and shared by every instruction in the loop.
            VisitorLoginModel visitorLoginModel = new VisitorLoginModel(visitorData);

            for (SingleInstructionModel model : (List<SingleInstructionModel>) loginJudgeModel.instructionList) {
                AntiAddictRet instruction = new AntiAddictRet(model, loginJudgeModel.traceId);
                executeLoginInstruction(instruction, visitorLoginModel, loginAntiAddictCallBack, login);
            }
            return true;
        }
        // 游客登录标记：默认非游客登录
        setVisitorState(false);
        return false;
    }

    /**
     * 判断游戏时长统计是否启动
     */
    boolean checkGameTaskIsRunning() {
        Object task = getTaskManager().getTaskByName("YSDKGameDuration");
        if (task instanceof GameDurationTask) {
            return true;
        }
        return false;
    }

    /**
     * 在登录成功后，执行防沉迷指令
     * 登录场景下命中强制实名指令时走游客登录或实名失败流程，其余情况通知游戏执行指令。
     *
     * @param instruction  要处理的指令
     * @param loginAntiAddictCallBack 指令相关的回调
     */
    void executeLoginInstruction(AntiAddictRet instruction, VisitorLoginModel visitorLoginModel,
                                 LoginAntiAddictCallBack loginAntiAddictCallBack, boolean login) {
        // Stored before any branching, so later registerRealName or visitorLogin calls can replay
        // this instruction.
        InnerInstruction innerInstruction = new InnerInstruction(instruction, visitorLoginModel, loginAntiAddictCallBack);
        mInnerInstruction = innerInstruction;

        // 游戏登录
        if (login) {
            // 由游客登录来组合处理，游客登录指令
            if (instruction.ruleFamily.equals("xg_smrz")) {
                // 判断游客模式是否开启
                if (visitorLoginModel.visitorSwitch == 1 && visitorLoginModel.visitorLoginState == 0) {
                    // 游客登录标记
                    setVisitorState(true);
                    // The callback runs synchronously before the visitor page is posted to the
                    // main thread; this path sends no instruction report.
                    loginAntiAddictCallBack.onVisitorLogin();

                    // 主线程去处理
                    Message visitorLoginMsg = Message.obtain();
                    visitorLoginMsg.what = MSG_NOTIFY_VISITOR_LOGIN;
                    visitorLoginMsg.obj = innerInstruction;
                    mUiHandler.sendMessage(visitorLoginMsg);
                } else {
                    // The close listener is posted to the main thread, while onRealNameCheckFailed
                    // runs right away, so the callback runs before the listener.
                    onRegisterWindowClose();
                    loginAntiAddictCallBack.onRealNameCheckFailed();

                }
                return;
            }

        }

        // ruleFamily must be non-null: both the equals call above and this string switch
        // dereference it.
        String ruleFamily = instruction.ruleFamily;
        switch (ruleFamily) {
            case "xg_smrz":
                loginAntiAddictCallBack.onRegisterRealName();
                printLogInDebug("user need register real name");

                // The message carries the InnerInstruction rather than the bare instruction,
                // because the handler needs the login callback and the visitor switch from it.
                Message m = Message.obtain();
                m.what = MSG_NOTIFY_REGISTER_REAL_NAME;
                m.obj = innerInstruction;
                mUiHandler.sendMessage(m);

                reportInstructions(instruction, REPORT_OPPORTUNITY_LOGIN);
                break;
            default:
                loginAntiAddictCallBack.onExecuteInstruction(instruction);
                printLogInDebug("user has login anti-addict limit");

                Message msg = Message.obtain();
                msg.what = MSG_NOTIFY_LOGIN_INSTRUCTION;
                // This message carries the AntiAddictRet itself, matching the instanceof check in
                // the MSG_NOTIFY_LOGIN_INSTRUCTION case.
                msg.obj = instruction;
                mUiHandler.sendMessage(msg);

                reportInstructions(instruction, REPORT_OPPORTUNITY_LOGIN);
                break;
        }

    }


    @Override
    public int getGameDuration() {
        return mDuration;
    }

    /**
     * Of the timing paths, only setGameStart and setGameEnd use this accessor; resume, background
     * and reportExecute call UserApi directly.
     */
    UserLoginRet getLoginRet() {
        return UserApi.getInstance().getLoginRecord();
    }

    TaskManager getTaskManager() {
        return TaskManager.getInstance();
    }

    YSDKServer getYSDKServer() {
        return YSDKServer.getInstance();
    }


    @Override
    public void init() {
        super.init();
        // The switch is read only here, so later config changes are not seen until init runs
        // again.
        mIsNeedCheckRealName = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);

        // Bound to the main looper, so every case below runs on the main thread, whichever thread
        // posted the message (network callbacks included).
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NOTIFY_REGISTER_REAL_NAME: {
                        if (msg.obj instanceof InnerInstruction) {
                            InnerInstruction innerInstruction = (InnerInstruction) msg.obj;
                            final AntiAddictRet instruction = innerInstruction.getInstruction();
                            final LoginAntiAddictCallBack loginCallback = innerInstruction.getLoginCallback();
                            // The visitor switch is captured now so the onClose callback can pass
                            // it on after the page closes.
                            final int visitorLoginGame = innerInstruction.getVisitorLoginModel().visitorSwitch;

                            // Sizing values are passed as strings. The outer close is disabled, so
                            // the page's own close is the way out.
                            HashMap extraData = new HashMap();
                            extraData.put("webview_outer_close", "false");
                            extraData.put("webview_portrait_height", "95");
                            extraData.put("webview_portrait_width", "95");
                            extraData.put("webview_landscape_height", "95");
                            extraData.put("webview_landscape_width", "80");
                            extraData.put("pushId", REAL_NAME_WINDOW_PUSH_ID);
                            loadUrl(instruction.url, extraData, new YSDKWebBrowser.OnBrowserStateChangeListener() {
                                @Override
                                public void onPageStart() {
                                }

                                @Override
                                public void onPageFinish() {
                                }

                                // Any close state triggers onRequestLogin with the captured
                                // visitor switch; webviewCloseState is not inspected.
                                @Override
                                public void onClose(int webviewCloseState) {
                                    //注册流程关闭，通知游戏重新登录
                                    if (loginCallback != null) {
                                        loginCallback.onRequestLogin(visitorLoginGame);
                                    }

                                }
                            });
                            // Execution is reported as soon as loadUrl returns, which is before
                            // the page is actually shown.
                            reportExecute(instruction, System.currentTimeMillis());
                        }
                        break;
                    }
                    case MSG_NOTIFY_LOGIN_INSTRUCTION:
                        try {
                            if (msg.obj instanceof AntiAddictRet && mAntiAddictListener != null) {
                                mAntiAddictListener.onLoginLimitNotify((AntiAddictRet) msg.obj);
                            }
                        } catch (Throwable throwable) {
                            // Exceptions from the game's listener are reported as stat errors
                            // instead of propagating out of handleMessage.
                            StatHelper.reportStatError(null, throwable);
                        }
                        break;
                    case MSG_NOTIFY_TIME_LIMIT_INSTRUCTION:
                        try {
                            if (msg.obj instanceof AntiAddictRet && mAntiAddictListener != null) {
                                mAntiAddictListener.onTimeLimitNotify((AntiAddictRet) msg.obj);
                            }
                        } catch (Throwable throwable) {
                            StatHelper.reportStatError(null, throwable);
                        }
                        break;
                    // If the visitor data holds its own non-empty login-judge result, those
                    // instructions go straight to the listener and no page opens. Otherwise the
                    // visitor login URL opens, if it is non-empty.
                    case MSG_NOTIFY_VISITOR_LOGIN:
                        try {
                            if (msg.obj instanceof InnerInstruction) {
                                InnerInstruction innerInstruction = (InnerInstruction) msg.obj;
                                String loginUrl = innerInstruction.getVisitorLoginModel().visitorLoginUrl;
                                LoginJudgeModel loginJudgeModel = innerInstruction.getVisitorLoginModel().loginJudgeModel;

                                if (loginJudgeModel != null
                                        && loginJudgeModel.ret != -1
                                        && loginJudgeModel.instructionList != null
                                        && loginJudgeModel.instructionList.size() > 0) {
                                    // 不需要再弹出webview，直接通知登录指令
                                    for (SingleInstructionModel model : (List<SingleInstructionModel>) loginJudgeModel.instructionList) {
                                        AntiAddictRet instruction = new AntiAddictRet(model, loginJudgeModel.traceId);
                                        // Unlike the login path, these instructions are not sent
                                        // through reportInstructions.
                                        mAntiAddictListener.onLoginLimitNotify(instruction);
                                    }
                                    // Returning from handleMessage here ends the handling, the
                                    // same as the break below.
                                    return;
                                }

                                if (TextUtils.isEmpty(loginUrl)) {
                                    return;
                                }

                                HashMap loginExtraData = new HashMap();
                                loginExtraData.put("webview_outer_close", "false");
                                loginExtraData.put("pushId", VISITOR_TIPS_PUSH_ID);
                                // Of the pages opened in this class, only this one sets
                                // "webview_showed_delay".
                                loginExtraData.put("webview_showed_delay", "true");
                                loadUrl(loginUrl, loginExtraData, null);
                            }
                        } catch (Throwable throwable) {
                            StatHelper.reportStatError(null, throwable);
                        }
                        break;
                    case MSG_NOTIFY_REAL_NAME_CHECK_FAILED:
                        try {
                            // This message carries no object; it only fires the close listener,
                            // when one is set.
                            if (null != mAntiRegisterWindowCloseListener) {
                                mAntiRegisterWindowCloseListener.onWindowClose();
                            }

                        } catch (Throwable throwable) {
                            StatHelper.reportStatError(null, throwable);
                        }
                        break;
                    // Opens the visitor guide URL only when it is non-empty; unlike the other
                    // cases, this one has no try/catch.
                    case MSG_NOTIFY_VISITOR_GUIDE:
                        if (msg.obj instanceof InnerInstruction) {
                            InnerInstruction innerInstruction = (InnerInstruction) msg.obj;
                            String guideUrl = innerInstruction.getVisitorLoginModel().visitorGuideUrl;
                            if (!TextUtils.isEmpty(guideUrl)) {
                                HashMap guideExtraData = new HashMap();
                                guideExtraData.put("webview_outer_close", "false");
                                guideExtraData.put("pushId", VISITOR_GUIDE_PUSH_ID);
                                loadUrl(guideUrl, guideExtraData, null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    @Override
    public boolean isVisitorState() {
        return sIsVisitor;
    }

    @Override
    public void onRegisterWindowClose() {
        // Posts to mUiHandler instead of calling the listener directly, so the listener always
        // runs on the main thread.
        Message closeRegiseterMsg = Message.obtain();
        closeRegiseterMsg.what = MSG_NOTIFY_REAL_NAME_CHECK_FAILED;
        mUiHandler.sendMessage(closeRegiseterMsg);
    }


    @Override
    public void printLogInDebug(String logInfo) {
        if (sLogEnable) {
            Log.d("YSDK_AntiAddiction", logInfo);
        }
    }

    @Override
    public void queryCertification(final QueryCertificationCallback queryCertificationCallback) {
        if (queryCertificationCallback == null) {
            return;
        }
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(loginRet);

        HttpResponseHandler<QueryCertificationResponse> handler = new HttpResponseHandler<QueryCertificationResponse>() {
            @Override
            public void onResponse(QueryCertificationResponse response) {
                queryCertificationCallback.onQueryCertification(response.getCertificationRect());
            }
        };
        QueryCertificationRequest request = new QueryCertificationRequest(loginRet.getLoginType(),
                loginRet.platform, loginRet.open_id, loginRet.getAccessToken(), handler);
        getYSDKServer().doRequest(request);
    }

    /**
     * Replays the stored instruction through the registration-page path whatever its rule family
     * is; nothing happens before any login instruction has been stored.
     */
    @Override
    public void registerRealName() {
        if (mInnerInstruction != null) {

            Message realNameRegistrMsg = Message.obtain();
            realNameRegistrMsg.what = MSG_NOTIFY_REGISTER_REAL_NAME;
            realNameRegistrMsg.obj = mInnerInstruction;
            mUiHandler.sendMessage(realNameRegistrMsg);
        }

    }

    /**
     * A null instruction sends nothing. callTime is in milliseconds and becomes whole seconds
     * (12345678 ms gives 12345). The same callTime also stamps the stat event sent after the
     * server request.
     */
    @Override
    public void reportExecute(AntiAddictRet instruction, long callTime) {
        if (null != instruction) {
            ReportExecuteRequestParam requestParam = new ReportExecuteRequestParam();
            requestParam.instrTraceId = instruction.getTraceId();
            requestParam.execTime = (int) (callTime / 1000L);
            requestParam.ruleName = instruction.getTraceRuleName();
            // 当前登录账号信息
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            requestParam.openId = loginRet.open_id;
            requestParam.platform = ePlatform.getEnum(loginRet.platform);

            ReportExecuteRequest request = new ReportExecuteRequest(requestParam);
            getYSDKServer().doRequest(request);

            Map argsmap = new HashMap();
            argsmap.put("antiAddcitRuleFamily", instruction.ruleFamily);
            argsmap.put("antiAddcitRuleName", instruction.getTraceRuleName());
            argsmap.put("antiAddcitTraceId", instruction.getTraceId());
            StatHelper.reportApiEventWithDeviceInfo("YSDK_Anti_Addiction", 0, "execute antiaddic instruction", argsmap, callTime, true);
        }
    }


    @Override
    public void resetGameStartFromBackground() {
        // Acts only after a setGameStart that set the flag and before the matching setGameEnd.
        if (!sUserSetStartGame) {
            return; // 用户未设置游戏开始，无需处理
        }
        printLogInDebug("resetGameStartFromBackground");
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // 计时任务已在运行时，不重复启动
        if (checkGameTaskIsRunning()) {
            return;
        }

        // 游戏开始行为上报
        JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
        requestParam.factType = 11;
        requestParam.platform = ePlatform.getEnum(loginRet.platform);
        requestParam.openId = loginRet.open_id;
        requestParam.visitorSwitch = sIsVisitor ? 1 : 0;

        // The start report and the new GameDurationTask share one handler, so responses to either
        // update mDuration and post time-limit instructions.
        JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
        // The start report and the GameDurationTask added below share the handler, as in
        // setGameStart.
        JudgeTimingRequest request = new JudgeTimingRequest(requestParam, handler);
        getYSDKServer().doRequest(request);

        getTaskManager().addTask(new GameDurationTask(handler, sIsVisitor));
    }

    @Override
    protected void selfCheck() {
        super.selfCheck();
    }

    /**
     * 设置防沉迷回调
     */
    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        mAntiAddictListener = listener;
    }


    @Override
    public void setGameBackground() {
        // Removes the task and sends its duration with factType 13 and a null handler, so that
        // response neither updates mDuration nor notifies the game. The flag stays true, so resume
        // starts counting again.
        if (!sUserSetStartGame) {
            return; // 用户未设置游戏开始，无需处理
        }
        printLogInDebug("setGameBackground");
        if (checkGameTaskIsRunning()) {
            // The duration must be read before removeTask, because after that the name no longer
            // finds the task.
            final int duration = ((GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration")).getDuration();
            getTaskManager().removeTask("YSDKGameDuration");
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            // 上报行为
            JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
            requestParam.factType = 13;
            requestParam.platform = ePlatform.getEnum(loginRet.platform);
            requestParam.openId = loginRet.open_id;
            requestParam.duration = duration;
            requestParam.visitorSwitch = sIsVisitor ? 1 : 0;
            JudgeTimingRequest request = new JudgeTimingRequest(requestParam, null);
            getYSDKServer().doRequest(request);
        }
    }


    @Override
    public boolean setGameEnd() {
        // Needs the start flag and a logged-in open id. The flag is cleared before the task check,
        // so ending while in the background (task already removed) clears it, sends no report and
        // returns false.
        if (!sUserSetStartGame) {
            printLogInDebug("setGameEnd false: 未设置游戏开始，无法设置游戏结束");
            return false;
        }
        UserLoginRet loginRet = getLoginRet();
        if (TextUtils.isEmpty(loginRet.open_id)) {
            printLogInDebug("setGameEnd false: 用户未登录，无法设置游戏结束");
            return false;
        }
        sUserSetStartGame = false;
        if (checkGameTaskIsRunning()) {
            int duration = ((GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration")).getDuration();
            getTaskManager().removeTask("YSDKGameDuration");
            // 上报行为
            JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
            requestParam.factType = 13;
            requestParam.platform = ePlatform.getEnum(loginRet.platform);
            requestParam.openId = loginRet.open_id;
            requestParam.duration = duration;
            requestParam.visitorSwitch = sIsVisitor ? 1 : 0;
            // Unlike setGameBackground, this final report has a handler, so its response can still
            // update mDuration and deliver time-limit instructions.
            JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
            JudgeTimingRequest request = new JudgeTimingRequest(requestParam, handler);
            getYSDKServer().doRequest(request);
            printLogInDebug("setGameEnd: success");
            return true;
        } else {
            printLogInDebug("setGameEnd false: 任务未开始，无需设置游戏结束");
        }
        // Reached only through the else branch above, when no task was running.
        printLogInDebug("setGameEnd false: 设置游戏结束失败");
        return false;
    }

    @Override
    public void setLogEnable(boolean logEnable) {
        sLogEnable = logEnable;
    }

    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener closeListener) {
        mAntiRegisterWindowCloseListener = closeListener;
    }

    @Override
    public void setVisitorState(boolean visitorState) {
        sIsVisitor = visitorState;
    }

    @Override
    public boolean setGameStart() {
        if (!mIsNeedCheckRealName) {
            printLogInDebug("setGameStart false: 未开启实名认证开关");
            return false;
        }
        UserLoginRet loginRet = getLoginRet();
        if (TextUtils.isEmpty(loginRet.open_id)) {
            printLogInDebug("setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
            return false;
        }
        if (!YSDKLifeCycle.isForeground()) {
            printLogInDebug("setGameStart false: 当前应用不在前台，无法设置游戏开始");
            return false;
        }
        sUserSetStartGame = true;
        if (checkGameTaskIsRunning()) {
            printLogInDebug("setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()");
            return false;
        }
        printLogInDebug("setGameStart: success");
        // 上报行为
        JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
        // Uses factType 11, the same value resumeGameStartFromBackground sends when it restarts
        // counting.
        requestParam.factType = 11;
        requestParam.platform = ePlatform.getEnum(loginRet.platform);
        requestParam.openId = loginRet.open_id;
        requestParam.visitorSwitch = sIsVisitor ? 1 : 0;
        JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
        JudgeTimingRequest request = new JudgeTimingRequest(requestParam, handler);
        getYSDKServer().doRequest(request);
        // The task is added after the request is dispatched; true is returned only on this path.
        getTaskManager().addTask(new GameDurationTask(handler, sIsVisitor));
        return true;
    }

    @Override
    public void visitorLogin() {
        if (mInnerInstruction != null) {
            LoginAntiAddictCallBack loginCallback = mInnerInstruction.getLoginCallback();
            int visitorSwitch = mInnerInstruction.getVisitorLoginModel().visitorSwitch;
            if (loginCallback != null) {
                loginCallback.onRequestLogin(visitorSwitch);
            }
        }
    }

    /**
     * Inner class, so it writes the module's mDuration and posts through its mUiHandler. A nonzero
     * ret ignores the whole response and leaves mDuration unchanged.
     */
    class JudgeTimingResponseHandler implements HttpResponseHandler<JudgeTimingResponse> {
        @Override
        public void onResponse(JudgeTimingResponse response) {
            if (response.ret != 0) {
                return;
            }

            // Overwritten on every successful response, even one that carries no instructions.
            mDuration = response.getDuration();

            if (response.getInstructionList() != null && response.getInstructionList().size() > 0) {
                for (SingleInstructionModel model : (List<SingleInstructionModel>) response.getInstructionList()) {
                    printLogInDebug("user has time anti-addict limit");
                    AntiAddictRet msg = new AntiAddictRet(model, response.getTraceId());
                    // Each instruction gets its own main-thread message and its own "time" report,
                    // so two instructions produce two listener calls.
                    Message m = Message.obtain();
                    m.what = MSG_NOTIFY_TIME_LIMIT_INSTRUCTION;
                    m.obj = msg;
                    mUiHandler.sendMessage(m);
                    reportInstructions(msg, REPORT_OPPORTUNITY_TIME);
                }
            }
        }
    }

}
