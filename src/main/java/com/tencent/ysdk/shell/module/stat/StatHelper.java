/*
 * Builds analytics events and hands them to StatApi, with a Beacon report as a fallback when
 * StatApi refuses one. Every public entry point funnels into reportBeaconData. The overloads
 * without a platform and open id take them from UserApi's login record, and the event and page
 * variants first put event type, target and page fields into a fresh map. reportBeaconData merges
 * sandbox fields, the caller's fields and the StatCommonParam groups into one map, reports it, and
 * on a false result sends two failure events through BeaconReport. reportGameDurationEvent keeps
 * one static start time, which a create or restart call must set before stop, destroy or timer
 * calls measure against it.
 */
package com.tencent.ysdk.shell.module.stat;

import android.util.Log;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {
	/**
	 * Keys for the seconds played and the local clock in milliseconds, which
	 * reportGameDurationEvent puts next to the gameType key.
	 */
	private static final String LOG_PARAM_GAMETIME = "gameTime";
	private static final String LOG_PARAM_LOCALTIME = "localTime";

	/**
	 * These are passed as eventName. When StatApi refuses a report, the second failure event uses
	 * the name with every "YSDK_" and "ysdk" removed, so YSDK_User_Login_FirstLogin is sent as
	 * User_Login_FirstLogin.
	 */
	public static final String EVENT_FIRST_LOGIN = "YSDK_User_Login_FirstLogin";
	public static final String EVENT_FIRST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin";
	public static final String EVENT_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin";
	public static final String EVENT_TIMER_LOGIN = "YSDK_User_Login_TimerLogin";
	public static final String EVENT_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin";
	public static final String EVENT_FILE_MONITOR_INFO = "YSDK_FILE_MONITOR_INFO ";

	public static final String EVENT_USER_INFO = "YSDK_User_UserInfo";

	public static final String EVENT_PAY_Notify = "YSDK_Pay_Notify";
	public static final String EVENT_PAY_BUYGOODS = "YSDK_Pay_BuyGoods";
	public static final String EVENT_PAY_RECHARGE = "YSDK_Pay_ReCharge";
	public static final String EVENT_PAY_DISABLE = "YSDK_Pay_Disable";

	public static final String EVENT_AD = "YSDK_AD";
	public static final String EVENT_SDK_INIT = "YSDK_System_Init";
	public static final String EVENT_SDK_FIX = "YSDK_System_Fix";
	public static final String EVENT_MSG_BOX = "YSDK_MsgBox";
	public static final String EVENT_MSG_PUSH_RESPONSE = "YSDK_MSG_PUSH_RESPONSE";
	public static final String EVENT_CLOUD = "YSDK_CLOUD";
	public static final String EVENT_MSGBOX_REQUEST = "YSDK_MsgBox_Request";
	public static final String EVENT_MSGBOX_REQUEST_RECEIVE = "YSDK_MsgBox_Request_Receive";
	/**
	 * Sent by reportGameDurationEvent, so this event always goes through the sampling in
	 * randomReportApiEvent.
	 */
	public static final String EVENT_USER_GAME_DURATION = "YSDK_Game_GameTime";
	public static final String EVENT_PUSH = "YSDK_PUSH";
	public static final String EVENT_SANDBOX_LOCAL_INSTALL = "YSDK_Sandbox_local_install";
	public static final String EVENT_SANDBOX_LAUNCH = "YSDK_SANDBOX_LAUNCH";
	public static final String EVENT_ICON = "YSDK_Icon";
	public static final String EVENT_IMMERSIVE_ICON = "YSDK_ImmersiveIcon";
	public static final String EVENT_H5_SHARE_URL = "YSDK_H5_SHARE_URL";

	/*
	 * gametype
	 */
	public static final int GameEventOnCreate = 1;
	public static final int GameEventOnRestart = 2;
	/**
	 * Only GameEventOnCreate and GameEventOnRestart reset sGameStartTime; these three values, and
	 * any other number, measure seconds since it.
	 */
	public static final int GameEventOnStop = 3;
	public static final int GameEventOnDestroy = 4;
	public static final int GameEventTimer = 5;

	/**
	 * Wall clock in milliseconds of the last create or restart seen by reportGameDurationEvent.
	 * Being static, one value serves the whole process, and it holds the default 0 until the first
	 * such call.
	 */
	private static long sGameStartTime;

	/**
	 * 按抽样频率上报事件，isFirst 为 0 时按随机数抽样，否则直接上报
	 * @param eventName
	 * @param isFirst   首次登陆标识
	 * @param appID
	 * @param platform
	 * @param openid
	 * @param userAppParams   业务相关参数
	 * @param eventTime
	 * @param isCrash
	 * @param rdNum     默认抽样基数，配置的频率大于 0 时以配置为准
	 */
	@Deprecated
	private static void randomReportApiEvent(String eventName, int isFirst, String appID, int platform, String openid, Map userAppParams,
			long eventTime, boolean isCrash, int rdNum) {
		// A zero isFirst sends the event through sampling; any other value skips to the else
		// branch and reports at once.
		boolean isNotFunctionalToken = isFirst == 0;
		// The config value, when it is a positive integer, replaces rdNum as the sampling base; it
		// is read on each call.
		String strRandomRule = Config.readConfig("YSDK_STAT_REPORT_FREQUENCE", "");
		if (isNotFunctionalToken) {
			int nLuckNumber = 0;
			int nRandomRule = 0;
			// An empty value, or one that fails to parse, leaves nRandomRule at 0 so rdNum is
			// used; the parse error is printed, not rethrown.
			if (!YSDKTextUtils.ckIsEmpty(strRandomRule)) {
				try {
					nRandomRule = Integer.parseInt(strRandomRule);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Example: config "20" gives a base of 20, while config "", "abc" or "-5" gives rdNum,
			// which reportGameDurationEvent sets to 10.
			final int rdNumTemp = nRandomRule > 0 ? nRandomRule : rdNum;
			nLuckNumber = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, rdNumTemp);
			// A draw below the base is dropped with a debug log, and only a draw that reaches the
			// base is reported; how often that happens depends on the range getRandNumByLimit
			// returns for (0, base).
			if (nLuckNumber < rdNumTemp) {
				Logger.d("YSDK SModule", eventName + " st skiped ,randomNum is:" + nLuckNumber);
			} else {
				reportApiEventWithDeviceInfo(eventName, isFirst, appID, platform, openid, userAppParams, eventTime, isCrash);
			}
		} else {
			reportApiEventWithDeviceInfo(eventName, isFirst, appID, platform, openid, userAppParams, eventTime, isCrash);
		}
	}

	/**
	 * 带设备信息的Api:  ApiEvent_Func
	 * @param eventName
	 *            上报的事件名称
	 * @param isFirst
	 *            是否第一次调用此事件
	 * @param appId
	 *            公司 id
	 * @param platform
	 *            平台
	 * @param openid
	 *            用户openid
	 * @param userAppParams
	 *            额外参数
	 * @param eventTime
	 *            接口执行时间
	 * @param isCrash
	 *            是否表示接口执行过程中崩溃
	 */
	public static void reportApiEventWithDeviceInfo(String eventName, int isFirst, String appId, int platform,
			String openid, Map userAppParams, long eventTime,
			boolean isCrash) {
		// With null extra fields, reportBeaconData starts from a fresh map.
		HashMap<String, String> event_params = null;
		// platform and openid are used as given, unlike the shorter overloads, which read them
		// from the login record.
		reportBeaconData(eventName,isFirst,appId,platform,openid,event_params,userAppParams,eventTime,isCrash);
	}


	/**
	 * Reports with eventTime set to now and isCrash true, so reportBeaconData computes an elapsed
	 * time near 0 ms rather than -1.
	 */
	public static void reportApiEventWithDeviceInfo(String eventName, int isFirst, String appId,
												    Map userAppParams) {
		reportApiEventWithDeviceInfo(eventName,isFirst,appId,userAppParams,System.currentTimeMillis(),true);
	}


	public static void reportApiEventWithDeviceInfo(String eventName, int isFirst, String appId,
													Map userAppParams, long eventTime,
													boolean isCrash) {
		// Platform and open id come from the current login record on each call; its fields are
		// read directly, so the record must not be null here.
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		reportBeaconData(eventName,isFirst,appId,ret.platform,ret.open_id,null,userAppParams,eventTime,isCrash);
	}

	/**
	 *
	 * @param eventName             事件名
	 * @param isFirst               是否第一次调用此事件
	 * @param appId                 公司 id
	 * @param platform              平台类型
	 * @param openId                用户 id
	 * @param extraParams           额外字段
	 * @param userAppParams         业务自定义字段
	 * @param eventTime             接口执行时间
	 * @param isCrash               是否表示接口执行过程中崩溃
	 */
	private static void reportBeaconData(String eventName,int isFirst,String appId,int platform,String openId,Map extraParams,
										Map userAppParams,long eventTime,
										boolean isCrash)
	{
		// Maps the int flag to what StatApi takes: 0 becomes true and any other value becomes
		// false.
		boolean isFirstBoolean = (isFirst == 0 ? true : false);
		long millsTime = -1;
		// Elapsed milliseconds from eventTime to now; for example, an eventTime 1500 ms in the
		// past gives 1500. A zero or negative eventTime, such as -1, leaves -1.
		if (eventTime > 0) {
			millsTime = System.currentTimeMillis() - eventTime;
		}
		Map<String, String> userParams = null;
		// A given extraParams map is filled in place, not copied, so that map ends up holding
		// every field of the report; reportEventData and reportPageData pass a map made for each
		// call.
		if (extraParams != null) {
			userParams = extraParams;
		} else {
			userParams = new HashMap<String, String>();
		}

		// Sandbox runs tag the event with both device ids and runEnv "sandbox" before the caller's
		// fields are merged.
		if (SandboxConfig.isSandboxEnv()) {
			userParams.put(StatInterface.LOG_PARAM_QIMEI, StatApi.getQImei());
			userParams.put(StatInterface.LOG_PARAM_QIMEI_36,  DeviceUtils.getQImei36());
			userParams.put(StatInterface.LOG_PARAM_ENV,"sandbox");
		}

		if(userAppParams != null)
		{
			// Merged after the sandbox fields, so a caller key with the same name replaces them.
			// The same caller map is also passed separately to addEventLogParams and reportEvent.
			userParams.putAll(userAppParams);
		}

		Boolean ret = false;
		// Each helper adds one group of common fields into the same map. A Throwable from any of
		// them stops the rest, records the event name and sends a separate error report; the event
		// is still reported below with whatever was filled so far.
		try {
			StatCommonParam.addBizId(userParams);
			StatCommonParam.addNormalParam(isFirst,appId,platform,openId,userParams);
			StatCommonParam.addUserLogParams(userParams,openId,platform);
			StatCommonParam.addDeviceLogParams(userParams);
			StatCommonParam.addAppLogParams(userParams);
			StatCommonParam.addSequenceLogParams(userParams);
			StatCommonParam.addEventLogParams(userParams,eventName,eventTime,isFirst,appId,platform,userAppParams);
			StatCommonParam.addLocationLogParams(userParams);
			StatCommonParam.addPluginParams(userParams);
		} catch (Throwable commonException) {
			userParams.put(StatInterface.EVENT_PARAM_REPORT_FAILED_NAME, eventName);
			// reportStatError writes the stack trace into this same map, so the main report also
			// carries failedEventName and failedEventMessage.
			reportStatError(userParams, commonException);
		}
		// The fully built map goes in the usrAppDataParams slot and the caller's own map in
		// sysDataParams, with maxReportNum -1; only a false result triggers the Beacon fallback.
		ret = StatApi.getInstance().reportEvent(eventName, isFirstBoolean, millsTime, -1, userParams, userAppParams, isCrash);
		if (!ret) {
			Map beaconMap = new HashMap();
			beaconMap.put(StatInterface.EVENT_PARAM_REPORT_FAILED_NAME, eventName);
			// Built with extraParams, which is the filled userParams map, when the caller gave one,
			// and otherwise with beaconMap, which names the event that failed.
			BeaconEvent event = BeaconEvent.builder()
					.withIsSucceed(false)
					.withCode("YSDK_Report_Fail")
					.withType(EventType.REALTIME).withParams(extraParams != null ? extraParams : beaconMap)
					.build();
			// Second failure event under the stripped event name, so YSDK_Pay_BuyGoods becomes
			// Pay_BuyGoods; it is sent with its own app key.
			BeaconEvent event2 = BeaconEvent.builder()
					.withIsSucceed(false)
					.withAppKey("YOUR_BEACON_APP_KEY")
					.withCode(eventName.replace("YSDK_", "").replace("ysdk", ""))
					.withType(EventType.REALTIME).withParams(extraParams != null ? extraParams : beaconMap)
					.build();
			// Both events are sent as realtime reports, and their results are not checked.
			BeaconReport.getInstance().report(event);
			BeaconReport.getInstance().report(event2);
		}
	}

	/**
	 * 埋点上报
	 * @param eventCode
	 *            事件名称
	 * @param isFirst
	 *            是否第一次调用此事件
	 * @param appId
	 *            公司 id
	 * @param platform
	 *            平台类型
	 * @param openid
	 *            用户id
	 * @param params
	 *            用户业务相关参数
	 * @param eventTime
	 *            事件实际执行时间戳
	 * @param isCrash
	 *            是否视为崩溃事件
	 * @param eventType 事件类型
	 * @param eventTarget  事件目标
	 */
	public static void reportEventData(String eventCode, int isFirst, String appId,
									   int platform, String openid, Map params, long eventTime,
									   boolean isCrash, StatConstants.EventType eventType, String eventTarget)
	{
		// Event type and target are set only when eventType is non-null; a null eventTarget is
		// still stored, since HashMap accepts null values.
		HashMap<String, String> event_params = new HashMap<String, String>();
		if(eventType != null)
		{
			event_params.put(StatInterface.LOG_EVENT_PARAM_EVENT_TYPE,eventType.val());
			event_params.put(StatInterface.LOG_EVENT_PARAM_EVENT_TARGET,eventTarget);
		}

		// This map becomes extraParams, so reportBeaconData fills it in place and also uses it as
		// the params of the Beacon failure events.
		reportBeaconData(eventCode,isFirst,appId,platform,openid,event_params,params,eventTime,isCrash);
	}

	/**
	 *  事件上报的接口
	 * @param eventCode 事件名
	 * @param isFirst   是否是首次调用
	 * @param appId     公司 id
	 * @param params    事件相关参数
	 * @param eventTime 当前时间 可传 -1
	 * @param isCrash   是否视为崩溃事件
	 */
	public static void reportEventData(String eventCode, int isFirst, String appId,
									Map params, long eventTime,
									boolean isCrash, StatConstants.EventType eventType,String eventTarget)
	{
		// Same as the overload above, except that platform and open id are read from the login
		// record, which must not be null.
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		HashMap<String, String> event_params = new HashMap<String, String>();
		if(eventType != null)
		{
			event_params.put(StatInterface.LOG_EVENT_PARAM_EVENT_TYPE,eventType.val());
			event_params.put(StatInterface.LOG_EVENT_PARAM_EVENT_TARGET,eventTarget);
		}

		reportBeaconData(eventCode,isFirst,appId,ret.platform,ret.open_id,event_params,params,eventTime,isCrash);
	}


	/**
	 * 通用游戏时长接口
	 *
	 * @param type 游戏事件类型，取值见 GameEventOnCreate 等
	 */
	@Deprecated
	public static void reportGameDurationEvent(int type) {
		long curTime = System.currentTimeMillis();
		long time = 0;
		// Create and restart only record the start time; time stays 0, the check below returns,
		// and nothing is reported for them.
		if (type == GameEventOnCreate || type == GameEventOnRestart) {
			sGameStartTime = curTime;
		} else {
			// Whole seconds since the last create or restart; for example, 65,400 ms gives 65
			// after integer division.
			time = (curTime - sGameStartTime) / 1000;
		}
		// Durations under one second, including every create and restart call, end here without a
		// report.
		if (time < 1) {
			return;
		}
		Logger.d("YSDK_Game_Duration", "Game duration, duration " + String.valueOf(time));
		HashMap<String, String> params = new HashMap<>();
		params.put(StatInterface.LOG_PARAM_GAMETIME_TYPE, String.valueOf(type));
		params.put(LOG_PARAM_GAMETIME, String.valueOf(time));
		params.put(LOG_PARAM_LOCALTIME, String.valueOf(curTime));
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		// An isFirst of 0 sends the event through sampling with a base of 10 unless the config
		// sets another. Because eventTime is now, the elapsed time passed on is near 0.
		randomReportApiEvent(EVENT_USER_GAME_DURATION, 0, "", ret.platform, ret.open_id, params, System.currentTimeMillis(), false, 10);
	}

	/*
	 * 页面打点
	 * 
	 * */

	public static void reportPageData(String eventCode, int isFirst, String appId,
									  Map params, long eventTime,
									  boolean isCrash, StatConstants.PageType pageType, String pageID,
									  String pvID, StatConstants.EventType eventType, String eventTarget){
		// Page id, page type and pv id are always set; pageType must be non-null, since val() is
		// called on it.
		HashMap<String, String> page_params = new HashMap<String, String>();
		page_params.put(StatInterface.LOG_PAGE_PARAM_PAGE_ID,pageID);
		page_params.put(StatInterface.LOG_PAGE_PARAM_PAGE_TYPE,pageType.val());
		page_params.put(StatInterface.LOG_PAGE_PARAM_PV_ID,pvID);

		if(eventType != null)
		{
			page_params.put(StatInterface.LOG_EVENT_PARAM_EVENT_TYPE,eventType.val());
			page_params.put(StatInterface.LOG_EVENT_PARAM_EVENT_TARGET,eventTarget);
		}

		// Platform and open id come from the login record, as in the second reportEventData
		// overload.
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		reportBeaconData(eventCode,isFirst,appId,ret.platform,ret.open_id,page_params,params,eventTime,isCrash);
	}


	/**
	 * Also called by reportBeaconData when a common-field helper throws; a null map is replaced by
	 * a new one so the put below cannot fail.
	 */
	public static void reportStatError(Map userParams, Throwable throwable) {
		String s = Log.getStackTraceString(throwable);
		if (null == userParams) {
			userParams = new HashMap();
		}

		// The full stack trace text from Log.getStackTraceString goes under failedEventMessage.
		userParams.put(StatInterface.EVENT_PARAM_REPORT_FAILED_MESSAGE, s);

		StatCommonParam.addExceptionParam(userParams);
		// Reported with isFirst false, eventTime and maxReportNum -1, isCrash true and no second
		// map. The result is ignored, so no Beacon fallback runs for error reports.
		StatApi.getInstance().reportEvent("YSDK_Report_Error",
				false, -1, -1, userParams, null, true);
	}
}
