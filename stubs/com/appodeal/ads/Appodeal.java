/*
 * Stand-in for the Appodeal ad SDK, an ad service that is not rebuilt here: it takes ActivityPlay's
 * calls, shows no ad and sends nothing out.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    /**
     * No ad is shown.
     */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
