package com.tencent.ysdk.shell.framework.request;

/**
 * Maps a request domain to the address to connect to. No HttpDNS service is part of this app,
 * so every domain is passed through unchanged and the system resolver is used.
 */
public class HttpDNSManager {
    private static volatile HttpDNSManager sInstance;

    public static HttpDNSManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpDNSManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpDNSManager();
                }
            }
        }
        return sInstance;
    }

    public String getHttpDns(String domain) {
        return domain;
    }
}
