// Stand-in for the URS http library's HttpMessage (com.netease.urs.android.http, not served):
// a message that carries headers, called members only.
package com.netease.urs.android.http;

public interface HttpMessage {

    /**
     * The first header with this name, or null.
     */
    Header getFirstHeader(String name);
}
