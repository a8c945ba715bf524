/*
 * Runs under Robolectric and asserts three things: getInstance returns the same object for
 * different arguments, a(activity, 0) writes one exact line under the Appodeal log tag, and
 * a(activity, 1, 1) lets an IndexOutOfBoundsException reach the caller.
 */
package com.renlavia.mrp;

import android.app.Activity;

import com.appodeal.ads.b.s;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The IronSource interstitial adapter, against the ad stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {

    @Test
    public void oneAdapterFallsBackWhenNothingIsReadyAndPassesFailuresOnUnwrapped() {
        com.appodeal.ads.s holder = s.getInstance("key", new String[0]);
        assertSame(holder, s.getInstance("other", new String[0]));
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        new s().a(activity, 0);
        // get(0) reads the first entry under the tag, so any earlier log line there would break
        // this assertion.
        assertEquals("interstitial failed to show: true", ShadowLog.getLogsForTag("Appodeal").get(0).msg);

        try {
            new s().a(activity, 1, 1);
            fail();
        } catch (IndexOutOfBoundsException expected) {
            // the list's own exception, not wrapped
        }
    }
}
