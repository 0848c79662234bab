/*
 * Opens an HTTPS connection whose Host header and certificate name check both use a separately
 * supplied host, with sockets from SNISSLSocketFactory. BaseConnection reaches it through
 * getURLConnection.
 */
package com.tencent.ysdk.shell.framework.request;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HTTPSConnection extends BaseConnection {
    private HttpsURLConnection mConn = null;

    public HTTPSConnection(String url, final String host) {
        try {
            MyX509TrustManager.getInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            URL httpsUrl = new URL(url);
            mConn = (HttpsURLConnection) httpsUrl.openConnection();
            mConn.setSSLSocketFactory(new SNISSLSocketFactory(mConn));
            mConn.setRequestProperty("Host", host);
            // 设置握手的时候验证主机名的回调
            mConn.setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Checks the certificate against the supplied host instead of the hostname
                    // argument, which matters when the URL addresses the server by another name.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HttpURLConnection getURLConnection() {
        return mConn;
    }

}
