/*
 * Builds the URL for the QQ user-info endpoint and turns the server reply into a
 * QQQueryUserInfoResponse for the handler passed in. The URL is the base URL, then "?openkey="
 * with the URL-encoded access token, then the common parameters from getBaseParams for the QQ
 * platform and this openId. Both the success and the failure path build the response with the same
 * openId, so the handler always gets an object tied to this user. With a null handler the result
 * is dropped.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class QQQureyUserInfoRequest extends HttpRequest {

	private static final String PATH = "/relation/qq_userinfo";
	private static final String PARAM_ACCESSTOKEN = "openkey";
	private String mOpenId;
	private String mAccessToken;
	private HttpResponseHandler mResponseHandler;

	public QQQureyUserInfoRequest(String openId, String accessToken,
			HttpResponseHandler handler) {
		super(PATH);

		this.mOpenId = openId;
		this.mAccessToken = accessToken;
		mResponseHandler = handler;
	}

	@Override
	protected String getUrl() {
		String commonParams = "";
		try {
			commonParams = getBaseParams(ePlatform.QQ, mOpenId);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			// An empty URL is returned when the common parameters can't be built, so no partial
			// query string is produced.
			return "";
		}
		// Example: token "a b" gives base + "?openkey=" + the encoded "a b", followed by
		// commonParams exactly as getBaseParams returned it.
		return getBaseUrl() + "?" + PARAM_ACCESSTOKEN + "="
				+ YSDKURLUtils.getUrlEncodeValue(mAccessToken)
				+ commonParams;
	}

	@Override
	protected void onRequestFailure(int requestCode, String response) {
		// The base class's failure parser fills in the error fields; the profile fields keep their
		// defaults apart from openId.
		QQQueryUserInfoResponse rsp = new QQQueryUserInfoResponse(mOpenId);
		rsp.parseFailureResponse(requestCode, response);
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(rsp);
		}
	}

	@Override
	protected void onRequestSuccess(int requestCode, SafeJSONObject obj) {
		QQQueryUserInfoResponse rsp = new QQQueryUserInfoResponse(mOpenId);
		rsp.parseSuccessResponse(requestCode, obj);

		if (mResponseHandler != null) {
			mResponseHandler.onResponse(rsp);
		}
	}
}
