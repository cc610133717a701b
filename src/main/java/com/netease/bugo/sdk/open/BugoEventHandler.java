package com.netease.bugo.sdk.open;

/**
 * The game's handler for the events the SDK sends it (every code but -100, which the SDK keeps).
 */
public interface BugoEventHandler {
    void onEvent(int code, String arg);
}
