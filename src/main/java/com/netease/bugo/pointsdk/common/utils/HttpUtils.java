/*
 * Queues a Volley JSON request that carries app id, channel and version headers. It also adds an
 * S-Sign header: an HMAC signature over those headers and the body, keyed by the app key read from
 * the prop container.
 */
package com.netease.bugo.pointsdk.common.utils;

import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.netease.bugo.pointsdk.common.enums.ConstProp;
import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
    public static final String TAG = "HttpUtils";

    public static void json(final IPropContainer propContainer, RequestQueue queue,
                                 int method, String url, JSONObject body,
                                 Response.Listener<JSONObject> listener,
                                 @Nullable Response.ErrorListener errorListener) {
        final Map<String, String> headers = new HashMap<>();
        // A missing prop stores a null header value, which is signed as the text null.
        headers.put("S-App-Id", propContainer.getPropString(ConstProp.DDL_APP_ID));
        headers.put("S-Channel", propContainer.getPropString(ConstProp.POINT_CHANNEL));
        headers.put("S-Version", "0.0.1");
        // Signing happens before S-Sign is added, so the signature covers only the three other
        // headers plus the body. Passing null for params contributes an empty part.
        String sign = SignUtils.getSignature(headers, null, body, propContainer.getPropString(ConstProp.DDL_APP_KEY));
        headers.put("S-Sign", sign);

        // getHeaders is overridden to return the prebuilt map, so Volley sends the same signed
        // headers whenever it asks for them.
        queue.add(new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        });
    }
}
