/*
 * Tests that HostIpCache keeps a host's resolved IP for about a minute, and that
 * WhitelistHostnameVerifier accepts cached IPs whatever the platform's default verifier says. Time
 * is moved with ShadowSystemClock, so expiry is checked without real waiting. Hosts off the list
 * fall back to the default verifier passed in.
 */
package com.netease.loginapi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.time.Duration;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

@RunWith(RobolectricTestRunner.class)
public class HostIpCacheTest {
    private static final HostnameVerifier ACCEPT = new Fixed(true);
    private static final HostnameVerifier REJECT = new Fixed(false);
    private final WhitelistHostnameVerifier verifier = new WhitelistHostnameVerifier();

    @Test
    public void resolvedHostIsAllowedForAMinute() throws Exception {
        // A host that was never refreshed yields a default IP, and localhost falls back to the
        // same value once its entry expires.
        String defaultIp = HostIpCache.getHostIp("unresolved.example");
        HostIpCache.refreshHost("localhost");
        String ip = HostIpCache.getHostIp("localhost");

        assertTrue(ip, InetAddress.getByName(ip).isLoopbackAddress());
        // REJECT is overruled because the refreshed IP is on the allowed list.
        assertTrue(verifier.verify(REJECT, ip, null));
        // At 59 seconds the entry still holds; the next two seconds take it past one minute.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertEquals(ip, HostIpCache.getHostIp("localhost"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(defaultIp, HostIpCache.getHostIp("localhost"));
        // Expiry also removes the IP from the allowed hosts, so the verifier defers to REJECT
        // again.
        assertFalse(HostIpCache.getAllowedHosts().contains(ip));
        assertFalse(verifier.verify(REJECT, ip, null));
    }

    @Test
    public void defaultVerifierDecidesHostsOffTheList() {
        // The default IP stays allowed without any refresh.
        assertTrue(verifier.verify(REJECT, HostIpCache.getHostIp("unresolved.example"), null));
        assertFalse(verifier.verify(REJECT, "other.example", null));
        assertTrue(verifier.verify(ACCEPT, "other.example", null));
        // With no default verifier, a host off the list is accepted.
        assertTrue(verifier.verify(null, "other.example", null));
    }

    /**
     * Returns a fixed answer so each test can tell whether the default verifier was consulted.
     */
    static class Fixed implements HostnameVerifier {
        private final boolean answer;

        Fixed(boolean answer) {
            this.answer = answer;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return answer;
        }
    }
}
