/*
 * Stand-in for the Appodeal SDK's interstitial network adapter base, which
 * com.appodeal.ads.b.s extends: it keeps the app key handed to it.
 */
package com.appodeal.ads;

import android.app.Activity;

public abstract class v {
    private String appKey;

    public void c(String appKey) {
        this.appKey = appKey;
    }

    public abstract void a(Activity activity, int adId);

    public abstract void a(Activity activity, int index, int event);

    public abstract String d();
}
