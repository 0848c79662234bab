package com.tencent.ysdk.shell.framework.request;

/**
 * Receives a request's result, of the type its request hands on.
 */
public interface HttpResponseHandler<T> {

    public void onResponse(T result);
}
