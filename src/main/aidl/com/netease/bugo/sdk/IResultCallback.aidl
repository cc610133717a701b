// The answer to a call: code 0 with data on success, else the code and an error message.
package com.netease.bugo.sdk;

interface IResultCallback {
    void onResult(int code, String error, String data);
}
