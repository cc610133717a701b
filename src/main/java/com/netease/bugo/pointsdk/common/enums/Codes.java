/*
 * Integer result codes: 0 for success, the 1000 series for general failures, then login, point-SDK
 * and payment codes in the 2000 and 3000 ranges.
 */
package com.netease.bugo.pointsdk.common.enums;

public class Codes {
    public static final int SUCCESS = 0;

    public static final int FAILED = 1000;
    public static final int CANCEL = 1001;
    public static final int UNSUPPORTED_SERVICE = 1002;
    public static final int CHANNEL_SERVER_ERR = 1003;
    public static final int DDL_SDK_SERVER_ERR = 1004;
    public static final int NET_ERR = 1005;
    public static final int APP_NOT_AUTH = 1006;
    public static final int ACTION_IN_PROGRESS = 1007;

    /**
     * LOGIN_FAILED reuses the general FAILED value 1000, as PAY_FAILED does below, so the code
     * alone does not show which area failed.
     */
    public static final int LOGIN_FAILED = 1000;
    public static final int LOGIN_WRONG_PASSWD = 2001;

    public static final int POINT_SDK_NOT_INIT = 2001;
    public static final int POINT_SDK_INNER_ERR = 2002;

    public static final int PAY_FAILED = 1000;
    public static final int PAY_NOT_LOGIN = 3001;
    public static final int PAY_ITEM_ALREADY_OWNED = 3002;
    public static final int PAY_REPEAT = 3003;
    public static final int PAY_NOT_SIGN_AGREEMENT = 3004;
    public static final int PAY_SIGN_FAILED = 3005;
    public static final int PAY_UNKNOWN = 3006;
}
