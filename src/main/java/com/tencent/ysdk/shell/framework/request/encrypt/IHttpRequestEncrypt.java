package com.tencent.ysdk.shell.framework.request.encrypt;

/**
 * Encrypts the device block of a request (the "sf" value) with the request's timestamp.
 */
public interface IHttpRequestEncrypt {

    String encrypt(String timestamp, String raw);
}
