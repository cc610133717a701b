/*
 * Holds payment parameters, either filled field by field or parsed from a JSON object string whose
 * keys match the field names.
 */
package com.netease.bugo.pointsdk.common.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams {
    public String productId;
    public String productName;
    public long price;
    public String orderId;

    public PayParams() {
    }

    /**
     * Keys absent from the JSON leave their fields at defaults, null for strings and 0 for price.
     * Malformed JSON, or a price that is not numeric, throws JSONException.
     */
    public PayParams(String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        if (jsonObject.has("orderId")) {
            orderId = jsonObject.getString("orderId");
        }

        if (jsonObject.has("productId")) {
            productId = jsonObject.getString("productId");
        }

        if (jsonObject.has("productName")) {
            productName = jsonObject.getString("productName");
        }

        if (jsonObject.has("price")) {
            price = jsonObject.getLong("price");
        }
    }
}
