package com.tencent.ysdk.shell.framework.request;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain-http sibling of HTTPSConnection, for a domain configured with "http://".
 */
public class HTTPConnection extends BaseConnection {
    private HttpURLConnection mConn = null;

    /**
     * If opening throws, the exception is only printed and getURLConnection returns null.
     */
    public HTTPConnection(String url) {
        try {
            mConn = (HttpURLConnection) new URL(url).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HttpURLConnection getURLConnection() {
        return mConn;
    }
}
