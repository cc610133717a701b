// Stand-in for the URS http library's InvalidUrlException (com.netease.urs.android.http, not
// served): a request url that cannot be used.
package com.netease.urs.android.http;

public class InvalidUrlException extends Exception {

    public InvalidUrlException(String message) {
        super(message);
    }
}
