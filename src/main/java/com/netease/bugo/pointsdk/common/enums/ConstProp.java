/*
 * Property names for the shared prop container, plus the accepted values of the environment
 * property.
 */
package com.netease.bugo.pointsdk.common.enums;

public class ConstProp {
    public static final String POINT_SERVER_URL = "pointServerUrl";
    public static final String POINT_CHANNEL = "pointChannel";
    /**
     * UrlUtils picks a server base URL from this value when no explicit server URL is set. Any
     * unrecognised value falls to the dev server.
     */
    public static final String POINT_ENV = "pointEnv";
    public static final String POINT_ENV_DEV = "dev";
    public static final String POINT_ENV_TEST = "test";
    public static final String POINT_ENV_SANDBOX = "sandbox";
    public static final String POINT_ENV_PRODUCT = "prod";

    /**
     * HttpUtils sends the app id as a request header and uses the app key as the signing secret.
     */
    public static final String DDL_APP_ID = "ddlAppId";
    public static final String DDL_APP_KEY = "ddlAppKey";

    public static final String CHANNEL_CP_ID = "channelCpId";
    public static final String CHANNEL_APP_ID = "channelAppId";
    public static final String CHANNEL_APP_KEY = "channelAppKey";
    public static final String CHANNEL_APP_SECRET = "channelAppSecret";
    public static final String CHANNEL_CALLBACK_URL = "channelCallbackUrl";
}
