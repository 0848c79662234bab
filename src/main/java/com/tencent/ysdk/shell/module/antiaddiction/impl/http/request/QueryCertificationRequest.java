/*
 * Request to /hope/queryCertification that sends the access token as atk and the login type,
 * followed by base parameters for the login platform and openid. getUrl builds the query string,
 * and both outcomes are parsed into a QueryCertificationResponse and handed to the handler, if one
 * was given.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;

public class QueryCertificationRequest
  extends HttpRequest
{
  private static final String PARAM_ACCESS_TOKEN = "atk";
  private static final String PARAM_LOGIN_TYPE = "loginType";
  private static final String PATH = "/hope/queryCertification";
  private String mAccessToken;
  /**
   * Kept as an int and turned into an ePlatform only when the base parameters are built.
   */
  private int mLoginPlatform;
  private int mLoginType;
  private String mOpenId;
  private HttpResponseHandler mResponseHandler;
  
  public QueryCertificationRequest(int loginType, int loginPlatform, String openId, String accessToken, HttpResponseHandler responseHandler)
  {
    super("/hope/queryCertification");
    this.mLoginType = loginType;
    this.mLoginPlatform = loginPlatform;
    this.mOpenId = openId;
    this.mAccessToken = accessToken;
    this.mResponseHandler = responseHandler;
  }
  
  protected String getUrl()
  {
    StringBuilder builder = new StringBuilder();
    // The builder starts with "&" and the "?" is added on return, so the query begins
    // "?&atk=…&loginType=…" before the base parameters.
    builder.append("&");
    // The token is URL-encoded, while the int login type is appended as is, since digits need no
    // encoding.
    builder.append("atk").append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mAccessToken));
    builder.append("&");
    builder.append("loginType").append("=").append(this.mLoginType);
    // Logging happens only in debug builds.
    if (YSDKSystem.getInstance().isDebug()) {
      // The access token is left out of the log
      Logger.d("&loginType=" + this.mLoginType);
    }
    String baseParams;
    try
    {
      baseParams = getBaseParams(ePlatform.getEnum(this.mLoginPlatform), this.mOpenId);
    }
    catch (Exception e)
    {
      // Unlike the other requests, the exception is not printed here; only the error line is
      // logged before the empty URL is returned.
      Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
      return "";
    }
    // With loginType 2 this gives the base URL, then "?&atk=" and the encoded token, then
    // "&loginType=2", then the base parameters.
    return getBaseUrl() + "?" + builder.append(baseParams).toString();
  }
  
  protected void onRequestFailure(int code, String message)
  {
    QueryCertificationResponse response = new QueryCertificationResponse();
    response.parseFailureResponse(code, message);
    if (this.mResponseHandler != null) {
      this.mResponseHandler.onResponse(response);
    }
  }
  
  /**
   * The handler receives the parsed response on success exactly as on failure; a null handler
   * means the result is discarded.
   */
  protected void onRequestSuccess(int code, SafeJSONObject json)
  {
    QueryCertificationResponse response = new QueryCertificationResponse();
    response.parseSuccessResponse(code, json);
    if (this.mResponseHandler != null) {
      this.mResponseHandler.onResponse(response);
    }
  }
}
