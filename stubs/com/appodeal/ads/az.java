/*
 * Stand-in for the Appodeal SDK's network checks: b(flags) tells whether the network's adapter is
 * to be built; the stand-in SDK disables none.
 */
package com.appodeal.ads;

public class az {
    public static boolean b(String[] flags) {
        return true;
    }
}
