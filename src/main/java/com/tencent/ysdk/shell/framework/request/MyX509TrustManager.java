/*
 * Wraps the platform's default X509 trust manager in a lazily built singleton and forwards every
 * certificate check and the accepted-issuer list to it unchanged, so callers get the system's own
 * trust decisions through one shared object.
 */
package com.tencent.ysdk.shell.framework.request;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's default X509 trust manager, looked up once. getInstance throws when the
 * platform has none.
 */
public class MyX509TrustManager implements X509TrustManager {
    private static MyX509TrustManager sInstance;
    private final X509TrustManager mDefault;

    private MyX509TrustManager(X509TrustManager defaultManager) {
        mDefault = defaultManager;
    }

    /**
     * Synchronized so that two threads cannot both build the instance. When no X509 manager is
     * found, sInstance stays null, so each later call searches again and throws again.
     */
    public static synchronized MyX509TrustManager getInstance() throws Exception {
        if (sInstance == null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    sInstance = new MyX509TrustManager((X509TrustManager) manager);
                    // Only the first X509 manager in the factory's list is kept.
                    break;
                }
            }
            if (sInstance == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
        }
        return sInstance;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefault.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefault.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mDefault.getAcceptedIssuers();
    }
}
