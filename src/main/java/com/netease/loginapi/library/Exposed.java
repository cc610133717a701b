package com.netease.loginapi.library;

/**
 * A result that shows callers only part of itself.
 *
 * @param broadcast true for the copy sent to registered Handlers, false for the caller's callback
 */
public interface Exposed {

    Object getExposedData(boolean broadcast);
}
