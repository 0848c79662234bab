package com.tencent.ysdk.shell.framework.request;

import java.net.HttpURLConnection;

/**
 * One opened connection of a request; the subclasses open it for http or https.
 */
public abstract class BaseConnection {

    /**
     * The opened connection, or null when opening failed.
     */
    protected abstract HttpURLConnection getURLConnection();
}
