/*
 * Stand-in for the IronSource ad SDK, an ad service that is not rebuilt here: no interstitial is
 * ever loaded or ready, nothing is shown and nothing goes out.
 */
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    private static InterstitialListener listener;

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
    }
}
