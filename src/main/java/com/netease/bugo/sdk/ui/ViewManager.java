package com.netease.bugo.sdk.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one view per tag, as the Lua side names them, and hands it the Lua side's requests. Each
 * request answers whether a view was there to take it.
 */
public class ViewManager {
    private final Map<String, ActivityCallback> views = new HashMap<>();

    /** Registers view under tag, in place of any view the tag had. */
    public synchronized void addView(String tag, ActivityCallback view) {
        views.put(tag, view);
    }

    /** Removes view, only if it is still the one under tag. */
    public synchronized void removeView(String tag, ActivityCallback view) {
        if (views.get(tag) == view) {
            views.remove(tag);
        }
    }

    public synchronized ActivityCallback getView(String tag) {
        return views.get(tag);
    }

    public boolean closeView(String tag) {
        ActivityCallback view = getView(tag);
        if (view != null) {
            view.onClose();
        }
        return view != null;
    }

    public boolean goBack(String tag) {
        ActivityCallback view = getView(tag);
        if (view != null) {
            view.onBack();
        }
        return view != null;
    }

    public boolean sendEvent(String tag, String event, String data) {
        ActivityCallback view = getView(tag);
        if (view != null) {
            view.onEvent(event, data);
        }
        return view != null;
    }
}
