/*
 * Accepts a host that is DEFAULT_IP or a fresh cached IP from HostIpCache. Any other host goes to
 * the given default verifier, and is accepted when no default verifier is given.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HostVerifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 基础的ip域名白名单认证
 */
public class WhitelistHostnameVerifier implements HostVerifier {
    @Override
    public boolean verify(HostnameVerifier defaultVerifier, String host, SSLSession session) {
        try {
            if (HostIpCache.getAllowedHosts().contains(host)) {
                return true;
            }
        } catch (Exception e) {
        }
        return defaultVerifier == null || defaultVerifier.verify(host, session);
    }
}
