/*
 * Stand-in for the Appodeal SDK's interstitial controller: k_3 lists the networks' holders, and
 * a(true) is told that a network had nothing to show, so the next one may be tried; here that is
 * only logged.
 */
package com.appodeal.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class q {
    public static final List<s> k_3 = new ArrayList<>();
    private static final q INSTANCE = new q();

    public static q a() {
        return INSTANCE;
    }

    public void a(boolean failedToShow) {
        Log.d("Appodeal", "interstitial failed to show: " + failedToShow);
    }
}
