/*
 * Turns the outcome of each asynchronous SDK request into notifications. Results are broadcast to
 * the registered Handlers, then passed to the caller's callback unless a global error handler or
 * the subclass's handleResponse takes them first. The request's URSAPI target comes from the
 * request code, or from a PretaskException when a pre-task failed. For a set of login and token
 * APIs, a device-info header found on the response or error is passed to DeviceInfoUploader.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.CodeMerge;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMessage;

public abstract class UrsResponseCallback implements AsyncHttpComms.AsyncCommsCallback {

    /**
     * Maps an error type to the APIs that bypass the global error handlers for that type; read in
     * onError.
     */
    private static SparseArray<URSAPI[]> apisByErrorType = new SparseArray<URSAPI[]>();

    /**
     * Any failure in the upload is swallowed so it never changes how the result is delivered.
     */
    private void uploadDeviceInfo(Context context, URSAPI target, HttpMessage msg) {
        try {
            Header h = msg.getFirstHeader(URSHttp.getLocalHeaderName("LH_DeviceInfo"));
            if(h == null) return;
            switch (target) {
                case SDK_INIT:
                case CHECK_TOKEN:
                case CHECK_MOBILE_TOKEN:
                case LOGIN:
                case MOBILE_LOGIN:
                case AUTH_ALIPAY:
                case AUTH_ALIPY_V2:
                case AUTH_QQ:
                case AUTH_QQ_UNIONID:
                case AUTH_SINA_WEIBO:
                case AUTH_WX:
                    DeviceInfoUploader.INSTANCE.upload(context.getApplicationContext(), h.getValue());
                default:
                    break;
            }
        } catch (Throwable ignore) {
        }
    }

    protected final void notifyResult(URSAPI target, Object result) {
        int what, arg1 = 0;
        Object obj = null;
        // target.code packs two Message codes: the high part is used on success and the low part
        // on error; if either is zero the API is not broadcast at all.
        what = CodeMerge.getHighCode(target.code);
        int errorWhat = CodeMerge.getLowCode(target.code);
        if (what == 0 || errorWhat == 0)
            return;
        if (result instanceof URSException) {
            URSException e = (URSException) result;
            arg1 = e.getCode();
            obj = e.getExposedErrorResponse() == null ? e.getMessage() : e.getExposedErrorResponse();
            what = errorWhat;
        } else if (result instanceof Exposed)
            obj = ((Exposed) result).getExposedData(true);

        // arg1 is the error code (0 on success) and arg2 the full target code, so receivers can
        // tell which API the message is for.
        AbstractUrsSdk.broadcastMessage(what, arg1, target.code, obj);
    }

    public abstract boolean handleResponse(Object response, URSAPIBuilder builder, int code,Object extra);

    @Override
    public void onError(URSException ex,URSHttp.AsyncCommsBuilder builder, int code, Object extra) {
        URSAPI target = URSAPI.UNKNOWN;
        URSAPIBuilder callerBuilder = builder.getURSAPIBuilder();
        Object exposeMsg = null;
        if (ex instanceof PretaskException) {
            target = ((PretaskException) ex).getAPI();
        } else {
            target = URSAPI.from(code);
        }

        // Must run before setHeaders(null), which drops the device-info header this reads.
        uploadDeviceInfo(UrsSdkCore.getInstance().getContext(), target, ex);
        ex.setHeaders(null);
        // Broadcasting happens even when no caller builder is attached.
        notifyResult(target, ex);
        Context context = UrsSdkCore.getInstance().getContext();

        if (null == callerBuilder) {
            return;
        }
        int type = ex.getType();
        exposeMsg = ex.getExposedErrorResponse() == null ? ex.getMessage() : ex.getExposedErrorResponse();
        URSAPI[] excludedApis = apisByErrorType.get(type, null);
        boolean handled = false;
        URSErrorHandler handler = URSdk.getGlobalErrorHandler(7);
        // The handler registered under 7 is consulted first; neither global handler runs if the
        // caller disallowed interruption or the target is excluded for this error type.
        if (handler != null && !callerBuilder.isInterruptErrorDisallowed() && !Commons.inArray(target, excludedApis)) {
            handled = handler.handle(context, target, type, ex.getCode(), exposeMsg);
        }
        URSErrorHandler typeHandler = URSdk.getGlobalErrorHandler(type);
        // The type-specific handler runs only when the first one did not return true.
        handled = handled || (typeHandler != null && !callerBuilder.isInterruptErrorDisallowed() && !Commons.inArray(target, excludedApis) && typeHandler.handle(context, target, type, ex.getCode(), exposeMsg));
        if (!handled && callerBuilder.getCallback() != null)
            callerBuilder.getCallback().onError(target, type, ex.getCode(), exposeMsg, callerBuilder.getTag());
    }

    @Override
    public void onSuccess(Object response, URSHttp.AsyncCommsBuilder builder, int code,Object extra) {
        URSAPI target = URSAPI.from(code);
        URSAPIBuilder callerBuilder = builder.getURSAPIBuilder();
        // A true return from handleResponse means the subclass consumed the response: no broadcast
        // and no callback.
        if (!handleResponse(response, callerBuilder, code,extra)) {
            notifyResult(target, response);
            if (callerBuilder != null && callerBuilder.getCallback() != null) {
                // The callback gets getExposedData(false), while the broadcast got
                // getExposedData(true).
                Object obj = response instanceof Exposed ? ((Exposed) response).getExposedData(false) : null;
                callerBuilder.getCallback().onSuccess(target, obj, callerBuilder.getTag());
            }
        }
        // Runs whether or not handleResponse consumed the response.
        if (response instanceof HttpMessage) {
            uploadDeviceInfo(UrsSdkCore.getInstance().getContext(), target, (HttpMessage) response);
        }
    }
}
