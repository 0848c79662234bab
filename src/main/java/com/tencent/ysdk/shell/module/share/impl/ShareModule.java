/*
 * Shares an image or a web link to QQ friends, QZone, WeChat friends, WeChat Timeline and BBS, and
 * passes each outcome to the game's registered callback plus statistics events. A share starts
 * from share() or captureScreen(), which open the share panel. A panel click calls a shareTo
 * method, which records the request in lastStartedShareRet, saves the bitmap to the cache
 * directory and uploads it with GetSharePicRequest; link shares skip the upload. Results come back
 * later through QQShareCallBack (fed by onActivityResult), checkWXCallBack or BBSShareCallBack,
 * which fill lastStartedShareRet and hand it to mShareCallBackWrapper. init() must run first,
 * because with the share switch off none of the managers, callbacks or the capturer exist.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.share.ShareInterface;
import com.tencent.ysdk.shell.module.share.request.GetSharePicRequest;
import com.tencent.ysdk.shell.module.share.request.GetSharePicResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * One instance tracks one share at a time: each new share replaces lastStartedShareRet, and the
 * result handlers always read that field, so a result arriving for an older share is reported
 * against the newest record.
 */
public class ShareModule extends Module implements ShareInterface
{

	public static final String TAG = "YSDK_SHARE";
	public static final String WX_SHARE_PREFIX = "WXShare";

	/**
	 * Set to true only by captureScreen, just before it opens the panel. Each shareTo record and
	 * each upload request copy it. share() clears it, and the upload response handlers clear it
	 * again.
	 */
	boolean mIsFromScreenCapture = false;

	// 统计聚合用，最后一次发起的分享
	ShareRet lastStartedShareRet;
	/**
	 * Obtained from QQUserApi and WXUserApi in initShare and passed on to the QQ and WeChat
	 * managers.
	 */
	private Tencent mTencent;
	private IWXAPI mWXAPI;
	/**
	 * Created on the first innerShare call and reused after that; its click listener is replaced
	 * on every call.
	 */
	private SharePanelView mSharePanelView;

	// 用户注册的回调函数
	ShareCallBack mShareCallBack;

	// 实际处理回调，转发给用户回调后进行统计
	ShareCallBack mShareCallBackWrapper;
	/**
	 * One listener instance is given both to the QQ manager and to onActivityResult, so QQ results
	 * from either path reach the same handler.
	 */
	private QQShareCallBack mQQCallBack;

	/**
	 * Per-channel senders built in initShare; they stay null when the share switch is off.
	 */
	ShareManagerQQ managerQQ;
	ShareManagerWX managerWX;
	ShareManagerBBS managerBBS;

	/**
	 * Null until initShare runs; captureScreen uses that null to detect a module that was not
	 * initialised.
	 */
	ScreenCapture screenCapture;

	public ShareModule()
	{
		this.name = "share";
	}

	// 分享模块初始化
	private void initShare()
	{
		mTencent = QQUserApi.getInstance().getQQApi();
		mWXAPI = WXUserApi.getInstance().getWXApi();
		mQQCallBack = new QQShareCallBack();
		managerQQ = new ShareManagerQQ(mTencent, mQQCallBack);
		managerWX = new ShareManagerWX(mWXAPI, this);
		managerBBS = new ShareManagerBBS(new BBSShareCallBack());
		screenCapture = new ScreenCapture();

		// Every channel's result handler calls this wrapper. It first forwards to the game's
		// callback, or logs when none is registered, and then reports statistics. Link shares go
		// to ShareModuleStat with status 0 on success and -1 on error or cancel. Image shares go
		// to the YSDK_Icon_SHARE_PANEL_CALLBACK event, tagged with the channel, outcome, capture
		// flag and extInfo from lastStartedShareRet.
		mShareCallBackWrapper = new ShareCallBack()
		{

			@Override
			public void onSuccess(final ShareRet ret)
			{
				Logger.d(TAG, ret.toString());
				if (null != mShareCallBack)
				{
					mShareCallBack.onSuccess(ret);
				}
				else
				{
					Logger.e(TAG, "Share Call Back not reg!");
				}
				if (ShareModuleStat.isURLShareType(ret))
				{
					// H5发起分享的统计 - 分享成功
					ShareModuleStat.reportH5URLshareEnd(0, ret.url, ret.shareType, String.valueOf(ret.retCode),
					                                    ret.retMsg);
				}
				else
				{
					// Any exception while the report is built is printed and swallowed; the game
					// callback has already run by this point.
					try
					{
						HashMap<String, String> extInfo = new HashMap<String, String>();
						extInfo.put("shareChannel", lastStartedShareRet.shareType.name());
						extInfo.put("shareResult", "SUCCESS");
						extInfo.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
						extInfo.put("extInfo", lastStartedShareRet.extInfo);
						IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0,
						                                    "click", extInfo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(final ShareRet ret)
			{
				if (null != mShareCallBack)
				{
					mShareCallBack.onError(ret);
				}
				else
				{
					Logger.e(TAG, "Share Call Back not reg!");
				}
				if (ShareModuleStat.isURLShareType(ret))
				{
					// H5发起分享的统计 - 分享失败
					ShareModuleStat.reportH5URLshareEnd(-1, ret.url, ret.shareType, String.valueOf(ret.retCode),
					                                    ret.retMsg);
				}
				else
				{
					try
					{
						HashMap<String, String> extInfo = new HashMap<String, String>();
						extInfo.put("shareChannel", lastStartedShareRet.shareType.name());
						// The text comes from lastStartedShareRet rather than ret, but every
						// result handler passes that same object, so both hold the code that was
						// just set.
						extInfo.put("shareResult",
						            "Error code:" + lastStartedShareRet.retCode + " Error msg:" + lastStartedShareRet.retMsg);
						extInfo.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
						extInfo.put("extInfo", lastStartedShareRet.extInfo);
						IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0,
						                                    "click", extInfo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancel(final ShareRet ret)
			{
				if (null != mShareCallBack)
				{
					mShareCallBack.onCancel(ret);
				}
				else
				{
					Logger.e(TAG, "Share Call Back not reg!");
				}
				if (ShareModuleStat.isURLShareType(ret))
				{
					// H5发起分享的统计 - 用户取消
					ShareModuleStat.reportH5URLshareEnd(-1, ret.url, ret.shareType, String.valueOf(ret.retCode),
					                                    ret.retMsg);
				}
				else
				{
					try
					{
						HashMap<String, String> extInfo = new HashMap<String, String>();
						extInfo.put("shareChannel", lastStartedShareRet.shareType.name());
						extInfo.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
						extInfo.put("extInfo", lastStartedShareRet.extInfo);
						extInfo.put("shareResult", "CANCEL");
						IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0,
						                                    "click", extInfo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
		};

	}

	@Override
	public void init()
	{
		super.init();
		// When the switch is off nothing is initialised, so later share calls find null managers
		// and a null wrapper.
		if (Config.isSwitchEnabled("YSDK_SHARE_SWITCH", true))
		{
			initShare();
		}
		else
		{
			Logger.w(TAG, "Share Module is closed");
		}
	}


	@Override
	public void regShareCallBack(ShareCallBack shareCallBack)
	{
		// The wrapper reads this field only when a result arrives, so the callback registered most
		// recently receives it, whether registration came before or after init.
		this.mShareCallBack = shareCallBack;
	}

	// 纯分享
	@Override
	public void share(final Bitmap bitmap, final String title, final String description, final String extInfo)
	{

		// A direct share is never a screen capture, so a flag left over from an earlier
		// captureScreen is cleared before the panel opens.
		mIsFromScreenCapture = false;

		final String finalExtInfo = checkExtInfo(extInfo);

		innerShare(bitmap, title, description, mIsFromScreenCapture, finalExtInfo);

	}

	/**
	 * Logs a panel-open event and then shows the panel. Each of its five buttons calls the
	 * matching shareTo method with this call's bitmap, title, description and extInfo. extInfo is
	 * not checked here, but every shareTo method runs checkExtInfo on it.
	 */
	public void	innerShare(final Bitmap bitmap, final String title, final String description,
	                       final boolean isScreenCap, final String extInfo)
	{
		Logger.d(TAG, "show share panel");
		HashMap<String, String> extInfoDict = new HashMap<String, String>();
		extInfoDict.put("isScreenCap", String.valueOf(isScreenCap));
		extInfoDict.put("extInfo", extInfo);
		IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", extInfoDict);

		if (mSharePanelView == null)
		{
			// The panel is built with the plugin context, while the file paths below use the
			// application context.
			mSharePanelView = new SharePanelView(YSDKSystem.getInstance().getPluginContext());
		}
		mSharePanelView.setIsScreenCap(isScreenCap);
		mSharePanelView.setScreenCap(bitmap);
		// A fresh listener per call captures this call's arguments, so a reused panel always
		// shares the latest bitmap and text.
		mSharePanelView.regShareClickListener(new SharePanelView.OnShareClickListener()
		{
			@Override
			public void onShareWX()
			{
				shareToWXFriend(bitmap, title, description, extInfo);
			}


			@Override
			public void onShareQZone()
			{
				shareToQZone(bitmap, title, description, extInfo);
			}


			@Override
			public void onShareWX_Timeline()
			{
				shareToWXTimeline(bitmap, title, description, extInfo);

			}


			@Override
			public void onShareQQ()
			{
				shareToQQFriend(bitmap, title, description, extInfo);
			}


			@Override
			public void onShareBBS()
			{
				shareToBBS(bitmap, title, description, extInfo);
			}
		});
		mSharePanelView.showSharePanel();
	}

	/**
	 * 校验extInfo
	 *
	 * @return 去掉首尾空白后由字母、数字或下划线组成的字符串。如果校验失败，返回空字符串
	 */
	private String	checkExtInfo(String extInfo)
	{
		String ret = "";
		if (TextUtils.isEmpty(extInfo))
		{
			return ret;
		}
		ret = extInfo.trim();
		// A value longer than 20 characters is cut to its first 19: a 25-character value keeps
		// characters 0 to 18, while a value of exactly 20 stays whole.
		if (ret.length() > 20)
		{
			ret = ret.substring(0, 19);
		}
		// In Java, \w matches only ASCII letters, digits and underscore. So "user_01" passes, but
		// "user 01" or any value containing Chinese characters becomes empty; the whole value is
		// rejected rather than cleaned.
		if (ret.matches("\\w+"))
		{
			return ret;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Reads lastStartedShareRet, so it must run after a shareTo method has stored the new record.
	 */
	private void shareReport()
	{
		HashMap<String, String> extInfo = new HashMap<String, String>();
		extInfo.put("shareChannel", lastStartedShareRet.shareType.name());
		extInfo.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
		extInfo.put("extInfo", lastStartedShareRet.extInfo);
		IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_CLICK", 0, "click", extInfo);
	}


	@Override
	public void shareToBBS(Bitmap bitmap, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		// Each image share replaces the previous record; the channel result handlers later fill
		// retCode and retMsg on this same object.
		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.BBS;
		lastStartedShareRet.isFromCap = mIsFromScreenCapture;

		// The returned file is ignored here. buildShareImage reports its own failures, and the
		// actual send happens after the upload response arrives.
		buildShareImage(bitmap, title, description, ext);
		shareReport();
	}

	@Override
	public void shareToWXFriend(Bitmap bitmap, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.WXFriend;
		lastStartedShareRet.isFromCap = mIsFromScreenCapture;

		buildShareImage(bitmap, title, description, ext);
		shareReport();
	}

	@Override
	public void shareToWXTimeline(Bitmap bitmap, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.WXTimeLine;
		lastStartedShareRet.isFromCap = mIsFromScreenCapture;

		buildShareImage(bitmap, title, description, ext);

		shareReport();
	}

	@Override
	public void	shareToQQFriend(Bitmap bitmap, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.QQFriend;
		lastStartedShareRet.isFromCap = mIsFromScreenCapture;

		buildShareImage(bitmap, title, description, ext);
		shareReport();
	}

	@Override
	public void shareToQZone(Bitmap bitmap, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.QZone;
		lastStartedShareRet.isFromCap = mIsFromScreenCapture;

		// Unlike the other image channels, QZone reports the click before the image is built.
		shareReport();
		buildShareImage(bitmap, title, description, ext);

	}

	@Override
	public void shareURLToQQFriend(String thumbURL, String url, String title, String description, String extInfo)
	{
		// Link shares never count as screen captures. They send a start event to ShareModuleStat
		// instead of the icon click event, and the wrapper sends the matching end event when a
		// result arrives.
		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = checkExtInfo(extInfo);
		lastStartedShareRet.shareType = ShareRet.ShareType.QQFriendURL;
		lastStartedShareRet.isFromCap = false;
		lastStartedShareRet.url = url;

		buildShareURL(thumbURL, url, title, description);
		ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToQZone(String thumbURL, String url, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.QZoneURL;
		lastStartedShareRet.isFromCap = false;
		lastStartedShareRet.url = url;

		buildShareURL(thumbURL, url, title, description);
		ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToWXFriend(String thumbURL, String url, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.WXFriendURL;
		lastStartedShareRet.isFromCap = false;
		lastStartedShareRet.url = url;

		buildShareURL(thumbURL, url, title, description);
		ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToWXTimeline(String thumbURL, String url, String title, String description, String extInfo)
	{
		String ext = checkExtInfo(extInfo);

		lastStartedShareRet = new ShareRet();
		lastStartedShareRet.extInfo = ext;
		lastStartedShareRet.shareType = ShareRet.ShareType.WXTimeLineURL;
		lastStartedShareRet.isFromCap = false;
		lastStartedShareRet.url = url;

		buildShareURL(thumbURL, url, title, description);
		ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
	}

	/**
	 * Returns true only when the intent carries a WeChat transaction starting with WX_SHARE_PREFIX
	 * and a share has been started; any other intent gets false and is not treated as a share
	 * result. A missing wx_share_err_code extra reads as -1 and goes through the same code switch.
	 */
	@Override
	public boolean	checkWXCallBack(Intent data)
	{
		Logger.d(TAG, "onResp");
		if (data == null)
		{
			return false;
		}

		String reqExtInfo = data.getStringExtra("wx_transaction");
		if (TextUtils.isEmpty(reqExtInfo) || (!reqExtInfo.startsWith(WX_SHARE_PREFIX)))
		{
			return false;
		}

		if (lastStartedShareRet == null)
		{
			return false;
		}

		int cancelError = data.getIntExtra("wx_share_err_code", -1);
		handleShareResultByErrorCode(cancelError);

		return true;

	}

	// 根据微信回调 Resp中的ErrCode处理分享结果
	void	handleShareResultByErrorCode(int errCode)
	{
		// A null wrapper means init skipped the module, and then no result is delivered. The
		// caller must make sure lastStartedShareRet is not null.
		if (mShareCallBackWrapper == null)
		{
			return;
		}

		// Only ERR_OK counts as success and only ERR_USER_CANCEL as a cancel. Every other WeChat
		// code becomes an error with its own ShareRet code; codes not listed fall to
		// ERR_WX_ERR_UNKNOWN.
		switch (errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			lastStartedShareRet.retCode = ShareRet.SUCCESS;
			lastStartedShareRet.retMsg = "分享成功";
			mShareCallBackWrapper.onSuccess(lastStartedShareRet);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
			lastStartedShareRet.retMsg = "用户取消";
			mShareCallBackWrapper.onCancel(lastStartedShareRet);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
			lastStartedShareRet.retMsg = "认证失败";
			mShareCallBackWrapper.onError(lastStartedShareRet);
			break;
		case BaseResp.ErrCode.ERR_COMM:
			lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
			lastStartedShareRet.retMsg = "一般未知错误";
			mShareCallBackWrapper.onError(lastStartedShareRet);
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
			lastStartedShareRet.retMsg = "发送失败";
			mShareCallBackWrapper.onError(lastStartedShareRet);
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
			lastStartedShareRet.retMsg = "微信不支持";
			mShareCallBackWrapper.onError(lastStartedShareRet);
			break;
		default:
			lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
			lastStartedShareRet.retMsg = "未知错误";
			mShareCallBackWrapper.onError(lastStartedShareRet);
			break;
		}
	}

	/**
	 * Sends YSDK_Icon_SHARE_API with ret as the status and action naming the step, tagged with the
	 * channel, capture flag and extInfo of the current share. It reads lastStartedShareRet, so a
	 * share must already have been started.
	 */
	protected void	apiReport(int ret, String retCode, String retMsg, String action)
	{
		HashMap<String, String> extInfo = new HashMap<String, String>();
		extInfo.put("shareChannel", lastStartedShareRet.shareType.name());
		extInfo.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
		extInfo.put("extInfo", lastStartedShareRet.extInfo);
		extInfo.put("errCode", retCode);
		extInfo.put("errMsg", retMsg);
		IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_API", ret, action, extInfo);
	}

	// 生成分享图片
	File	buildShareImage(Bitmap bitmap, String title, String description, String extInfo)
	{
		// Any exception from the build steps is printed and reported as "Native Error", and null
		// is returned instead of letting the exception reach the panel click.
		try
		{
			return buildShareImageInner(bitmap, title, description);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			apiReport(-1, "-1", "Native Error", "build Image");
		}
		return null;
	}

	/**
	 * QQ channels use the server image URL directly, while WeChat and BBS need a downloaded local
	 * copy, hence the split. saveToSD is called again for the return value; within the same second
	 * it writes the same file name. The build success event is sent once doRequest returns,
	 * without waiting for the upload handler.
	 */
	private File	buildShareImageInner(Bitmap bitmap, String title, String description)
	{
		ShareType shareType = lastStartedShareRet.shareType;

		if (shareType == ShareType.QQFriend || shareType == ShareType.QZone)
		{
			buildShareQQImage(bitmap, title, description, shareType);
		}
		else
		{
			buildShareWxImage(bitmap, title, description, shareType);
		}
		File bitmapLocalFile = saveToSD(bitmap);
		apiReport(0, "0", "", "build Image");

		return bitmapLocalFile;
	}

	/**
	 * Uploads the saved bitmap. If the server returns ret 0, its imgUrl is downloaded on a
	 * background thread and the file is sent in onPostExecute on the main thread. Routing uses the
	 * shareType captured at call time, so a later share cannot redirect this one. A non-zero ret
	 * or a failed download ends the flow with only a statistics event; the game callback is not
	 * called.
	 */
	private void	buildShareWxImage(Bitmap bitmap, String title, String description, ShareType shareType)
	{

		final File localFile = saveToSD(bitmap);
		YSDKServer.getInstance().doRequest(
		        new GetSharePicRequest(localFile, lastStartedShareRet.shareType, mIsFromScreenCapture,
		                               new HttpResponseHandler()
		{

			@Override
			public void onResponse(final Object response)
			{
				Logger.d(response.toString());
				final GetSharePicResponse res = (GetSharePicResponse) response;
				if (res.ret == 0)
				{
					new AsyncTask<Void, Void, Void>()
					{
						File bitmapDownloadFile; // 从url下载的图片本地文件

						@Override
						protected Void doInBackground(Void... params)
						{
							try
							{
								bitmapDownloadFile = saveToSD(res.imgUrl);
								apiReport(0, "0", "", "requestWX_Download_Image");
							}
							catch (final IOException e)
							{
								e.printStackTrace();
								apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
							}
							// deleteOnExit only schedules removal for when the VM exits, so the
							// uploaded file stays in the cache until then.
							localFile.deleteOnExit();

							return null;
						}

						@Override
						protected void onPostExecute(final Void result)
						{
							super.onPostExecute(result);

							// Nothing is sent if the download failed, and share types other than
							// these three do nothing.
							if (bitmapDownloadFile != null && bitmapDownloadFile.exists())
							{
								if (shareType == ShareType.BBS)
								{
									managerBBS.shareToBBS(bitmapDownloadFile, title, description,
									                      "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
								}
								else if (shareType == ShareType.WXFriend)
								{
									managerWX.shareToFriend(bitmapDownloadFile, title, description);
								}
								else if (shareType == ShareType.WXTimeLine)
								{
									managerWX.shareToTimeLine(bitmapDownloadFile, title, description);
								}
							}
						}
					}.execute();

					// Cleared only on a successful response, so after a failed upload the flag
					// stays set until share() or another upload response clears it.
					mIsFromScreenCapture = false;

					apiReport(0, "0", "", "requestWX");
				}
				else
				{
					Logger.w("share get bad response");
					apiReport(-1, String.valueOf(res.flag), res.msg, "requestWX");
				}
				localFile.deleteOnExit();
			}
		}));

	}

	// 下载url对应的图片到缓存目录，文件已存在时直接返回
	private File saveToSD(String urlString) throws IOException
	{
		// The MD5 of the URL is used as the cache file name, so each URL is downloaded once and
		// later calls return the cached file without re-reading the network.
		String fileName = MD5.toMD5(urlString);
		File image = new File(YSDKSystem.getInstance().getApplicationContext().getCacheDir().toString(),
		                      fileName);
		if (!image.exists())
		{
			image.createNewFile();
			URL riskURL = new URL(urlString);
			InputStream in = null;
			OutputStream out = null;
			try
			{
				in = riskURL.openConnection().getInputStream();

				byte[] buffer = new byte[1024];
				int len = 0;
				out = new FileOutputStream(image);
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
				out.close();
			}
			catch (IOException e)
			{
				// A failed download leaves no file behind, so the next call downloads again.
				image.delete();
				throw e;
			}
			finally
			{
				if (out != null)
				{
					out.close();
				}
				if (in != null)
				{
					in.close();
				}
			}
		}
		return image;
	}

	/**
	 * QQ takes the server imgUrl as is, so nothing is downloaded, and the QQ result later arrives
	 * through QQShareCallBack. The capture flag is reset whatever ret the server returns.
	 */
	private void	buildShareQQImage(Bitmap bitmap, String title, String description, ShareType shareType)
	{

		final File localFile = saveToSD(bitmap);
		YSDKServer.getInstance().doRequest(
		        new GetSharePicRequest(localFile, lastStartedShareRet.shareType, mIsFromScreenCapture,
		                               new HttpResponseHandler()
		{

			@Override
			public void onResponse(final Object response)
			{
				Logger.d(response.toString());
				final GetSharePicResponse res = (GetSharePicResponse) response;
				if (res.ret == 0)
				{

					apiReport(0, "0", "", "request QQ success");

					if (shareType == ShareType.QQFriend)
					{
						managerQQ.shareToFriend(res.imgUrl, title, description);
					}
					else if (shareType == ShareType.QZone)
					{
						managerQQ.shareToQZone(res.imgUrl, title, description);
					}

					apiReport(0, "0", "", "requestQQ");
				}
				else
				{
					Logger.w("share get bad response");
					apiReport(-1, String.valueOf(res.flag), res.msg, "requestQQ");
				}
				localFile.deleteOnExit();
				mIsFromScreenCapture = false;

			}
		}));

	}

	/**
	 * Writes the bitmap as PNG into the cache directory under a name made of "game" plus the
	 * 14-digit yyyyMMddHHmmss time, so two saves in the same second overwrite one file. Errors are
	 * only printed: the File is returned even if nothing was written, and callers cannot tell the
	 * difference.
	 */
	public File saveToSD(final Bitmap bitmap)
	{
		final long time = System.currentTimeMillis();
		final String fileName = String.format("game%s.png", new SimpleDateFormat(
		        "yyyyMMddHHmmss").format(new Date(time)));
		File file = new File(YSDKSystem.getInstance().getApplicationContext().getCacheDir().toString(), fileName);
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != fos)
			{
				try
				{
					fos.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}

		return file;
	}

	/**
	 * Reads the whole response body into memory in 1 KB chunks. A failure to open the connection
	 * throws before the stream exists, and a read failure still closes the input in the finally
	 * block.
	 */
	final byte[] urlToByteArray(String urlString) throws IOException
	{
		URL riskURL = new URL(urlString);
		InputStream in;
		byte[] result = null;

		in = riskURL.openConnection().getInputStream();

		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		try
		{
			while ((len = in.read(buffer)) != -1)
			{
				bout.write(buffer, 0, len);
			}
		}
		finally
		{
			in.close();
		}

		result = bout.toByteArray();
		bout.close();
		return result;
	}

	/**
	 * QQ accepts the thumbnail URL directly, so no download happens. shareType values other than
	 * the two QQ link types do nothing.
	 */
	private void	buildShareQQUrl(String thumbURL, String url, String title, String description,
	                                ShareType shareType)
	{
		if (shareType == ShareType.QQFriendURL)
		{
			managerQQ.shareURLToFriend(thumbURL, url, title, description);
		}
		else if (shareType == ShareType.QZoneURL)
		{
			managerQQ.shareURLToQZone(thumbURL, url, title, description);
		}
	}

	// thumbURL 需要改成2进制流再传送
	private void buildShareWxUrl(String thumbURL, String url, String title, String description, ShareType shareType)
	{

		// The thumbnail is fetched off the main thread, and the share is sent from onPostExecute
		// only if the bytes arrived. Otherwise the flow ends with just a download-error event and
		// no game callback.
		new AsyncTask<Void, Void, File>()
		{
			byte[] thumbBitmapBytes;

			@Override
			protected File doInBackground(Void... params)
			{
				try
				{
					thumbBitmapBytes = urlToByteArray(thumbURL);
					apiReport(0, "0", "", "requestWX_Download_Image");
				}
				catch (final IOException e)
				{
					e.printStackTrace();
					apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
				}
				// The File result is unused; the bytes reach onPostExecute through the
				// thumbBitmapBytes field.
				return null;
			}

			@Override
			protected void onPostExecute(File result)
			{
				super.onPostExecute(result);
				if (thumbBitmapBytes != null)
				{
					if (shareType == ShareType.WXFriendURL)
					{
						managerWX.shareURLToFriend(thumbBitmapBytes, url, title, description);
					}
					else if (shareType == ShareType.WXTimeLineURL)
					{
						managerWX.shareURLToWXTimeline(thumbBitmapBytes, url, title, description);
					}
				}
			}

		}.execute();
	}

	/**
	 * Routes by the shareType that the calling shareURL method has just stored; image types are
	 * ignored here.
	 */
	private void buildShareURL(String thumbURL, String url, String title, String description)
	{
		ShareType shareType = lastStartedShareRet.shareType;

		if ((shareType == ShareType.QQFriendURL) || (shareType == ShareType.QZoneURL))
		{
			buildShareQQUrl(thumbURL, url, title, description, shareType);
		}
		else if ((shareType == ShareType.WXFriendURL) || (shareType == ShareType.WXTimeLineURL))
		{
			buildShareWxUrl(thumbURL, url, title, description, shareType);
		}
	}

	/**
	 * Handed to ShareManagerBBS. Each method writes a code and message into lastStartedShareRet
	 * and forwards it through the wrapper when one exists. None of them checks lastStartedShareRet
	 * for null, so a share must have been started.
	 */
	public class BBSShareCallBack
	{


		public void onSuccess()
		{
			lastStartedShareRet.retCode = ShareRet.SUCCESS;
			lastStartedShareRet.retMsg = "分享成功";
			if (null != mShareCallBackWrapper)
			{
				mShareCallBackWrapper.onSuccess(lastStartedShareRet);
			}
		}


		public void onFail(String ret, String msg)
		{
			lastStartedShareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
			// For example, onFail("1", "x") produces "BBSErrMsg:x QQErrCode:1".
			lastStartedShareRet.retMsg = "BBSErrMsg:" + msg + " QQErrCode:" + ret;
			if (null != mShareCallBackWrapper)
			{
				mShareCallBackWrapper.onError(lastStartedShareRet);
			}
		}


		public void onCancel()
		{
			lastStartedShareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
			lastStartedShareRet.retMsg = "用户取消";
			if (null != mShareCallBackWrapper)
			{
				mShareCallBackWrapper.onCancel(lastStartedShareRet);
			}
		}
	}

	/**
	 * A single listener serves both QQ friend and QZone shares, reached through the QQ manager and
	 * through onActivityResult. Only onComplete guards against a missing share record, and
	 * onWarning only logs.
	 */
	class QQShareCallBack implements IUiListener
	{

		@Override
		public void onComplete(final Object response)
		{
			Logger.d(TAG, "QQ分享回调OK ");
			if (lastStartedShareRet != null)
			{
				lastStartedShareRet.retCode = ShareRet.SUCCESS;
				lastStartedShareRet.retMsg = "分享成功";
				if (null != mShareCallBackWrapper)
				{
					mShareCallBackWrapper.onSuccess(lastStartedShareRet);
				}
			}
		}

		@Override
		public void onError(final UiError e)
		{
			Logger.d(TAG, "QQ分享回调Err");
			lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
			// The parts are joined with no separators: errorMessage "m", errorCode 2 and
			// errorDetail "d" give "QQErrMsg:mQQErrCode:2QQErrCode:d".
			lastStartedShareRet.retMsg = "QQErrMsg:" + e.errorMessage + "QQErrCode:" + e.errorCode + "QQErrCode:"
			        + e.errorDetail;
			if (null != mShareCallBackWrapper)
			{
				mShareCallBackWrapper.onError(lastStartedShareRet);
			}
		}

		@Override
		public void onCancel()
		{
			Logger.d(TAG, "QQ分享回调Cancel");
			lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
			lastStartedShareRet.retMsg = "用户取消";
			if (null != mShareCallBackWrapper)
			{
				mShareCallBackWrapper.onCancel(lastStartedShareRet);
			}
		}

		@Override
		public void onWarning(int code)
		{
			Logger.d(TAG, "QQLoginCallback onWarning " + code);
		}
	}

	@Override
	public void	onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// QQ好友分享与QQ空间分享的请求码
		if (requestCode == 10103 || requestCode == 10104)
		{
			// Other request codes are ignored. QQ share results reach mQQCallBack only if the host
			// activity forwards its results here.
			Tencent.onActivityResultData(requestCode, resultCode, data, mQQCallBack);
		}
	}

	@Override
	public void setScreenCapturer(IScreenImageCapturer cap) // 注册截屏功能
	{
		// screenCapture exists only after initShare has run; captureScreen later asks it for the
		// bitmap.
		screenCapture.setScreenImageCapturer(cap);
	}

	@Override
	public void captureScreen() // 触发截屏，并弹出分享弹窗
	{
		// screenCapture is null only when initShare has not run.
		if (screenCapture == null)
		{
			Logger.e(TAG, "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
			return;
		}

		// The capture runs on a background thread, and the bitmap comes back on the main thread,
		// where the panel is opened.
		new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				Bitmap bmpScreen = null;
				try
				{
					// An exception here is printed and leaves the bitmap null, which leads to the
					// error log in onPostExecute.
					bmpScreen = screenCapture.captureScreen();
				}
				catch (final Exception e)
				{
					e.printStackTrace();
					Logger.e(TAG, "获取屏幕Bitmap异常");
				}

				return bmpScreen;
			}

			@Override
			protected void onPostExecute(final Bitmap bmpScreen)
			{
				super.onPostExecute(bmpScreen);
				if (bmpScreen != null && (bmpScreen instanceof Bitmap))
				{
					// 打点
					IconModuleStat.reportIconBasicEvent("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
					
					// 触发分享流程
					Context context = YSDKSystem.getInstance().getApplicationContext();
					// Set before innerShare so that the open event and every shareTo record made
					// from this panel mark the share as a screen capture.
					mIsFromScreenCapture = true;
					String appName = PackageUtils.getAppName(context);
					String description = "游戏截图";
					// "SDKcaptureImg" is 13 word characters, so checkExtInfo in each shareTo
					// method keeps it unchanged.
					innerShare(bmpScreen, appName, description, mIsFromScreenCapture, "SDKcaptureImg");

				}
				else
				{
					Logger.e(TAG, "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
				}
			}
		}.execute();
	}
}
