/*
 * Keeps a process-wide map from host name to a resolved IP and the time that IP last changed, so
 * repeated lookups within 60 seconds skip DNS. refreshHost resolves a host only when its entry is
 * stale or empty. getHostIp returns the cached IP or falls back to DEFAULT_IP. getAllowedHosts
 * gathers DEFAULT_IP plus every fresh cached IP for hostname checks. Entries are created lazily by
 * refreshHost or getHostIp and are never removed.
 */
package com.netease.loginapi.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.loginapi.util.Commons;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 指定host的真实下行ip地址，可以帮助避免每次请求进行的DNS解析的性能消耗。
 */
public class HostIpCache {
    private static final String EMPTY = "";
    private static final String DEFAULT_IP = "203.0.113.10";
    /**
     * An entry stays fresh for 60 seconds after its timestamp; isFresh compares in milliseconds.
     */
    private static final long CACHE_TTL = TimeUnit.SECONDS.toMillis(60);
    /**
     * Shared across threads; putIfAbsent keeps a single entry per host even when two threads
     * create one at the same moment.
     */
    private static ConcurrentHashMap<String, CachedHost> hostCache = new ConcurrentHashMap<>();

    /**
     * 获取外部授权的域名、ip列表
     */
    public static Collection<String> getAllowedHosts() {
        Set<String> hosts = new HashSet<>(12);
        hosts.add(DEFAULT_IP);
        for (CachedHost cache : hostCache.values()) {
            if (cache.isFresh(CACHE_TTL)) {
                hosts.add(cache.ip);
            }
        }
        return hosts;
    }

    /**
     * 刷新指定域名缓存的解析ip
     *
     * @param host 域名
     */
    public static void refreshHost(String host) {
        CachedHost cache = getOrCreateEntry(host);
        // A stale entry is resolved again; if the lookup gives an empty or unchanged IP the
        // timestamp is not moved, so the entry stays stale.
        if (!cache.isFresh(CACHE_TTL)) {
            //DNS解析
            cache.setIp(Commons.getHostIP(host, 500));
        }
    }

    /**
     * 获取指定域名的缓存解析ip
     *
     * @param host 指定域名
     * @return 若缓存的解析ip有效，则返回，否则返回默认ip
     */
    public static String getHostIp(String host) {
        CachedHost cache = getOrCreateEntry(host);
        // An IP set at elapsed time 10,000 ms reads as fresh up to 70,000 ms; after that
        // DEFAULT_IP is returned until refreshHost stores a different IP.
        return cache.isFresh(CACHE_TTL) ? cache.ip : DEFAULT_IP;
    }

    private static CachedHost getOrCreateEntry(String host) {
        // putIfAbsent then get returns whichever entry won a race; the spare entry built here is
        // simply dropped.
        hostCache.putIfAbsent(host, new CachedHost(host, EMPTY));
        return hostCache.get(host);
    }

    static class CachedHost {
        private String host;
        private String ip;
        private long timestamp;

        public CachedHost(String host, String ip) {
            this.host = host;
            setIp(ip);
        }

        public void setIp(String ip) {
            // elapsedRealtime counts from boot and ignores wall-clock changes, so setting the
            // device clock does not affect freshness.
            if (!TextUtils.isEmpty(ip) && !ip.equals(this.ip)) {
                //不是最新地址点时候才会更新时间戳
                this.timestamp = SystemClock.elapsedRealtime();
            }
            this.ip = ip;
        }

        /**
         * 判断cache中点entry是否是新点
         *
         * @param ttl 时间容差(ms)
         */
        public boolean isFresh(long ttl) {
            return !TextUtils.isEmpty(ip) && SystemClock.elapsedRealtime() - timestamp <= ttl;
        }
    }

}
