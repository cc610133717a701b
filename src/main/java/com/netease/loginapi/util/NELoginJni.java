package com.netease.loginapi.util;

/**
 * The SDK's constants, held by its native module ursandroidcore.
 */
public class NELoginJni {

    public static native String getConsts(int index);
}
