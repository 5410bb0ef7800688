/*
 * Hostname verifier that hands each check to the platform's default HttpsURLConnection verifier,
 * so it accepts exactly what that default accepts.
 */
package com.vellanor.common.net.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SafeHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
