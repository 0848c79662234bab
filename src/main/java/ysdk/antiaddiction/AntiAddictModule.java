/*
 * Turns server instruction JSON into AntiAddictRet objects and delivers them either to the game's
 * AntiAddictListener or to a floating window, and tracks play time through a timer entry looked up
 * as YSDKGameDuration. onInit must run first, because it reads both config switches and creates
 * the main-looper AntiAddictHandler that every dispatch posts to. handleInstructions parses the
 * lists and calls dispatchInstruction once per instruction; dispatchInstruction stores the latest
 * PendingInstruction, calls the InstructionCallback and posts a handler message. Time-limit
 * instructions arrive later through RealNameCallback, in response to duration reports. The start,
 * end, background and reset methods share the static gameStarted and minorFlag flags and the timer
 * entry, sending start and end reports to YSDKServer.
 */
package ysdk.antiaddiction;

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
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import ysdk.antiaddiction.api.AntiAddictApi;
import ysdk.antiaddiction.api.callback.InstructionCallback;
import ysdk.antiaddiction.model.InstructionExtra;
import ysdk.antiaddiction.model.InstructionList;
import ysdk.antiaddiction.model.PendingInstruction;
import ysdk.antiaddiction.net.request.GameDurationReport;
import ysdk.antiaddiction.net.request.InstructionReport;
import ysdk.antiaddiction.net.response.TimeLimitResult;
import ysdk.antiaddiction.net.task.ExecuteInstructionTask;
import ysdk.antiaddiction.net.task.GameDurationTask;
import ysdk.antiaddiction.net.task.QueryCertificationTask;
import ysdk.base.log.Logger2;
import ysdk.base.thread.BackgroundExecutor;
import app.util.DialogUtils;
import ysdk.module.BaseLoginModule;
import ysdk.module.report.ReportUtil;
import ysdk.module.user.LoginListener;
import ysdk.module.user.UserManager;

public class AntiAddictModule extends BaseLoginModule
		implements AntiAddictApi, LoginListener
{
	/**
	 * Created in onInit; every sendMessage below depends on onInit having run first.
	 */
	private Handler handler;
	/**
	 * Package-private so AntiAddictHandler can read it. When dialogSwitch is off, limits reach the
	 * game only through this listener.
	 */
	AntiAddictListener listener;
	AntiRegisterWindowCloseListener windowCloseListener;
	/**
	 * Read from YSDK_ANTIADDICTION_DIALOG_SWITCH in onInit. When true, limits show a floating
	 * window instead of calling the listener, and a login notification starts duration tracking.
	 */
	private boolean dialogSwitch;
	/**
	 * Holds the latest instruction from dispatchInstruction; each new instruction overwrites it,
	 * and notifyPendingResult and resendPendingInstruction act on it.
	 */
	private PendingInstruction pendingInstruction;
	/**
	 * Set to true in showFloatingWindow and never cleared in this class, so at most one floating
	 * window is shown per module instance.
	 */
	private boolean limitShown;
	/**
	 * Holds 0 until a duration response with code 0 arrives; it is then replaced by that
	 * response's time limit.
	 */
	private int timeLimitSeconds;
	/**
	 * Gates handleInstructions and setGameStart. It stays false until onInit reads
	 * YSDK_ANTIADDICTION_SWITCH, which itself defaults to false.
	 */
	private boolean antiAddictSwitch = false;
	/**
	 * Static, so setDebugLog on any instance turns log output on or off for all of them.
	 */
	private static boolean debugLog;
	
	public AntiAddictModule()
	{
		this.moduleName = "antiAddiction";
	}
	
	private void reportWebviewBuildCost(long paramLong, String paramString,
										HashMap paramHashMap)
	{
		// The measured cost is reported off the calling thread, through BackgroundExecutor.
		BackgroundExecutor.getInstance().execute(
				new WebviewCostReportTask(this, paramString, paramLong, paramHashMap));
	}
	
	void handleLoginLimit(AntiAddictRet paramAntiAddictRet)
	{
		// Called by the handler and by onInstruction. In dialog mode the listener is never
		// consulted; otherwise the listener must be non-null.
		if (this.dialogSwitch)
		{
			showFloatingWindow(paramAntiAddictRet);
			return;
		}
		this.listener.onLoginLimitNotify(paramAntiAddictRet);
	}
	
	/**
	 * paramString records where the instruction came from: dispatchInstruction passes "login" and
	 * RealNameCallback passes "time". A null ret sends nothing.
	 */
	private void reportInstruction(AntiAddictRet paramAntiAddictRet,
								   String paramString)
	{
		if (paramAntiAddictRet == null)
			return;
		HashMap localHashMap = new HashMap();
		localHashMap.put("Instruction_type", String.valueOf(paramAntiAddictRet.type));
		localHashMap.put("Instruction_name", paramAntiAddictRet.getTraceRuleName());
		localHashMap.put("Instruction_rulefamily", paramAntiAddictRet.ruleFamily);
		localHashMap.put("Instruction_opportunity", paramString);
		localHashMap.put("Instruction_title", paramAntiAddictRet.title);
		localHashMap.put("Instruction_content", paramAntiAddictRet.content);
		localHashMap.put("Instruction_url", paramAntiAddictRet.url);
		ReportUtil.reportEvent("YSDK_Instruction_Request", 0, "anti addiction instruction", localHashMap,
				System.currentTimeMillis(), true);
	}
	
	private void runOnActivityResumed(Runnable paramRunnable)
	{
		// Posting to the decor view runs the runnable on the UI thread once the view processes its
		// queue. An absent or finishing activity, or one with no window or decor view, drops the
		// runnable and only logs an error.
		Activity localActivity = YSDKSystem.getInstance().getActivity();
		if ((localActivity == null) || (localActivity.isFinishing())
				|| (localActivity.getWindow() == null)
				|| (localActivity.getWindow().getDecorView() == null))
		{
			Logger2.error("YSDK", "show real name window fail because cur activity is invalid");
		} else
		{
			Logger2.info("YSDK", "loadUrlWhenActivityResumed= " + localActivity.toString());
			localActivity.getWindow().getDecorView().post(paramRunnable);
		}
	}
	
	void loadUrl(String paramString, HashMap paramHashMap,
				 com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.OnBrowserStateChangeListener paramCallback)
	{
		Logger2.info("YSDK", "AntiAddictModule loadUrl");
		// The measured span covers only building the task and posting it, because the page opens
		// later when the runnable runs; for example, if posting takes 2 ms, the report carries
		// duration 2.
		long l1 = System.currentTimeMillis();
		Runnable localRunnable = new UrlLoadTask(this, paramString, paramHashMap, paramCallback);
		runOnActivityResumed(localRunnable);
		long l2 = System.currentTimeMillis();
		reportWebviewBuildCost(l2 - l1, paramString, paramHashMap);
	}
	
	void handleTimeLimit(AntiAddictRet paramAntiAddictRet)
	{
		if (this.dialogSwitch)
		{
			showFloatingWindow(paramAntiAddictRet);
			return;
		}
		this.listener.onTimeLimitNotify(paramAntiAddictRet);
	}
	
	private void showFloatingWindow(AntiAddictRet paramAntiAddictRet)
	{
		// A second limit, from any source, is ignored once a window has been shown.
		if (this.limitShown)
		{
			return;
		}
		this.limitShown = true;
		com.tencent.ysdk.shell.framework.floatingwindow.b_2 localDialog =
				new com.tencent.ysdk.shell.framework.floatingwindow.b_2(YSDKSystem
				.getInstance().getActivity(), paramAntiAddictRet);
		DialogUtils.show(localDialog);
	}
	
	@Override
	public void OnLoginNotify(UserLoginRet paramUserLoginRet)
	{
		// A login starts duration tracking only in dialog mode; in listener mode a login
		// notification does nothing here.
		if (this.dialogSwitch)
		{
			setGameStart();
			return;
		}
	}
	
	@Override
	public void onInit()
	{
		super.onInit();
		UserManager.addLoginListener(this);
		this.antiAddictSwitch = com.tencent.ysdk.shell.framework.config.Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
		this.dialogSwitch = com.tencent.ysdk.shell.framework.config.Config.isSwitchEnabled("YSDK_ANTIADDICTION_DIALOG_SWITCH", false);
		// The handler is bound to the main looper so that web windows and listener calls made from
		// its messages run on the UI thread.
		this.handler = new AntiAddictHandler(this, Looper.getMainLooper());
	}
	
	@Override
	public void onInstruction(int paramInt, AntiAddictRet paramAntiAddictRet)
	{
		// paramInt 1 is routed as a login limit and 2 as a time limit; other values, and any call
		// made without a listener, are ignored, even in dialog mode.
		if (this.listener == null)
		{
			return;
		}
		if (paramInt == 1)
		{
			handleLoginLimit(paramAntiAddictRet);
		}
		if (paramInt == 2)
		{
			handleTimeLimit(paramAntiAddictRet);
		}
	}
	
	@Override
	public void setListener(AntiAddictListener paramAntiAddictListener)
	{
		this.listener = paramAntiAddictListener;
	}
	
	@Override
	public void setWindowCloseListener(
			AntiRegisterWindowCloseListener paramAntiRegisterWindowCloseListener)
	{
		this.windowCloseListener = paramAntiRegisterWindowCloseListener;
	}
	
	@Override
	public void queryCertification(
			QueryCertificationCallback paramQueryCertificationCallback)
	{
		// A null callback returns without sending a request. Otherwise the task takes the login
		// type, platform, open_id and token from the current login, and its response reaches the
		// callback through CertificationCallbackAdapter.
		if (paramQueryCertificationCallback == null) {
			return;
		}
		UserLoginRet localUserLoginRet = new UserLoginRet();
		UserManager.getInstance().copyLoginRet(localUserLoginRet);
		QueryCertificationTask localQueryCertificationTask = new QueryCertificationTask(
				localUserLoginRet.getLoginType(), localUserLoginRet.platform,
				localUserLoginRet.open_id, localUserLoginRet.getAccessToken(),
				new CertificationCallbackAdapter(this,
						paramQueryCertificationCallback));
		getYSDKServer().doRequest(localQueryCertificationTask);
	}
	
	@Override
	public void executeInstruction(AntiAddictRet paramAntiAddictRet,
								   long paramLong)
	{
		// paramLong is in milliseconds. The report's duration is paramLong / 1000, truncated to an
		// int; for example, 5,500 becomes 5. The raw value is also used as the event time passed
		// to reportEvent.
		if (paramAntiAddictRet == null)
		{
			return;
		}
		InstructionReport localInstructionReport = new InstructionReport();
		localInstructionReport.traceId = paramAntiAddictRet.getTraceId();
		localInstructionReport.duration = ((int) (paramLong / 1000L));
		localInstructionReport.ruleName = paramAntiAddictRet.getTraceRuleName();
		UserLoginRet localUserLoginRet = UserManager.getInstance().getLoginRet();
		localInstructionReport.openId = localUserLoginRet.open_id;
		localInstructionReport.platform = ePlatform.getEnum(localUserLoginRet.platform);
		ExecuteInstructionTask localExecuteInstructionTask = new ExecuteInstructionTask(
				localInstructionReport);
		getYSDKServer().doRequest(localExecuteInstructionTask);
		Map localHashMap = new HashMap();
		localHashMap.put("antiAddcitRuleFamily", paramAntiAddictRet.ruleFamily);
		localHashMap.put("antiAddcitRuleName", paramAntiAddictRet.getTraceRuleName());
		localHashMap.put("antiAddcitTraceId", paramAntiAddictRet.getTraceId());
		ReportUtil.reportEvent("YSDK_Anti_Addiction", 0, "execute antiaddic instruction",
				localHashMap, paramLong, true);
	}
	
	void dispatchInstruction(AntiAddictRet paramAntiAddictRet,
							 InstructionExtra paramInstructionExtra, InstructionCallback paramInstructionCallback,
							 boolean paramBoolean)
	{
		PendingInstruction pendingInstruction1 = new PendingInstruction(
				paramAntiAddictRet, paramInstructionExtra, paramInstructionCallback);
		// The instruction is stored before any branch runs, so even a login-limit instruction
		// becomes the one that notifyPendingResult and resendPendingInstruction use.
		this.pendingInstruction = pendingInstruction1;
		// paramBoolean chooses between the two real-name flows for rule family xg_smrz; ruleFamily
		// must be non-null, because equals is called on it.
		if (paramBoolean) {
			if (paramAntiAddictRet.ruleFamily.equals("xg_smrz"))
			{
				// Status 1 with subStatus 0 takes the visitor path: it sets the minor flag and
				// posts code 4. Any other pair, such as status 1 with subStatus 2 or status 0,
				// closes the register window and calls onRealNameChecked. Neither path sends an
				// instruction report.
				if ((paramInstructionExtra.status == 1)
						&& (paramInstructionExtra.subStatus == 0))
				{
					setMinorFlag(true);
					paramInstructionCallback.onVisitorMode();
					Message localMessage = Message.obtain();
					localMessage.what = 4;
					localMessage.obj = pendingInstruction1;
					this.handler.sendMessage(localMessage);
				} else
				{
					notifyWindowClose();
					paramInstructionCallback.onRealNameChecked();
				}
				return;
			}
		} else if (paramAntiAddictRet.ruleFamily.equals("xg_smrz")) {
			// The callback runs synchronously here, while the registration page opens only when
			// the handler processes code 1.
			paramInstructionCallback.onNeedRegister();
			log("user need register real name");
			Message localMessage1 = Message.obtain();
			localMessage1.what = 1;
			localMessage1.obj = pendingInstruction1;
			this.handler.sendMessage(localMessage1);
			reportInstruction(paramAntiAddictRet, "login");
			return;
		}
		// any other rule family is treated as a login limit
		paramInstructionCallback.onLoginLimit(paramAntiAddictRet);
		log("user has login anti-addict limit");
		Message localMessage2 = Message.obtain();
		localMessage2.what = 2;
		localMessage2.obj = paramAntiAddictRet;
		this.handler.sendMessage(localMessage2);
		reportInstruction(paramAntiAddictRet, "login");
	}
	
	@Override
	public void log(String paramString)
	{
		if (debugLog)
			Log.d("YSDK_AntiAddiction", paramString);
	}
	
	@Override
	public void setDebugLog(boolean paramBoolean)
	{
		debugLog = paramBoolean;
	}
	
	@Override
	public boolean handleInstructions(JSONObject paramJSONObject1,
									  JSONObject paramJSONObject2,
									  InstructionCallback paramInstructionCallback,
									  boolean paramBoolean)
	{
		// Returns false and clears the minor flag when the switch is off, or when the parsed list
		// has code -1, no list or no entries. Otherwise every instruction is dispatched with the
		// same InstructionExtra and callback; with two instructions, pendingInstruction ends up
		// holding the second.
		if (!this.antiAddictSwitch)
		{
			setMinorFlag(false);
			return false;
		}
		InstructionList localInstructionList = new InstructionList(
				paramJSONObject1);
		if (localInstructionList.code == -1) {
			setMinorFlag(false);
			return false;
		}
		if (localInstructionList.instructions == null) {
			setMinorFlag(false);
			return false;
		}
		if (localInstructionList.instructions.size() <= 0) {
			setMinorFlag(false);
			return false;
		}
		InstructionExtra localInstructionExtra = new InstructionExtra(
				paramJSONObject2);
		Iterator localIterator = localInstructionList.instructions.iterator();
		while (localIterator.hasNext())
		{
			SingleInstructionModel localSingleInstructionModel = (SingleInstructionModel) localIterator
					.next();
			AntiAddictRet localAntiAddictRet = new AntiAddictRet(
					localSingleInstructionModel, localInstructionList.traceId);

			dispatchInstruction(localAntiAddictRet, localInstructionExtra,
					paramInstructionCallback, paramBoolean);
		}
		return true;
	}
	
	@Override
	public void setMinorFlag(boolean paramBoolean)
	{
		// minorFlag is static, so this value is shared across instances and is what every duration
		// report sends as minor, 1 or 0.
		minorFlag = paramBoolean;
	}
	
	/**
	 * Checks run in order: switch on, then open_id and token present, then the YSDKLifeCycle.isForeground() check, then
	 * no entry already running.
	 */
	@Override
	public boolean setGameStart() {
		String str;
		if (!antiAddictSwitch)
		{
			str = "setGameStart false: 未开启实名认证开关";
			log(str);
			return false;
		}
		UserLoginRet localUserLoginRet = getLoginUser();
		if ((TextUtils.isEmpty(localUserLoginRet.open_id))
				|| (TextUtils.isEmpty(localUserLoginRet.getAccessToken())))
		{
			str = "setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用";

			log(str);
			return false;
		}
		if (!com.tencent.ysdk.shell.framework.YSDKLifeCycle.isForeground())
		{
			str = "setGameStart false: 当前应用不在前台，无法设置游戏开始";
			log(str);
			return false;
		}
		// The flag is set before the running check, so a duplicate call still leaves it true;
		// setGameEnd, setGameBackground and resetGameStartFromBackground all test it.
		gameStarted = true;
		if (isGameDurationRunning())
		{
			str = "setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()";
			log(str);
			return false;
		}
		log("setGameStart: success");
		GameDurationReport localGameDurationReport = new GameDurationReport();
		localGameDurationReport.actionType = 11;
		localGameDurationReport.platform = ePlatform
				.getEnum(localUserLoginRet.platform);
		localGameDurationReport.openId = localUserLoginRet.open_id;
		localGameDurationReport.minor = (minorFlag ? 1 : 0);
		// The start request and the new timer entry receive the same RealNameCallback instance.
		RealNameCallback localRealNameCallback = new RealNameCallback();
		GameDurationTask localGameDurationTask = new GameDurationTask(
				localGameDurationReport, localRealNameCallback);
		getYSDKServer().doRequest(localGameDurationTask);
		GameDurationEntry localGameDurationEntry = new GameDurationEntry(
				localRealNameCallback, minorFlag);
		getTaskManager().addTask(localGameDurationEntry);
		return true;
	}
	
	@Override
	public boolean setGameEnd()
	{
		String str;
		if (!gameStarted)
		{
			str = "setGameEnd false: 未设置游戏开始，无法设置游戏结束";
			log(str);
			return false;
		}
		UserLoginRet localUserLoginRet = getLoginUser();
		if (TextUtils.isEmpty(localUserLoginRet.open_id))
		{
			str = "setGameEnd false: 用户未登录，无法设置游戏结束";
			log(str);
			return false;
		}
		// Cleared before the running check, so a second setGameEnd fails at the first test. When
		// no entry is running, two messages are logged and the method falls through to return
		// false.
		gameStarted = false;
		if (!isGameDurationRunning())
		{
			str = "setGameEnd false: 任务未开始，无需设置游戏结束";
			log(str);
		} else
		{
			GameDurationEntry localGameDurationEntry = (GameDurationEntry) getTaskManager()
					.getTaskByName("YSDKGameDuration");
			// The duration is read from the entry before removeTask("YSDKGameDuration") is called on the
			// store.
			int i = localGameDurationEntry.getDuration();
			getTaskManager().removeTask("YSDKGameDuration");
			GameDurationReport localGameDurationReport = new GameDurationReport();
			localGameDurationReport.actionType = 13;
			localGameDurationReport.platform = ePlatform
					.getEnum(localUserLoginRet.platform);
			localGameDurationReport.openId = localUserLoginRet.open_id;
			localGameDurationReport.duration = i;
			localGameDurationReport.minor = (minorFlag ? 1 : 0);
			RealNameCallback localRealNameCallback = new RealNameCallback();
			GameDurationTask localGameDurationTask = new GameDurationTask(
					localGameDurationReport, localRealNameCallback);
			getYSDKServer().doRequest(localGameDurationTask);
			log("setGameEnd: success");
			return true;
		}
		str = "setGameEnd false: 设置游戏结束失败";
		log(str);
		return false;
	}
	
	/**
	 * Restarts tracking only if the game was started and no entry is running. Unlike setGameStart,
	 * it does not recheck the switch, the login or YSDKLifeCycle.isForeground().
	 */
	@Override
	public void resetGameStartFromBackground()
	{
		if (!gameStarted) {
			return;
		}
		log("resetGameStartFromBackground");
		UserLoginRet localUserLoginRet = UserManager.getInstance().getLoginRet();
		if (isGameDurationRunning()) {
			return;
		}
		// Builds the same start report as setGameStart, using whatever value minorFlag holds now.
		GameDurationReport localGameDurationReport = new GameDurationReport();
		localGameDurationReport.actionType = 11;
		localGameDurationReport.platform = ePlatform
				.getEnum(localUserLoginRet.platform);
		localGameDurationReport.openId = localUserLoginRet.open_id;
		localGameDurationReport.minor = (minorFlag ? 1 : 0);
		RealNameCallback localRealNameCallback = new RealNameCallback();
		GameDurationTask localGameDurationTask = new GameDurationTask(
				localGameDurationReport, localRealNameCallback);
		getYSDKServer().doRequest(localGameDurationTask);
		GameDurationEntry localGameDurationEntry = new GameDurationEntry(
				localRealNameCallback, minorFlag);
		getTaskManager().addTask(localGameDurationEntry);
	}
	
	@Override
	public void setGameBackground()
	{
		// Stops tracking without clearing gameStarted, so resetGameStartFromBackground can restart
		// it later. The end report has no response handler, so its reply never updates
		// timeLimitSeconds.
		if (!gameStarted)
			return;
		log("setGameBackground");
		if (!isGameDurationRunning())
			return;
		GameDurationEntry localGameDurationEntry = (GameDurationEntry) getTaskManager()
				.getTaskByName("YSDKGameDuration");
		int i = localGameDurationEntry.getDuration();
		getTaskManager().removeTask("YSDKGameDuration");
		UserLoginRet localUserLoginRet = UserManager.getInstance().getLoginRet();
		GameDurationReport localGameDurationReport = new GameDurationReport();
		localGameDurationReport.actionType = 13;
		localGameDurationReport.platform = ePlatform
				.getEnum(localUserLoginRet.platform);
		localGameDurationReport.openId = localUserLoginRet.open_id;
		localGameDurationReport.duration = i;
		localGameDurationReport.minor = (minorFlag ? 1 : 0);
		GameDurationTask localGameDurationTask = new GameDurationTask(
				localGameDurationReport, null);
		getYSDKServer().doRequest(localGameDurationTask);
	}
	
	@Override
	public void notifyWindowClose()
	{
		// Called from dispatchInstruction; posting code 5 makes the close listener run on the main
		// thread.
		Message localMessage = Message.obtain();
		localMessage.what = 5;
		this.handler.sendMessage(localMessage);
	}
	
	@Override
	public boolean isMinor()
	{
		return minorFlag;
	}
	
	@Override
	public void notifyPendingResult()
	{
		// Gives the stored instruction's extra status to its callback, as WebLoadCallback does
		// when the page closes. With no stored instruction or no callback, nothing happens.
		if (this.pendingInstruction == null)
		{
			return;
		}
		InstructionCallback localInstructionCallback = this.pendingInstruction
				.getCallback();
		int i = this.pendingInstruction.getExtra().status;
		if (localInstructionCallback != null) {
			localInstructionCallback.onResult(i);
		}
	}
	
	@Override
	public void resendPendingInstruction()
	{
		// Reposts code 1 with whatever instruction was stored last, reopening that instruction's
		// url.
		if (this.pendingInstruction == null)
		{
			return;
		}
		Message localMessage = Message.obtain();
		localMessage.what = 1;
		localMessage.obj = this.pendingInstruction;
		this.handler.sendMessage(localMessage);
	}
	
	@Override
	public int getTimeLimitSeconds()
	{
		return this.timeLimitSeconds;
	}
	
	UserLoginRet getLoginUser()
	{
		return UserManager.getInstance().getLoginRet();
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();
	}
	
	YSDKServer getYSDKServer()
	{
		return YSDKServer.getInstance();
	}
	
	com.tencent.ysdk.shell.framework.timertask.TaskManager getTaskManager()
	{
		return com.tencent.ysdk.shell.framework.timertask.TaskManager.getInstance();
	}

	boolean isGameDurationRunning()
	{
		// Returns true only when the task registered under YSDKGameDuration is a
		// GameDurationEntry; a null or any other type counts as not running.
		Object localObject = getTaskManager().getTaskByName("YSDKGameDuration");
		if (!(localObject instanceof GameDurationEntry))
		{
			return false;
		}
		return true;
	}

	/**
	 * Both flags are static, so they are shared by every instance of the module.
	 */
	private static boolean gameStarted;
	private static boolean minorFlag;
	/**
	 * An inner class, so it can write timeLimitSeconds and post to handler.
	 */
	class RealNameCallback implements HttpResponseHandler
	{
		RealNameCallback()
		{
		}

		public void onTimeLimitResult(TimeLimitResult realNameInfo)
		{
			// Responses with a non-zero code are ignored and leave the previous limit in place.
			// Each instruction posts its own code 3 message and report; for example, two
			// instructions post two messages.
			if (realNameInfo.code == 0)
			{
				timeLimitSeconds = realNameInfo.getTimeLimit();
				if (realNameInfo.getInstructions() != null)
				{
					for (Iterator iterator1 = realNameInfo.getInstructions().iterator(); iterator1.hasNext();)
					{
						SingleInstructionModel singleInstructionModel = (SingleInstructionModel) iterator1
								.next();
						log("user has time anti-addict limit");
						AntiAddictRet antiAddictRet = new AntiAddictRet(
								singleInstructionModel, realNameInfo.getTraceId());
						Message localMessage = Message.obtain();
						localMessage.what = 3;
						localMessage.obj = antiAddictRet;
						handler.sendMessage(localMessage);
						reportInstruction(antiAddictRet, "time");
					}
				}
			}
		}

		@Override
		public void onResponse(Object result) {
			onTimeLimitResult((TimeLimitResult) result);
		}
	}
}
