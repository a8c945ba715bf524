/*
 * Stand-in for IronSource's interstitial listener type, an ad service that is not rebuilt here.
 */
package com.ironsource.mediationsdk.sdk;

public interface InterstitialListener {
}
