/*
 * Holds one shared YSDKServer whose doRequest hands each request to the thread manager. execute
 * then builds the connection, applies the timeouts and the request's own settings, writes the
 * body, reads the reply as UTF-8 text and reduces the outcome to one handler call.
 */
package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends the SDK's requests. Each request runs on a worker thread: its URL is opened over https
 * (HTTPSConnection, with the Host header of the configured domain) or plain http
 * (HTTPConnection); a request with data is POSTed, others are GET. The status and body go to
 * the request's HTTPRequestHandler on that worker thread: onSuccess for a 2xx answer, onFailure
 * otherwise, with status 0 when no answer came.
 */
public class YSDKServer {
    private static final String TAG = "YSDK_REQUEST";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;
    private static volatile YSDKServer sInstance;

    public static YSDKServer getInstance() {
        if (sInstance == null) {
            synchronized (YSDKServer.class) {
                if (sInstance == null) {
                    sInstance = new YSDKServer();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null request is dropped without any handler call.
     */
    public void doRequest(final HttpRequest request) {
        if (request == null) {
            return;
        }
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(HttpRequest request) {
        // Stamped when the worker starts the exchange, not when doRequest was called.
        request.requestTime = System.currentTimeMillis();
        HTTPRequestHandler handler = request.mHttpResponseHandler;
        HttpURLConnection conn = null;
        int status = 0;
        String body = "";
        // Set only after a status and body were read. An exception thrown after getResponseCode
        // still ends in onFailure, keeping the status already read.
        boolean answered = false;
        try {
            String url = request.getUrl();
            if (url == null || url.length() == 0) {
                body = "url is empty";
            } else {
                Logger.d(TAG, "request: " + url);
                BaseConnection connection = url.startsWith("https")
                        ? new HTTPSConnection(url, request.getOriginHostName()) : new HTTPConnection(url);
                conn = connection.getURLConnection();
                if (conn == null) {
                    body = "open connection failed";
                } else {
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    conn.setUseCaches(false);
                    // Runs after the timeouts and the cache flag, so the request can override
                    // them. It runs before the method is set, so the method chosen below replaces
                    // any set here.
                    request.setURLConnectionCustomParam(conn);
                    if (request.data != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        // The stream is closed before getResponseCode, which sends the request and
                        // waits for the answer.
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(request.data);
                        }
                    } else {
                        conn.setRequestMethod("GET");
                    }
                    status = conn.getResponseCode();
                    // For 400 and above the body is in the error stream. Example: a 404 reads that
                    // text and goes to onFailure(404, body); a 304 also goes to onFailure, because
                    // only 200 to 299 count as success.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? "" : readAll(in);
                    answered = true;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "request failed: " + e);
            // String.valueOf turns a null exception message into the text "null".
            body = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logger.d(TAG, "response " + status + ": " + body);
        if (answered && status >= 200 && status < 300) {
            handler.onSuccess(status, body);
        } else {
            handler.onFailure(status, body);
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream and otherwise at least one byte for a
            // non-empty buffer, so the loop stops only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
