// Stand-in for NetEase's quick pass library (com.netease.nis.quick_pass_libary, not served):
// keeps the URS host that NEConfig.setHost hands it, called members only.
package com.netease.nis.quick_pass_libary;

public class QuickPass {
    private static volatile String ursHost;

    public static void setUrsHost(String host) {
        ursHost = host;
    }
}
