package com.netease.loginapi.util.json;

/**
 * A JSON text could not be read.
 */
public class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }
}
