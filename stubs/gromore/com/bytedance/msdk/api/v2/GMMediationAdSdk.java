// Stand-in for the GroMore mediation ad SDK (no registry serves it): no ad network is reached;
// a show of a non-empty ad unit after initialize counts as shown and closed at once.
package com.bytedance.msdk.api.v2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.msdk.api.AdError;

public class GMMediationAdSdk {
    private static GMAdConfig config;

    public interface ShowListener {
        void onAdClosed();

        void onAdShowFail(AdError error);
    }

    public static void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void showAd(Activity activity, String adUnitId, ShowListener listener) {
        if (config == null) {
            listener.onAdShowFail(new AdError(40001, "sdk not initialized"));
        } else if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdShowFail(new AdError(40002, "empty ad unit"));
        } else {
            Log.i("GMMediationAdSdk", "showing ad unit " + adUnitId + " of app " + config.appId);
            listener.onAdClosed();
        }
    }
}
