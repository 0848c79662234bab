package com.tencent.ysdk.shell.framework.request;

/**
 * Receives a request's result. Its concrete type depends on the implementation.
 */
public interface HttpResponseHandler {

    public void onResponse(Object result);
}
