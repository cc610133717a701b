// The app's overlay listener, handed to the service on bind: the SDK shows its overlays through it.
package com.netease.bugo.sdk;

import com.netease.bugo.sdk.Callback;

interface MainService {
    void onEvent(int code, String arg);
    void showPopup(Callback callback, String tag, String text, String labelOk, int duration);
    void showToast(String text, int type, int duration);
    void setMaskEnabled(boolean enabled, int duration);
    void exitProcess();
    void showCountDown(String jsParams);
    void showProbationTip(String jsParams);
    void closeCountDown();
    void closeProbationTip();
}
