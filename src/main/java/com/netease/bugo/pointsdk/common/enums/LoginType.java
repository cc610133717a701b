/*
 * Integer login modes. AUTO_ONLY is 0, so the numeric values do not follow declaration order.
 */
package com.netease.bugo.pointsdk.common.enums;

public class LoginType {
    /* 先自动，失败后再显示登录界面 */
    public static final int AUTO_FIRST = 1;
    /* 仅自动 */
    public static final int AUTO_ONLY = 0;
    /* 仅手动 */
    public static final int MANUAL_ONLY = 2;
}
