/*
 * Request to /hope/judgeTiming built from a JudgeTimingRequestParam. getUrl URL-encodes the
 * context, factType, duration and visitor_switch values into a query string and adds base
 * parameters for the param's platform and openid. Success and failure are both parsed into a
 * JudgeTimingResponse and passed to the handler, which may be null.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;

public class JudgeTimingRequest
  extends HttpRequest
{
  private static final String PARAM_CONTEXT = "context";
  private static final String PARAM_DURATION = "duration";
  private static final String PARAM_FACT_TYPE = "factType";
  private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
  private static final String PATH = "/hope/judgeTiming";
  /**
   * Read only in getUrl, when the URL is built, so changes made to it after construction still
   * show up in the request.
   */
  private JudgeTimingRequestParam mRequestParam;
  private HttpResponseHandler mResponseHandler;
  
  public JudgeTimingRequest(JudgeTimingRequestParam requestParam, HttpResponseHandler responseHandler)
  {
    super("/hope/judgeTiming");
    this.mRequestParam = requestParam;
    this.mResponseHandler = responseHandler;
  }
  
  /**
   * Produces the base URL followed by "?context=…&factType=…&duration=…&visitor_switch=…" and then
   * the base parameters; for a duration of 300 and visitorSwitch 1 the middle part reads
   * "&duration=300&visitor_switch=1". Here the "?" sits at the start of the builder rather than
   * being added on return.
   */
  protected String getUrl()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("?");
    builder.append("context").append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mRequestParam.context));
    builder.append("&");
    // Numeric fields are turned into strings before encoding, so each value goes through
    // YSDKURLUtils the same way.
    builder.append("factType").append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(this.mRequestParam.factType)));
    builder.append("&");
    builder.append("duration").append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(this.mRequestParam.duration)));
    builder.append("&");
    builder.append("visitor_switch").append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(this.mRequestParam.visitorSwitch)));
    String baseParams;
    try
    {
      // Base parameters come from the param's platform and openId; if they cannot be built the
      // whole URL is abandoned.
      baseParams = getBaseParams(this.mRequestParam.platform, this.mRequestParam.openId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
      return "";
    }
    // Only the request-specific part is logged, not the base parameters.
    Logger.d(builder.toString());
    return getBaseUrl() + builder.append(baseParams).toString();
  }
  
  /**
   * The response is parsed even without a handler, so parsing runs the same way in every case.
   */
  protected void onRequestFailure(int code, String message)
  {
    JudgeTimingResponse response = new JudgeTimingResponse();
    response.parseFailureResponse(code, message);
    if (this.mResponseHandler != null) {
      this.mResponseHandler.onResponse(response);
    }
  }
  
  protected void onRequestSuccess(int code, SafeJSONObject json)
  {
    JudgeTimingResponse response = new JudgeTimingResponse();
    response.parseSuccessResponse(code, json);
    if (this.mResponseHandler != null) {
      this.mResponseHandler.onResponse(response);
    }
  }
}
