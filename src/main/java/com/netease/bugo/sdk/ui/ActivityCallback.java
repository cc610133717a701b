package com.netease.bugo.sdk.ui;

/**
 * A view that the view manager drives by its tag: shown, hidden, closed, released, sent events and
 * told of a back press. The calls that not every view answers are empty by default.
 */
public interface ActivityCallback {
    int getType();

    default void onShow() {
    }

    default void onHide() {
    }

    void onClose();

    default void onRelease() {
    }

    void onEvent(String data);

    void onEvent(String event, String data);

    default void onBack() {
    }
}
