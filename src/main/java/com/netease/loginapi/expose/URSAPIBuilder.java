package com.netease.loginapi.expose;

/**
 * What the caller gave with a request: its callback, its tag, and whether the global error
 * handlers may take errors away from the callback.
 */
public class URSAPIBuilder {
    private final URSAPICallback callback;
    private final Object tag;
    private final boolean interruptErrorDisallowed;

    public URSAPIBuilder(URSAPICallback callback, Object tag, boolean interruptErrorDisallowed) {
        this.callback = callback;
        this.tag = tag;
        this.interruptErrorDisallowed = interruptErrorDisallowed;
    }

    public URSAPICallback getCallback() {
        return callback;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isInterruptErrorDisallowed() {
        return interruptErrorDisallowed;
    }
}
