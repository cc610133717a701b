/*
 * Named property store with untyped access and String and int accessors. PropContainer converts
 * between the types when a value is read.
 */
package com.netease.bugo.pointsdk.common.interfaces;

public interface IPropContainer {
    void setProp(String name, Object value);
    Object getProp(String name);

    void setPropInt(String name, int value);
    void setPropString(String name, String value);
    String getPropString(String name);
    int getPropInt(String name);
}
