package com.tencent.ysdk.shell.framework.request;

/**
 * Raw result of one HTTP exchange, as YSDKServer hands it to the request: the status code
 * (0 when no answer came) and the body text.
 */
public interface HTTPRequestHandler {

    void onSuccess(int statusCode, String responseBody);

    void onFailure(int statusCode, String responseBody);
}
