package com.netease.loginapi.expose;

import android.content.Context;

/**
 * A global error handler (see URSdk); returns true when it has dealt with the error, so the
 * caller's callback does not get it.
 */
public interface URSErrorHandler {

    boolean handle(Context context, URSAPI api, int type, int code, Object message);
}
