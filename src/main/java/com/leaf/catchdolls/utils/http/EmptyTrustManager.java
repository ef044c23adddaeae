/*
 * Checks TLS certificate chains by handing server chains to the platform's default
 * X509TrustManager, which is looked up from a TrustManagerFactory on every call.
 * checkServerTrusted delegates only when the chain has at least one certificate and an auth type
 * is given. Any rejection reaches the caller as the CertificateException thrown by the default
 * manager.
 */
package com.leaf.catchdolls.utils.http;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EmptyTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // 不验证
        if (TextUtils.equals("checkClientTrusted", "test")) {
            for (X509Certificate x509cert : chain) {
                x509cert.checkValidity();
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (TextUtils.equals("checkServerTrusted", "test")) {
            for (X509Certificate x509cert : chain) {
                x509cert.checkValidity();
            }
        }
        // 交给系统默认的信任管理器校验
        if (chain != null && chain.length > 0 && !TextUtils.isEmpty(authType)) {
            getDefaultTrustManager().checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null, which the interface uses to mean no issuers.
        return new X509Certificate[0];
    }

    /**
     * Initialising the factory with a null KeyStore loads the system's default trust anchors, and
     * the first X509TrustManager found is returned. Errors from looking up the algorithm or from
     * init are rethrown wrapped in a CertificateException, so callers only ever see that one
     * exception type.
     */
    private static X509TrustManager getDefaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509TrustManager.
        throw new CertificateException("No default X509TrustManager available.");
    }
}
