package com.netease.loginapi.library.exception;

/**
 * A failure inside one of the SDK's libraries.
 */
public class LibraryException extends Exception {

    public LibraryException(String message) {
        super(message);
    }
}
