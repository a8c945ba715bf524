/*
 * Wraps IronSource interstitials behind one lazily built shared holder. getInstance builds
 * com.appodeal.ads.s once, with a fixed list of IronSource activity class names and, only when
 * az.b(flags) holds, a new s given the app key. Loading reads "app_key" from the stored entry at
 * the given index, registers a t listener built from d, index and event, then asks IronSource to
 * load. Showing plays the ad if IronSource reports it ready, otherwise calls q.a().a(true).
 */
package com.appodeal.ads.b;

import android.app.Activity;

import com.appodeal.ads.az;
import com.ironsource.mediationsdk.IronSource;

public class s extends com.appodeal.ads.v {
  private static com.appodeal.ads.s d;

  /**
   * Only the first call builds d; later calls return it unchanged and ignore their appKey and
   * flags.
   */
  public static com.appodeal.ads.s getInstance(String appKey, String[] flags) {
    if (d == null) {
      com.appodeal.ads.v ironSourceInterstitial = null;
      if (az.b(flags)) {
        ironSourceInterstitial = new s();
        ironSourceInterstitial.c(appKey);
      }
      d = new com.appodeal.ads.s(appKey, q(), ironSourceInterstitial);
    }
    return d;
  }

  private static String[] q() {
    return new String[] {
        "com.ironsource.sdk.controller.ControllerActivity",
        "com.ironsource.sdk.controller.InterstitialActivity",
        "com.ironsource.sdk.controller.OpenUrlActivity"};
  }

  @Override
  public void a(Activity activity, int adId) {
    if (IronSource.isInterstitialReady()) {
      IronSource.showInterstitial();
    } else {
      com.appodeal.ads.q.a().a(true);
    }
  }

  @Override
  public void a(Activity activity, int index, int event) {
    try {
      // Throwing from here on, including a missing entry at index, surfaces through rethrow
      // unchanged.
      String appKey = com.appodeal.ads.q.k_3.get(index).l.getString("app_key");
      // The listener is set before loadInterstitial so the load's callbacks already reach t with
      // this index and event.
      IronSource.setInterstitialListener(new t(d, index, event));
      com.appodeal.ads.networks.n.a(activity, appKey);
      IronSource.loadInterstitial();
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public String d() {
    return com.appodeal.ads.networks.n.a();
  }

  /* Rethrows the throwable unchanged, without wrapping checked exceptions */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
