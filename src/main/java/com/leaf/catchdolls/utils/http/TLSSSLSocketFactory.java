/*
 * An SSLSocketFactory that delegates to the factory of its own TLS SSLContext. On every socket it
 * returns, it adds TLSv1.1 and TLSv1.2 to the enabled protocols when the socket supports them.
 * Cipher suite queries pass straight through to the delegate. Each createSocket overload wraps the
 * delegate's result in enableTLS.
 */
package com.leaf.catchdolls.utils.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 在旧系统上(TLS 1.1/1.2默认关闭)也打开TLS 1.1和1.2的SocketFactory; 证书交给EmptyTrustManager校验
 */
class TLSSSLSocketFactory extends SSLSocketFactory {

    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    TLSSSLSocketFactory() throws GeneralSecurityException {
        // The context is set up with an EmptyTrustManager as its only trust manager, no key
        // managers and the default random source. The constructor throws if the TLS algorithm is
        // unavailable.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new EmptyTrustManager()}, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket also gets the protocols, so they are in place before any
        // handshake.
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket, and the same protocols are
        // enabled on the result.
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTLS(Socket socket) {
        // Only SSLSocket instances are changed, and anything else is returned as it is.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // The list starts from the protocols already enabled and keeps all of them, so nothing
            // the platform enabled is switched off.
            List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (String protocol : TLS_PROTOCOLS) {
                // Only supported names are added because setEnabledProtocols rejects unsupported
                // ones, and the second check avoids duplicates. For example, enabled [TLSv1] with
                // supported [TLSv1, TLSv1.1, TLSv1.2] becomes [TLSv1, TLSv1.1, TLSv1.2].
                if (supported.contains(protocol) && !protocols.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
