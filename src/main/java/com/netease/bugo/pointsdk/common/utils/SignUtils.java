/*
 * Builds a canonical string from headers, parameters and a JSON body, flattening each with its
 * keys in sorted order, and signs it with HMAC-SHA1 encoded as Base64. getSignature joins the
 * three flattened parts with no separator and passes the result to HmacSHA1Encryption. Both ends
 * of a request must flatten the same way for signatures to match. Changing any separator or the
 * ordering therefore changes every signature.
 */
package com.netease.bugo.pointsdk.common.utils;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {
    public static final String TAG = "PointSDK.SIGN";

    public static String getSignature(Map<String, String> headers, Map<String, String> params, JSONObject body,
                                       String key) {
        // Stays empty if signing throws, so a failure yields an empty signature instead of an
        // exception.
        String sign = "";
        try {
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside a header
            // value.
            sign = Base64.encodeToString(
                    HmacSHA1Encryption.encrypt(genMapSortedString(headers)
                            + genMapSortedString(params)
                            + genJsonSortedString(body), key), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    public static String genMapSortedString(Map<String, String> map) {
        // Null and empty maps both contribute nothing to the signed string.
        if (null == map || map.isEmpty()) {
            return "";
        }

        List<String> keys = new ArrayList<>(map.keySet());
        // Keys sort by String.compareTo, that is by UTF-16 code unit, so uppercase letters sort
        // before lowercase ones.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        StringBuilder stringBuilder = new StringBuilder();
        // Example: {b=2, a=1} becomes a=1&b=2. Values are appended unescaped, and a null value
        // appears as the text null.
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(map.get(key));
            if (i < keys.size() - 1)
                stringBuilder.append("&");
        }

        return stringBuilder.toString();
    }

    public static String genJsonSortedString(Object json) {
        // Arrays flatten to their elements joined by commas with no brackets, so [1,"x"] becomes
        // 1,x.
        if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    stringBuilder.append(genJsonSortedString(jsonArray.get(i)));
                    if (i < jsonArray.length() - 1)
                        stringBuilder.append(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return stringBuilder.toString();
        } else if (json instanceof JSONObject) {
            // Objects flatten like maps, recursing into values without braces, so
            // {"b":[1,2],"a":{"y":1,"x":2}} becomes a=x=2&y=1&b=1,2.
            JSONObject jsonObject = (JSONObject) json;
            List<String> keys = new ArrayList<>();
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                keys.add(key);
            }

            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {

                try {
                    String key = keys.get(i);
                    Object value = jsonObject.get(key);
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(genJsonSortedString(value));
                    if (i < keys.size() - 1)
                        stringBuilder.append("&");
                } catch (JSONException e) {
                    // An entry that fails to read is skipped entirely, separator included.
                    e.printStackTrace();
                }
            }
            return stringBuilder.toString();

        } else {
            // Scalars use String.valueOf, so a null argument such as a missing body yields the
            // text null.
            return String.valueOf(json);
        }
    }

}
