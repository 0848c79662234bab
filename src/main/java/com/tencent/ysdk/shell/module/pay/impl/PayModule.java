/*
 * Routes in-game payments through the APMidasPayAPI library, with a sandbox branch that hands
 * requests to SandboxPayModule instead. The public entry points (recharge and the buyGoods
 * overloads) first pass checkPayEnable. They then post a message to mUiHandler, whose HandlerInUI
 * runs rechargeAsync or buyGoodsAsync on a looper from YSDKSystem; those methods check the login
 * record, fill a request through setMidasBaseRequest and launch payment with a PayCallBack.
 * PayCallBack turns the library response into a PayRet and passes it to notifyPay, which posts
 * again so the listener is called on that same looper. Library initialisation waits for a
 * successful login notification, and init must have run first because every path posts through
 * mUiHandler.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.dynamic.exception.ReflectException;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.MidasLogCallbackImpl;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.encrypt.SHA;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxApiImpl;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;
import com.tencent.ysdk.shell.module.sandbox.business.GetMidasOfferIdRequest;
import com.tencent.ysdk.shell.module.sandbox.business.GetMidasOfferIdResponse;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PayModule extends Module implements PayInterface
{
	/**
	 * Receives the key fetched by requestOfferId; the argument is null when the server reply lacks
	 * either a key or an offer id.
	 */
	interface MidasKeyCallback {
		void callback(String midasKey);
	}

	/**
	 * Message codes for HandlerInUI; each is paired with one msg.obj type, and a mismatched object
	 * is logged and reported as YSDK_Pay_Error rather than processed.
	 */
	private static final int MSG_INIT_PAY = 1;
	private static final int MSG_NOTIFY_PAY = 2;
	private static final int MSG_PAY_RECHARGE = 3;
	private static final int MSG_PAY_BUY_GOODS = 4;

	/**
	 * Created in init on looper 0 and null until then, so the posting methods must not be called
	 * before init.
	 */
	private Handler mUiHandler = null;
	// 控制 是否可以支付
	private boolean isPayEnable = true;
	/**
	 * Optional message shown by checkPayEnable while payment is disabled; replaced together with
	 * isPayEnable by setPayEnable, and when null nothing is shown.
	 */
	private MsgItem payMsg = null;

	public PayModule()
	{
		super();
		name = "pay";
	}

	@Override
	public void init()
	{
		super.init();

		try
		{
			// Every request and notification below is serialized on the handler bound to this
			// looper.
			Looper looper = YSDKSystem.getInstance().getLooper(0);
			mUiHandler = new HandlerInUI(looper);

			// Library init is deferred to this listener because the base request needs the login
			// record's open id, pay token and pf.
			UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());

			// Dev builds point the library at its test environment with logging on; all others use
			// release with logging off. setEnv can change the environment later.
			if (YSDKSystem.getInstance().isDev())
			{
				Logger.d("YSDK_" + "PAY", "YSDK Pay init to test");
				APMidasPayAPI.setLogEnable(true);
				APMidasPayAPI.setEnv("test");
			}
			else
			{
				Logger.d("YSDK_" + "PAY", "YSDK Pay init to release");
				APMidasPayAPI.setLogEnable(false);
				APMidasPayAPI.setEnv("release");
			}

			APMidasPayAPI.setLogCallback(MidasLogCallbackImpl.class);

            // In the sandbox environment a connection to the pipe service is bound, with
            // PipeSender as the ServiceConnection; BIND_AUTO_CREATE starts the service if it is
            // not running.
            if (SandboxConfig.isSandboxEnv()) {
                Intent intent_pipe = new Intent();
                intent_pipe.setAction("com.tencent.ysdk.framework.communicate.PipeService");
                intent_pipe.setPackage("com.tencent.android.qqdownloader");
                YSDKSystem.getInstance().getApplicationContext().bindService(intent_pipe, PipeSender.getInstance(), Context.BIND_AUTO_CREATE);
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class UserInnerLoginListenerImp implements UserInnerLoginListener
	{

		@Override
		public void OnLoginNotify(UserLoginRet ret)
		{
			if (ret != null)
			{
				// Only a login with ret 0 and flag 0 triggers init; other results are ignored.
				// Each successful notification posts a fresh MSG_INIT_PAY, so init can run more
				// than once.
				if (ret.ret == 0 && ret.flag == 0)
				{
					{
						Logger.d("YSDK_" + "PAY", "PayModule init start");
						Message msgInitPay = Message.obtain(mUiHandler, MSG_INIT_PAY, ret);
						mUiHandler.sendMessage(msgInitPay);
						Logger.d("YSDK_" + "PAY", "PayModule init end");
					}

				}
			}
		}
	}



    /**
     * Shared by both paths of buyGoods(item) once a key is known. It signs the item into a product
     * id and hands a tokenType 3 request to buyGoods(PayBuyGoodsPara), which checks checkPayEnable
     * again and posts to the handler.
     */
    final void buyGoodsByMidasKey(final String zoneId, final PayItem item,
			final String midasKey, final byte[] resData, final boolean isCanChange,
			final String midasExt, final String ysdkExt, final PayListener listener)
	{
		String prodcutId = getProductId(isCanChange, item, midasKey, midasExt);
		Logger.d("producId:" + prodcutId);

		PayBuyGoodsPara payBuyGoodsPara = new PayBuyGoodsPara();
		payBuyGoodsPara.zoneId = zoneId;
		payBuyGoodsPara.resData = resData;
		payBuyGoodsPara.ysdkExt = ysdkExt;
		payBuyGoodsPara.tokenType = 3;
		payBuyGoodsPara.prodcutId = prodcutId;
		payBuyGoodsPara.isCanChange = isCanChange;
		payBuyGoodsPara.unit = item.unit;

		buyGoods(payBuyGoodsPara, listener);
	}

	@Override
	public void buyGoods(final String zoneId, final PayItem item, final String midasKey,
			final byte[] resData, final boolean isCanChange, final String midasExt,
			final String ysdkExt, final PayListener listener)
	{
		Logger.d("YSDK_" + "PAY", "buyGoods with sdk order start");
		// 检查是不是允许支付
		if (!checkPayEnable())
		{
			return;
		}
		// In the sandbox the caller's midasKey is not used; a key is fetched from the server, and
		// an empty one ends in a flag -1 PayRet from offerIdFailRet. When checkPayEnable fails the
		// method returns without calling the listener.
		if (SandboxConfig.isSandboxEnv()) {
			requestOfferId(new MidasKeyCallback() {
				@Override
				public void callback(String key) {
					if (TextUtils.isEmpty(key)) {
						notifyPay(listener, offerIdFailRet(ysdkExt));
						return;
					}
					buyGoodsByMidasKey(zoneId, item, key, resData, isCanChange, midasExt, ysdkExt, listener);
				}
			});
		} else {
			buyGoodsByMidasKey(zoneId, item, midasKey, resData, isCanChange, midasExt, ysdkExt, listener);
		}
	}
	/**
	 * Server-ordered purchase: the goods token URL is passed on unchanged with tokenType 1 and no
	 * product id, so no local signing happens.
	 */
	@Override
	public void buyGoods(final String zoneId, final String goodsTokenUrl,
			final boolean isCanChange, final byte[] resData, final String ysdkExt,
			final PayListener listener)
	{
		Logger.d("YSDK_" + "PAY", "buyGoods with server order start");
		Logger.d("YSDK_" + "PAY", "url：" + goodsTokenUrl);
		// 检查是不是允许支付
		if (!checkPayEnable())
		{
			return;
		}
		PayBuyGoodsPara payBuyGoodsPara = new PayBuyGoodsPara();
		payBuyGoodsPara.zoneId = zoneId;
		payBuyGoodsPara.goodsTokenUrl = goodsTokenUrl;
		payBuyGoodsPara.resData = resData;
		payBuyGoodsPara.ysdkExt = ysdkExt;
		payBuyGoodsPara.tokenType = 1;
		payBuyGoodsPara.isCanChange = isCanChange;

		buyGoods(payBuyGoodsPara, listener);
	}

	@Override
	public String getProductId(final boolean isCanChange, final PayItem item, final String midasKey,
			final String midasExt) {
		Logger.d("YSDK_" + "PAY", "buyGoods getPayProductId");
		// In the sandbox the key stored in SandboxConfig by requestOfferId is signed instead of
		// the argument.
		String goodInfoStr = getGoodsInfo(isCanChange, item,
				SandboxConfig.isSandboxEnv() ? SandboxConfig.getMidasKey() : midasKey,
				midasExt);
		return goodInfoStr;
	}

	private static final int CEFC_06_VERSION = 54;
	private static final String CLOUD_PAY_STAT_ACTION = "ysdk_cloud_pay";
	private static final String OK_HTTP_VERSION_PROP = "okhttp3.internal.Version";
	private static final String USER_AGENT_PROP = "userAgent";

	/**
	 * Sends the error code produced by isCloudPayParamValid, together with the free-login guid,
	 * under the ysdk_cloud_pay action.
	 */
	private void reportCloudPayError(String error) {
		StatConstants.EventType t = StatConstants.EventType.Default;
		long createTime = System.currentTimeMillis();
		HashMap dataMap = new HashMap<>();
		dataMap.put("cloud_params_error", error);
		dataMap.put("guid", FreeLoginUserApiImpl.getInstance().getGuid());
		StatHelper.reportEventData(CLOUD_PAY_STAT_ACTION, 0, "", dataMap, createTime, true, t, "");
	}

	/**
	 * Returns (valid, errorCode). When free auto login is not valid the check passes at once.
	 * Otherwise the codes are 1 for empty pf, 2 for empty pf_key, 3 for empty pay token,
	 * 5_<version> for a plugin version below 54, and 4_<okhttp version> when the OkHttp version
	 * cannot be read or fails the 3.5 comparison. Example: plugin version 50 gives "5_50".
	 */
	private Pair isCloudPayParamValid(UserLoginRet userLoginRet) {
		if (!FreeLoginUserApiImpl.getInstance().isFreeAutoLoginValid()) {
			return new Pair<>(true, "");
		}
		if (TextUtils.isEmpty(userLoginRet.pf)) {
			Logger.e("YSDK_PAY", "check cloud pay error, pf is empty");
			return new Pair<>(false, "1");
		}
		if (TextUtils.isEmpty(userLoginRet.pf_key)) {
			Logger.e("YSDK_PAY", "check cloud pay error, pfKey is empty");
			return new Pair<>(false, "2");
		}
		if (TextUtils.isEmpty(userLoginRet.getPayToken())) {
			Logger.e("YSDK_PAY", "check cloud pay error, payToken is empty");
			return new Pair<>(false, "3");
		}
		int yybPluginVersion = FreeLoginUserApiImpl.getInstance()
				.getYYBPluginVersion();
		if (yybPluginVersion < CEFC_06_VERSION) {
			Logger.e("YSDK_PAY", "check cloud pay error, yyb plugin framework version too low, "
					+ FreeLoginUserApiImpl.getInstance().getYYBPluginVersion());
			return new Pair<>(false, "5_" + yybPluginVersion);
		}
		String okHttpVersion = "";
		try {
			// Reads the OkHttp version string through reflection on
			// okhttp3.internal.Version.userAgent(); a missing class or method raises
			// ReflectException, which falls through to the 4_ code.
			okHttpVersion = (String) Reflect.on(OK_HTTP_VERSION_PROP).call(USER_AGENT_PROP).get();
			String okHttpStr = "okhttp";
			if(!TextUtils.isEmpty(okHttpVersion)
                    && okHttpVersion.startsWith(okHttpStr)){
                // Skips the prefix plus one separator character, so "okhttp/3.12.0" becomes
                // "3.12.0", which is then compared against "3.5" by CommonUtils.compareVersion.
                String versionSub = okHttpVersion.substring(okHttpStr.length() + 1);
                if(CommonUtils.compareVersion(versionSub, "3.5") >= 0)
                    return new Pair<>(true, "");
            }
		} catch (ReflectException e) {
			Logger.e("YSDK_PAY", "check cloud pay error, " + e.getMessage());
			e.printStackTrace();
		}
		// Reached when the version is empty, lacks the okhttp prefix, fails the comparison or
		// reflection failed; in the last case okHttpVersion stays empty and the code is "4_".
		Logger.d("YSDK_PAY", "check cloud pay error, okHttpVersion is " + okHttpVersion);
		return new Pair<>(false, "4_" + okHttpVersion);
	}

	/**
	 * Runs on the handler looper through MSG_PAY_BUY_GOODS. A null Activity or a failed cloud
	 * param check ends the call with only a tip or a message box: the listener is not notified and
	 * no YSDK_Pay_BuyGoods event is sent. An invalid login record reaches the listener as ret 1,
	 * flag 3100.
	 */
	@SuppressWarnings("rawtypes")
	public void buyGoodsAsync(PayBuyGoodsPara payBuyGoodsPara, PayListener mListener)
	{
		// The buy type is shared static state that reportPay and reportPayEvent read later, so it
		// tags every report of this payment until the next request changes it.
		StatEvent.PayEvent.setBuyType("buygoods");
		Logger.d("YSDK_" + "PAY", "buyGoodsAsync start，" + " zoneId：" + payBuyGoodsPara.zoneId);
		Logger.d("YSDK_" + "PAY", "buyGoodsAsync start，" + " unit：" + payBuyGoodsPara.unit);
		Logger.d("YSDK_" + "PAY", "buyGoodsAsync start，" + " isShowNum：" + payBuyGoodsPara.isShowNum);
		Logger.d("YSDK_" + "PAY", "buyGoodsAsync start，" + " payChannel：" + payBuyGoodsPara.payChannel);
		Logger.d("YSDK_" + "PAY", "buyGoodsAsync start，" + " isCanChange：" + payBuyGoodsPara.isCanChange);

		if (YSDKSystem.getInstance().getActivity() == null)
		{
			Logger.e("YSDK_" + "PAY", "YSDK Activity is null");
			// 给用户提示
			UserTips.showMidasYSDKActivityIsNullError();
			return;
		}

		// 给用户提示
		UserTips.showRechargeTips();

		UserLoginRet ret = UserApi.getInstance().getLoginRecord();

		Logger.d("YSDK_" + "PAY", ret.toString());

		// param check
		Pair paramPair = isCloudPayParamValid(ret);
		if (!(boolean) paramPair.first) {
			showToast((String) paramPair.second);
			reportCloudPayError((String) paramPair.second);
			return;
		}

		if (ret.ret != 0 || ret.flag != 0)
		{
			PayRet payRet = new PayRet();
			payRet.ret = 1;
			payRet.flag = 3100;
			payRet.msg = "recharge check login record invalid;" + ret.msg;
			payRet.platform = ret.platform;
			payRet.ysdkExtInfo = payBuyGoodsPara.ysdkExt;
			notifyPay(mListener, payRet);
		}
		else
		{

			APMidasGoodsRequest req = new APMidasGoodsRequest();

			// Fills offer id, open id, pay token, session fields and pf from the login record
			// before the goods-specific fields are set.
			setMidasBaseRequest(ret, req);

			req.zoneId = payBuyGoodsPara.zoneId;
			req.mallType = payBuyGoodsPara.mallType;
			req.tokenType = payBuyGoodsPara.tokenType;

			// An empty product id, as on the URL path, leaves the request's own default; reserv is
			// likewise copied only when it is non-empty.
			if (!YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.prodcutId))
			{
				Logger.d("prodcutId:" + payBuyGoodsPara.prodcutId);
				req.prodcutId = payBuyGoodsPara.prodcutId;
			}

			req.goodsTokenUrl = payBuyGoodsPara.goodsTokenUrl;
			req.isCanChange = payBuyGoodsPara.isCanChange;
			if (payBuyGoodsPara.resData != null)
			{
				req.resData = payBuyGoodsPara.resData;
			}
			else
			{
				Logger.e("resData is null");
			}
			// 透传字段
			if (!YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.reserv))
			{
				Logger.d("reserv:" + payBuyGoodsPara.reserv);

				req.reserv = payBuyGoodsPara.reserv;
			}

			// Empty unit and payChannel values are normalised to "" before the setters are called.
			String unit = payBuyGoodsPara.unit;
			if (YSDKTextUtils.ckIsEmpty(unit))
			{
				Logger.d("bad unit:" + unit);
				unit = "";
			}
			req.setUnit(unit);
			req.setShowNum(payBuyGoodsPara.isShowNum);

			String payChannel = payBuyGoodsPara.payChannel;
			if (YSDKTextUtils.ckIsEmpty(payChannel))
			{
				Logger.d("bad payChannel:" + payChannel);
				payChannel = "";
			}
			req.setPayChannel(payChannel);

			// gameLogo is set only when positive; zero or a negative value keeps the request
			// default.
			if (payBuyGoodsPara.gameLogo > 0)
			{
				Logger.d("game logo:" + payBuyGoodsPara.gameLogo);
				req.gameLogo = payBuyGoodsPara.gameLogo;
			}
			// Both branches use the same PayCallBack, so listeners get the same PayRet shape from
			// the sandbox remote pay and from the local library.
			if (SandboxConfig.isSandboxEnv()) {
				SandboxPayModule.getInstance().launchRemotePay(req, new PayCallBack(payBuyGoodsPara.ysdkExt, mListener));
			} else {
				APMidasPayAPI.launchPay(YSDKSystem.getInstance().getActivity(), req, new PayCallBack(payBuyGoodsPara.ysdkExt, mListener));
			}
		}

		// Sent after both the launch branch and the invalid-login branch, using the login record's
		// flag and msg rather than any payment result.
		Map<String, String> map = new HashMap<>();
		map.put("zoneId", payBuyGoodsPara.zoneId);
		map.put("tokenType", String.valueOf(payBuyGoodsPara.tokenType));
		map.put("productId", payBuyGoodsPara.prodcutId);
		reportPayEvent("YSDK_Pay_BuyGoods", ret.flag, ret.msg, map, System.currentTimeMillis(), StatConstants.EventType.Click, "");
	}

	/**
	 * Posts a BuyGoodsPara so buyGoodsAsync runs on the handler looper. Calls coming through
	 * buyGoodsByMidasKey have already passed checkPayEnable once, so it is evaluated twice for
	 * them.
	 */
	@Override
	public void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener mListener) {
		Logger.d("YSDK_PAY", "buyGoods send start");
		// 检查是不是允许支付
		if (!checkPayEnable())
		{
			return;
		}
		final BuyGoodsPara para = new BuyGoodsPara();

		para.payBuyGoodsPara = payBuyGoodsPara;
		para.mListener = mListener;

		Message msgBuyGoods = Message.obtain(mUiHandler, MSG_PAY_BUY_GOODS, para);

		mUiHandler.sendMessage(msgBuyGoods);
	}

	/**
	 * Mirrors buyGoodsAsync for a currency recharge: the same Activity, cloud param and login
	 * checks with the same silent early returns, then an APMidasGameRequest carrying saveValue.
	 */
	@SuppressWarnings("rawtypes")
	public void rechargeAsync(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
			String ysdkExtInfo, PayListener mListener)
	{
		StatEvent.PayEvent.setBuyType("recharge");
		if (YSDKSystem.getInstance().getActivity() == null)
		{
			Logger.e("YSDK_" + "PAY", "YSDK Activity is null");
			// 给用户提示
			UserTips.showMidasYSDKActivityIsNullError();
			return;
		}

		// 给用户提示
		UserTips.showRechargeTips();

		UserLoginRet ret = UserApi.getInstance().getLoginRecord();

		Logger.d("YSDK_" + "PAY", ret.toString());

		// param check
		Pair paramPair = isCloudPayParamValid(ret);
		if (!(boolean) paramPair.first) {
			showToast((String) paramPair.second);
			reportCloudPayError((String) paramPair.second);
			return;
		}

		if (ret.ret != 0 || ret.flag != 0)
		{
			PayRet payRet = new PayRet();
			payRet.ret = 1;
			payRet.flag = 3100;
			payRet.msg = "recharge check login record invalid;" + ret.msg;
			payRet.platform = ret.platform;
			payRet.ysdkExtInfo = ysdkExtInfo;
			notifyPay(mListener, payRet);
		}
		else
		{
			APMidasGameRequest req = new APMidasGameRequest();

			setMidasBaseRequest(ret, req);

			req.zoneId = zoneId;
			req.saveValue = saveValue;
			req.isCanChange = isCanChange;
			// resData is copied even when null, unlike buyGoodsAsync, which skips a null value.
			req.resData = resData;

			if (SandboxConfig.isSandboxEnv()) {
				SandboxPayModule.getInstance().launchRemotePay(req, new PayCallBack(ysdkExtInfo,mListener));
			} else {
				APMidasPayAPI.launchPay(YSDKSystem.getInstance().getActivity(), req, new PayCallBack(ysdkExtInfo,mListener));
			}
		}

        // Like YSDK_Pay_BuyGoods, this is sent for both the launch branch and the invalid-login
        // branch, with the login record's flag and msg.
        Map<String, String> map = new HashMap<>();
        map.put("zoneId", zoneId); map.put("saveValue", saveValue);
        reportPayEvent("YSDK_Pay_ReCharge", ret.flag, ret.msg, map, System.currentTimeMillis(), StatConstants.EventType.Click, "");
	}

	@Override
	public void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
			String ysdkExtInfo, PayListener mListener)
	{
		Logger.d("YSDK_PAY", "recharge start");
		// 检查是不是允许支付
		if (!checkPayEnable())
		{
			return;
		}
		// In the sandbox the fetched key only gates the recharge and is not passed on; a missing
		// key ends with offerIdFailRet instead.
		if (SandboxConfig.isSandboxEnv()) {
			requestOfferId(new MidasKeyCallback() {
				@Override
				public void callback(String midasKey) {
					if (TextUtils.isEmpty(midasKey)) {
						notifyPay(mListener, offerIdFailRet(ysdkExtInfo));
						return;
					}
					startRecharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, mListener);
				}
			});
		} else {
			startRecharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, mListener);
		}
	}

	/**
	 * Packs every argument into a RechargePara and posts MSG_PAY_RECHARGE, so rechargeAsync runs
	 * on the handler looper instead of the caller's thread.
	 */
	final void startRecharge(String mZoneId, String mSaveValue, boolean mIsCanChange,
			byte[] mResData, String mYsdkExtInfo, PayListener mListener) {
		RechargePara para = new RechargePara();

		para.mZoneId = mZoneId;
		para.mSaveValue = mSaveValue;
		para.mIsCanChange = mIsCanChange;
		para.mResData = mResData;
		para.mYsdkExtInfo = mYsdkExtInfo;
		para.mListener = mListener;

		Message msgRecharge = Message.obtain(mUiHandler, MSG_PAY_RECHARGE, para);

		mUiHandler.sendMessage(msgRecharge);
	}

	/**
	 * Initialises the library with a base request built from the login record. A null Activity is
	 * only logged, and init is still called with it. doctor then reports which configured classes
	 * are present.
	 */
	private void initPayAsync(UserLoginRet userLoginRet)
	{
		Logger.d("YSDK_" + "PAY", "PayModule init async start");

		if (YSDKSystem.getInstance().getActivity() != null)
		{
			Logger.d("YSDK_" + "PAY", "Activity:" + YSDKSystem.getInstance().getActivity().toString());
		}
		else
		{
			Logger.e("YSDK_" + "PAY", "init Pay Activity maybe wrong");
		}

		UserTips.showMidasInitTips();

		APMidasGameRequest req = new APMidasGameRequest();

		setMidasBaseRequest(userLoginRet, req);

		APMidasPayAPI.init(YSDKSystem.getInstance().getActivity(), req);

		Logger.d("YSDK_" + "PAY", "Midas version:" + APMidasPayAPI.getMidasPluginVersion());

		doctor();
		Logger.d("YSDK_" + "PAY", "PayModule init async end");
	}

	/**
	 * sessionType and sessionId depend on the platform: 2 gives wc_actoken/hy_gameid, 1 gives
	 * kp_actoken/openid, 7 gives st_dummy/hy_gameid, and any other platform leaves both at the
	 * request defaults.
	 */
	private void setMidasBaseRequest(UserLoginRet userLoginRet, APMidasBaseRequest req)
	{
		req.offerId = YSDKSystem.getInstance().getOfferId();
		Logger.d("YSDK_" + "PAY", req.offerId);

		req.openId = userLoginRet.open_id;
		req.openKey = userLoginRet.getPayToken();
		if (2 == userLoginRet.platform)
		{
			req.sessionType = "wc_actoken";
            req.sessionId = "hy_gameid";
		} else if (1 == userLoginRet.platform)
        {
            req.sessionType = "kp_actoken";
            req.sessionId = "openid";
		} else if (7 == userLoginRet.platform)
		{
			req.sessionType = "st_dummy";
			req.sessionId = "hy_gameid";
		}
		req.pf = userLoginRet.pf;
		req.pfKey = userLoginRet.pf_key;
		req.acctType = "common";
	}

	@Override
	protected void selfCheck()
	{
		PayModuleSelfCheck.checkPermission();
		PayModuleSelfCheck.checkSDKConfig();
	}

	@Override
	public void setEnv(String env)
	{
		// Only "test" and "release" reach the library; an empty or any other value is logged and
		// the current environment is kept.
		if (YSDKTextUtils.ckIsEmpty(env))
		{
			Logger.d("YSDK_" + "PAY", "YSDK Pay setEnv bad: null env");
		}
		else
		{
			if (env.equals("test"))
			{
				APMidasPayAPI.setEnv(env);
			}
			else if (env.equals("release"))
			{
				APMidasPayAPI.setEnv(env);
			}
			else
			{
				Logger.d("YSDK_" + "PAY", "YSDK Pay setEnv bad: bad env," + env);
			}
		}
	}

	@Override
	public void setLogEnable(boolean isLogEnable)
	{
		APMidasPayAPI.setLogEnable(isLogEnable);
	}

	/**
	 * Dispatches posted work by msg.what; each case checks the payload type before it casts.
	 */
	private class HandlerInUI extends Handler
	{
		public HandlerInUI(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_INIT_PAY:
				if (msg.obj instanceof UserLoginRet)
				{
					UserLoginRet loginRet = (UserLoginRet) msg.obj;
					initPayAsync(loginRet);
				}
				else
				{
					Logger.e("YSDK_" + "PAY", "initPayAsync is bad , not instanceof UserLoginRet");
					reportPay("YSDK_Pay_Error", -1, "initPayAsync is bad", null, System.currentTimeMillis());
				}
				break;
			case MSG_NOTIFY_PAY:
				if (msg.obj instanceof NotifyPayPara)
				{
					NotifyPayPara para = (NotifyPayPara) msg.obj;
					notifyPayAsync(para.mListener, para.mTempRet);
				}
				else
				{
					Logger.e("YSDK_" + "PAY", "NotifyPayPara is bad , not instanceof NotifyPayPara");
					reportPay("YSDK_Pay_Error", -1, "NotifyPayPara is bad", null, System.currentTimeMillis());
				}
				break;
			case MSG_PAY_RECHARGE:
				if (msg.obj instanceof RechargePara)
				{
					RechargePara para = (RechargePara) msg.obj;
					rechargeAsync(para.mZoneId, para.mSaveValue, para.mIsCanChange, para.mResData,
							para.mYsdkExtInfo, para.mListener);
				}
				else
				{
					Logger.e("YSDK_" + "PAY", "RechargePara is bad , not instanceof RechargePara");
					reportPay("YSDK_Pay_Error", -1, "RechargePara is bad", null, System.currentTimeMillis());
				}
				break;
			case MSG_PAY_BUY_GOODS:
				if (msg.obj instanceof BuyGoodsPara)
				{
					BuyGoodsPara para = (BuyGoodsPara) msg.obj;
					buyGoodsAsync(para.payBuyGoodsPara, para.mListener);
				}
				else
				{
					Logger.e("YSDK_" + "PAY", "BuyGoodsPara is bad , not instanceof BuyGoodsPara");
					reportPay("YSDK_Pay_Error", -1, "BuyGoodsPara is bad", null, System.currentTimeMillis());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bridges one launch to its listener, holding the listener and ysdkExt so the result PayRet
	 * carries the caller's ext info back.
	 */
	public class PayCallBack implements IAPMidasPayCallBack
	{
		private PayListener mPayListener = null;
		private String mYsdkExtInfo = "";

		protected PayCallBack(String ysdkExtInfo, PayListener mlistener)
		{
			mPayListener = mlistener;
			mYsdkExtInfo = ysdkExtInfo;
		}

		@Override
		public void MidasPayCallBack(APMidasResponse response)
		{
			Logger.d("YSDK_" + "PAY", "response");

			String payErrorCode = null;

			PayRet ret = new PayRet();
			// platform is read from the current login record when the callback runs.
			ret.platform = UserApi.getInstance().getLoginRecord().platform;
			// A null response becomes ret 1, flag -1, while the reported payErrorCode is -2, which
			// keeps it apart from library result codes.
			if (response == null)
			{
				Logger.w("APMidasResponse is null");
				ret.ret = 1;
				ret.flag = -1;
				ret.msg = "APMidasResponse is null";

				payErrorCode = String.valueOf(-2);
			}
			else
			{
				Logger.d("YSDK_" + "PAY", "APMidasResponse" + "\n" + "resultCode = " + response.resultCode + "\n"
						+ "payChannel = " + response.payChannel + "\n" + "payState = " + response.payState + "\n"
						+ "providerState = " + response.provideState + "\n" + "savetype = " + response.extendInfo);

				payErrorCode = String.valueOf(response.resultCode);

				// Success and failure both send MSG_LOCAL_BROADCAST_AFTER_PAY as a local broadcast
				// with the raw result code; only pay_scene differs. A broadcast error is sent to
				// stats and does not stop the notification.
				if (response.resultCode == 0)
				{
					ret.ret = 0;
					ret.flag = 0;
					ret.msg = response.resultMsg;

					try {
						Intent intent = new Intent();
						intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
						intent.putExtra("pay_scene", "afterPay");
						intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
						LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(intent);
					} catch (Exception e) {
						StatHelper.reportStatError(null, e);
					}
				}
				else
				{
					// Result code 2 maps to flag 4001 and 3 maps to 4002; any other non-zero code
					// becomes the flag itself. Example: resultCode 5 with resultMsg "x" gives flag
					// 5 and msg "x;code:5".
					if (2 == response.resultCode)
					{
						// cancel
						ret.ret = 1;
						ret.flag = 4001;
					}
					else if (3 == response.resultCode)
					{
						ret.ret = 1;
						ret.flag = 4002;
					}
					else
					{
						ret.ret = 1;
						ret.flag = response.resultCode;
					}

					ret.msg = response.resultMsg + ";code:" + response.resultCode;

					try {
						Intent intent = new Intent();
						intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
						intent.putExtra("pay_scene", "afterPayFailed");
						intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
						LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(intent);
					} catch (Exception e) {
						StatHelper.reportStatError(null, e);
					}
				}

				// Detail fields are copied only when a response exists; for a null response they
				// keep their PayRet defaults.
				ret.payChannel = response.payChannel;
				ret.realSaveNum = response.realSaveNum;
				ret.payState = response.payState;
				ret.provideState = response.provideState;
				ret.extendInfo = response.extendInfo;
				ret.payReserve1 = response.payReserve1;
				ret.payReserve2 = response.payReserve2;
				ret.payReserve3 = response.payReserve3;
			}

			ret.ysdkExtInfo = mYsdkExtInfo;

			// The notification is queued before the stats calls below, so it is already posted
			// even if reporting throws.
			notifyPay(mPayListener, ret);

			if (YSDKSystem.getInstance().isDev() && ret.flag != 0)
			{
				Logger.e("YSDK_" + "PAY", ret.toString());
				UserTips.showMidasErrorTips();
			}

			// This map serves two events: YSDK_Pay_Notify, then a Success, Cancel or Fail event.
			// reportPay writes offerid, buyType and loginIsVisitor into it, and a cancel adds
			// event_type after the first report, so only the second event carries event_type.
			Map<String, String> map = new HashMap<>();
			map.put("payChannel", String.valueOf(ret.payChannel));
			map.put("saveValue", String.valueOf(ret.realSaveNum));
			map.put("payState", String.valueOf(ret.payState));
			map.put("extendInfo", ret.extendInfo);
			map.put("provideState", String.valueOf(ret.provideState));
			map.put("payErrorCode", payErrorCode);

			reportPay("YSDK_Pay_Notify", ret.flag, ret.msg, map, System.currentTimeMillis());
			// A null response and every non-zero code other than 2 count as Fail.
			String eventName = "YSDK_Pay_Success";
			if (response != null) {
				if (response.resultCode == 0) {
                    eventName = "YSDK_Pay_Success";
                } else if (response.resultCode == 2) {
					// 取消支付
					eventName = "YSDK_Pay_Cancel";
					map.put("event_type", StatConstants.EventType.Click.val());
				} else {
					eventName = "YSDK_Pay_Fail";
				}
			} else {
				eventName = "YSDK_Pay_Fail";
			}
			reportPay(eventName, ret.flag, ret.msg, map, System.currentTimeMillis());
		}

		/**
		 * When the library asks for a login, the listener gets ret 1, flag 3100 (the same flag as
		 * an invalid login record), followed by Notify and Fail events.
		 */
		@Override
		public void MidasPayNeedLogin()
		{
			Log.i("YSDK_" + "PAY", "UnipayNeedLogin");

			PayRet ret = new PayRet();

			ret.ret = 1;
			ret.flag = 3100;
			ret.msg = "MidasPayNeedLogin";
			ret.platform = UserApi.getInstance().getLoginRecord().platform;

			ret.ysdkExtInfo = mYsdkExtInfo;

			notifyPay(mPayListener, ret);

			reportPay("YSDK_Pay_Notify", ret.flag, ret.msg, null, System.currentTimeMillis());

			reportPay("YSDK_Pay_Fail", ret.flag, ret.msg, null, System.currentTimeMillis());
		}
	}

	/**
	 * Plain holders with public fields that carry the payloads of the handler messages.
	 */
	protected class NotifyPayPara
	{
		public PayListener mListener = null;
		public PayRet mTempRet = null;
	}

	/**
	 * startRecharge sets every field, so these defaults are replaced on that path.
	 */
	protected class RechargePara
	{
		public String mZoneId = "";
		public String mSaveValue = "";
		public boolean mIsCanChange = true;
		public byte[] mResData = null;
		public String mYsdkExtInfo = "";
		public PayListener mListener = null;
	}

	protected class BuyGoodsPara
	{
		public PayBuyGoodsPara payBuyGoodsPara;
		public PayListener mListener = null;
	}

	/**
	 * Reads a comma-separated class list from the YSDK_PAY_LIST config key and reports the simple
	 * names of the classes that load. Example: "a.b.Foo,c.Bar" where only a.b.Foo loads gives
	 * payInfo "Foo_". An empty list, or no loadable class, sends nothing.
	 */
	private void doctor()
	{
		Logger.d("YSDK_" + "PAY", "doctor");
		String payListKey = "YSDK_PAY_LIST";
		String payList = Config.readConfig(payListKey, "");
		if (YSDKTextUtils.ckIsEmpty(payList))
		{
			Logger.d("value is null");
			return;
		}
		String result = "";

		String[] payArray = payList.split(",");
		if (payArray != null && payArray.length > 0)
		{
			for (String s : payArray)
			{
				Class<?> c = null;

				try
				{
					// A failed lookup is only printed, so one missing class does not stop the
					// scan.
					c = Class.forName(s);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (c != null)
				{
					int index = s.lastIndexOf(".");
					String name = s.substring(index + 1);
					result += name + "_";
				}
			}
		}

		if (YSDKTextUtils.ckIsEmpty(result))
		{
			Logger.d("result is null");
		}
		else
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("payInfo", result);

			reportPay("YSDK_Pay_Init", 0, "pay doctor bad", map, System.currentTimeMillis());
		}
	}

	/**
	 * Every listener notification in this class goes through here, so listeners run on the handler
	 * looper, after any work already queued there.
	 */
	private void notifyPay(PayListener mListener, PayRet mTempRet)
	{
		Logger.d("YSDK_" + "PAY", "notifyPay start");
		NotifyPayPara para = new NotifyPayPara();

		para.mListener = mListener;
		para.mTempRet = mTempRet;

		Message msgNotifyPay = Message.obtain(mUiHandler, MSG_NOTIFY_PAY, para);

		mUiHandler.sendMessage(msgNotifyPay);
	}

	/**
	 * A listener exception is caught and printed so it cannot break the handler loop; a null
	 * listener is only logged.
	 */
	private void notifyPayAsync(PayListener mPayListener, PayRet ret)
	{
		 Logger.d("YSDK_" + "PAY",  "notifyPayAsync: " + ret.toString());
		 Logger.d("YSDK_" + "DOCTOR",  "OK-notifyPayAsync");
		if (mPayListener != null)
		{
			try
			{
				mPayListener.OnPayNotify(ret);
				Logger.d("YSDK_" + "PAY", " listener.OnPayNotify");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Logger.w("YSDK_" + "DOCTOR",  "ERROR-listener is null");
		}
	}

	// 检查是不是允许支付
	private boolean checkPayEnable() {
		if (!checkFreeLoginPayEnable()) {
			return false;
		}

		// When payment is disabled the event is reported and payMsg, if set, is shown on every
		// attempt; callers then return without notifying the listener.
		if (!isPayEnable)
		{
			reportPay("YSDK_Pay_Disable", -1, "Pay is disable by Server", null,
					System.currentTimeMillis());
			if (payMsg != null) {
				MsgBoxApiImpl.getInstance().showMsgBoxObj(payMsg);
			}
		}
		return isPayEnable;
	}

	private boolean checkFreeLoginPayEnable() {
		return true;
	}

	private static final String FREE_LOGIN_NO_PAY_MSG = "暂不支持云游戏内充值，请下载游戏完整包体后充值";
	private static final String FREE_LOGIN_NO_PAY_MSG_KEY = "YSDK_FREE_LOGIN_NO_PAY_MSG";

	/**
	 * Shows a type 3 message box with the configured text, or the built-in default when the key is
	 * absent, followed by the error code in parentheses, for example "...(5_50)".
	 */
	private void showToast(String errorCode) {
		String msg = Config.readConfig(FREE_LOGIN_NO_PAY_MSG_KEY, FREE_LOGIN_NO_PAY_MSG);
		MsgItem item = new MsgItem();
		item.setMessageType(3);
		item.setText(msg + "(" + errorCode + ")");
		MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
	}

	/**
	 * Joins entries as key=value pairs separated by "&" and drops the trailing "&"; an empty map
	 * gives "". The order follows HashMap iteration and is not fixed, and a null value appears as
	 * the text null.
	 */
	@SuppressWarnings("unchecked")
	private String mapToString(HashMap<String, String> map)
	{
		StringBuffer s = new StringBuffer();

		Set<Map.Entry<String, String>> set = map.entrySet();
		for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();)
		{
			Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
			s.append(entry.getKey() + "=");
			s.append(entry.getValue() + "&");
		}

		if (s.length() > 0)
		{
			s.deleteCharAt(s.length() - 1);
		}

		return s.toString();
	}

	/**
	 * Builds the signed goods string. Example: id g1, price 10, num 2 and isCanChange false give
	 * payitem "g1*10*2" and appmode "1". The five parts, midasKey included, are signed into sig,
	 * but midasKey itself never appears in the output.
	 */
	private String getGoodsInfo(boolean isCanChange, PayItem payItem, String midasKey,
			String midasExt)
	{
		int price = payItem.price;
		String name = payItem.name;
		String desc = payItem.desc;

		String num = String.valueOf(payItem.num);
		String is_can_change_str = isCanChange ? "2" : "1";
		// When num's text is empty, num falls back to 1 and appmode to "2".
		if (num.length() <= 0)
		{
			is_can_change_str = "2";
			num = "1";
		}

		String payitem = payItem.id + "*" + price + "*" + num;

		String goodsmeta = name + "*" + desc;

		// Arrays.sort compares the strings, so midasExt and midasKey must be non-null here; the
		// sorted order, not the field order, defines the signed text.
		String[] goodsinfo = { payitem, is_can_change_str, goodsmeta, midasExt, midasKey };

		// 排序后拼接，用于计算签名
		Arrays.sort(goodsinfo);

		StringBuffer sb = new StringBuffer();
		for (String s : goodsinfo)
		{
			sb.append(s);
		}

		SHA shaUtils = new SHA();
		String sig = shaUtils.digest(sb.toString());
		HashMap<String, String> goodsinfoMap = new HashMap<String, String>();
		goodsinfoMap.put("payitem", payitem);
		goodsinfoMap.put("appmode", is_can_change_str);
		goodsinfoMap.put("goodsmeta", goodsmeta);
		goodsinfoMap.put("app_metadata", midasExt);
		goodsinfoMap.put("sig", sig);

		return mapToString(goodsinfoMap);
	}

	/**
	 * Does nothing outside the sandbox, and the callback is not called there. Key and offer id
	 * must both be non-empty; they are stored in SandboxConfig before the callback receives the
	 * key, so getProductId sees the new key. Any other reply calls back with null.
	 */
	private void requestOfferId(final MidasKeyCallback callback) {
		if (!SandboxConfig.isSandboxEnv()) {
			return;
		}
		GetMidasOfferIdRequest request =
				new GetMidasOfferIdRequest(new HttpResponseHandler<GetMidasOfferIdResponse>() {
					@Override
					public void onResponse(GetMidasOfferIdResponse response) {
						if (TextUtils.isEmpty(response.mMidasKey) || TextUtils.isEmpty(response.mOfferId)) {
							if (callback != null) {
								callback.callback(null);
							}
							return;
						}
						SandboxConfig.setOfferId(response.mOfferId);
						SandboxConfig.setMidasKey(response.mMidasKey);
						if (callback != null) {
							callback.callback(response.mMidasKey);
						}
					}
				});
		YSDKServer.getInstance().doRequest(request);
	}

	/**
	 * Failure result for the sandbox key fetch: ret 1, flag -1, with the current login platform
	 * and the caller's ext info.
	 */
	private PayRet offerIdFailRet(String ysdkExtInfo) {
		PayRet payRet = new PayRet();
		payRet.ret = 1;
		payRet.flag = -1;
		payRet.msg = "get midas offer id failed";
		payRet.platform = UserApi.getInstance().getLoginRecord().platform;
		payRet.ysdkExtInfo = ysdkExtInfo;
		return payRet;
	}

	/**
	 * The flag and message are read by checkPayEnable on the next attempt; requests already posted
	 * to the handler are not affected.
	 */
	@Override
	@YSDKSupportVersion("1.3.5")
	public void setPayEnable(boolean isEnable, MsgItem msg) {
		isPayEnable = isEnable;
		payMsg = msg;
	}

	/**
	 * Adds offerid, buyType and visitor state to the given map, creating one when it is null, and
	 * reports with the login record's platform and open id. Errors while adding fields are
	 * printed, and the report is still sent.
	 */
	private void reportPay(String eventName, int flag, String msg, Map<String, String> map,
			long createTime) {
		UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
		if (map == null) {
			map = new HashMap<>();
		}
		try {
			map.put("offerid", YSDKSystem.getInstance().getOfferId());
			map.put("buyType", StatEvent.PayEvent.getBuyType());
			String isVisi = AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0";
			map.put("loginIsVisitor", isVisi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StatHelper.reportApiEventWithDeviceInfo(
				eventName, flag, msg, loginRecord.platform, loginRecord.open_id, map, createTime, true);
	}

	/**
	 * Like reportPay but without visitor state or login identity, and with an explicit event type
	 * and description.
	 */
	private void reportPayEvent(String eventName, int flag, String msg,
								Map<String, String> map, long createTime, StatConstants.EventType eventType, String eventDesc) {
		if (map == null) {
			map = new HashMap<>();
		}
		try {
			map.put("offerid", YSDKSystem.getInstance().getOfferId());
			map.put("buyType", StatEvent.PayEvent.getBuyType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StatHelper.reportEventData(eventName, flag, msg, map, createTime, true, eventType, eventDesc);
	}
}
