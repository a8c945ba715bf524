/*
 * Stand-in for the Appodeal SDK's IronSource interstitial listener: it would report the load of
 * ad index and event to the holder d; the IronSource stand-in never calls it.
 */
package com.appodeal.ads.b;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class t implements InterstitialListener {
    private final com.appodeal.ads.s d;
    private final int index;
    private final int event;

    public t(com.appodeal.ads.s d, int index, int event) {
        this.d = d;
        this.index = index;
        this.event = event;
    }
}
