package com.netease.loginapi;

/**
 * An optional feature added to the SDK through UrsSdkCore.addCapability.
 */
public interface URSdkCapability {

    String getName();

    /**
     * The lowest SDK version, e.g. "2.2", that the capability needs.
     */
    String requiredMinSdkVersion();

    void setup(URSdkEnv env);

    void release() throws URSCapabilityException;

    class URSCapabilityException extends Exception {

        public URSCapabilityException(String message) {
            super(message);
        }
    }
}
