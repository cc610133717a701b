/*
 * Maps SDK error codes to English messages, with a generic fallback for any code not listed.
 */
package com.netease.bugo.sdk.core;

class ErrorMessages {
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1001:
                return "Login failed";
            case 1002:
                return "Login canceled";
            case 10000:
                return "Run with exceptions";
            case 10001:
                return "Unknown error";
            default:
                // An unlisted code keeps its number, so 42 gives "Unknown error (42)".
                return "Unknown error (" + errorCode + ")";
        }
    }
}
