// An event from the app back to the SDK about a popup it shows ("click", "dismiss").
package com.netease.bugo.sdk;

interface Callback {
    void onEvent(String event);
}
