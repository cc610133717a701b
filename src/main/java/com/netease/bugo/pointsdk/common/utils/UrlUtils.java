/*
 * Chooses the point server base URL. An explicit server URL prop wins; otherwise the environment
 * prop selects one of three fixed hosts.
 */
package com.netease.bugo.pointsdk.common.utils;

import com.netease.bugo.pointsdk.common.enums.ConstProp;
import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

public class UrlUtils {
    public static String getServerUrl(IPropContainer propContainer) {
        String serverUrl = propContainer.getPropString(ConstProp.POINT_SERVER_URL);
        // Any non-null value is returned as is, without checking its form.
        if (null != serverUrl) {
            return serverUrl;
        }

        String env = propContainer.getPropString(ConstProp.POINT_ENV);
        // Production and sandbox share one host, while dev and any unrecognised value fall to the
        // default case.
        switch (env) {
            case ConstProp.POINT_ENV_PRODUCT:
            case ConstProp.POINT_ENV_SANDBOX:
                return "https://api.example";

            case ConstProp.POINT_ENV_TEST:
                return "https://api-test.example:12345";

            case ConstProp.POINT_ENV_DEV:
            default:
                return "http://dev-server.example:6060";
        }
    }
}
