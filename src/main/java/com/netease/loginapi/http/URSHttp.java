package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * The SDK's requests to the URS servers.
 */
public class URSHttp {
    /**
     * Prefix of the headers that the SDK adds to a response itself, apart from the server's.
     */
    private static final String LOCAL_HEADER_PREFIX = "X-URS-Local-";

    public static String getLocalHeaderName(String name) {
        return LOCAL_HEADER_PREFIX + name;
    }

    /**
     * One request, with what its caller gave.
     */
    public static class AsyncCommsBuilder {
        private final URSAPIBuilder ursApiBuilder;

        public AsyncCommsBuilder(URSAPIBuilder ursApiBuilder) {
            this.ursApiBuilder = ursApiBuilder;
        }

        public URSAPIBuilder getURSAPIBuilder() {
            return ursApiBuilder;
        }
    }
}
