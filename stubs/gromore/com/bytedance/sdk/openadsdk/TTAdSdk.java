// Stand-in for the Pangle ad SDK under GroMore (no registry serves it): its version only.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdSdk adManager = new TTAdSdk();

    public static TTAdSdk getAdManager() {
        return adManager;
    }

    public String getSDKVersion() {
        return "stand-in";
    }
}
