/*
 * String identifiers for the supported distribution channels, kept as plain constants rather than
 * an enum.
 */
package com.netease.bugo.pointsdk.common.enums;

public class ChannelType {
    public static final String Bbk = "bbk";
    public static final String Xiaomi = "xiaomi";
    public static final String Oppo = "oppo";
    public static final String Huawei = "huawei";
}
