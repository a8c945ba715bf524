/*
 * Stand-in for the Appodeal SDK's IronSource network: a(activity, appKey) would start IronSource,
 * a() names the network's SDK version. Nothing goes out.
 */
package com.appodeal.ads.networks;

import android.app.Activity;

public class n {
    public static void a(Activity activity, String appKey) {
    }

    public static String a() {
        return "stand-in";
    }
}
