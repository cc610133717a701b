// Stand-in for the URS http library's ResponseException (com.netease.urs.android.http, not
// served): a response that cannot be used.
package com.netease.urs.android.http;

public class ResponseException extends Exception {

    public ResponseException(String message) {
        super(message);
    }
}
