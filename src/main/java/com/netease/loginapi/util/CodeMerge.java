package com.netease.loginapi.util;

/**
 * An API code holds two message codes: the high 16 bits and the low 16 bits.
 */
public class CodeMerge {

    public static int merge(int high, int low) {
        return (high << 16) | (low & 0xFFFF);
    }

    public static int getHighCode(int code) {
        return code >>> 16;
    }

    public static int getLowCode(int code) {
        return code & 0xFFFF;
    }
}
