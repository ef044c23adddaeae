/*
 * Accepts a host name only when it is non-empty and the platform's default HttpsURLConnection
 * verifier accepts it for the session.
 */
package com.leaf.catchdolls.utils.http;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class EmptyHostnameVerifier implements HostnameVerifier {

    public EmptyHostnameVerifier() {}

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return !TextUtils.isEmpty(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
