/*
 * Wraps the platform's default SSL socket factory for one HTTPS connection. Only the layered
 * createSocket, which puts TLS over an already connected plain socket, reads that connection's
 * Host header and sets it as the server name. The other overloads and the cipher-suite lists pass
 * straight to the default factory.
 */
package com.tencent.ysdk.shell.framework.request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that names the connection's "Host" header as the TLS server name (SNI), so
 * that a URL whose host is an IP address (HttpDNS) still reaches the right certificate.
 */
public class SNISSLSocketFactory extends SSLSocketFactory {
    private final HttpsURLConnection mConn;
    /**
     * Taken from HttpsURLConnection's default when this factory is built, so a later change of
     * that default does not reach this instance.
     */
    private final SSLSocketFactory mDefault = HttpsURLConnection.getDefaultSSLSocketFactory();

    public SNISSLSocketFactory(HttpsURLConnection conn) {
        mConn = conn;
    }

    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        // Example: a URL whose host is an IP address, with Host set to a domain name, gives the
        // domain here. With no Host header, the host from the URL is used instead.
        String peerHost = mConn.getRequestProperty("Host");
        if (peerHost == null || peerHost.length() == 0) {
            peerHost = host;
        }
        Socket socket = mDefault.createSocket(plainSocket, peerHost, port, autoClose);
        // Server names can only be set on an SSLSocket, so any other kind of socket is returned
        // unchanged.
        if (socket instanceof SSLSocket) {
            SSLParameters params = ((SSLSocket) socket).getSSLParameters();
            params.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
            ((SSLSocket) socket).setSSLParameters(params);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDefault.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDefault.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return mDefault.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return mDefault.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mDefault.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return mDefault.createSocket(address, port, localAddress, localPort);
    }
}
