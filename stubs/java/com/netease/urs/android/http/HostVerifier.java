// Stand-in for the URS http library's HostVerifier (com.netease.urs.android.http, not served):
// decides whether a TLS host is accepted, given the platform's default verifier.
package com.netease.urs.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public interface HostVerifier {

    boolean verify(HostnameVerifier defaultVerifier, String host, SSLSession session);
}
