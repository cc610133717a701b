package com.netease.bugo.nativesdk;

public final class R {
    private R() {
    }
}
