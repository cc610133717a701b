/*
 * Declares an empty public class with no fields or methods, only the implicit constructor.
 */
package com.netease.loginapi.expose.vo;

public class MobileRegisterInfo {
}
