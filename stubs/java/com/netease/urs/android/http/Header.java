// Stand-in for the URS http library's Header (com.netease.urs.android.http, not served):
// a name/value pair, called members only.
package com.netease.urs.android.http;

public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
