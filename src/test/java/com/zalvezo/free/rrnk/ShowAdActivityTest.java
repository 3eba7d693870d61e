/*
 * Starts the ad screen with an ad_network extra and waits until it finishes, which idleUntil
 * requires within its step limit. Each case then checks which network's interstitial was created.
 */
package com.zalvezo.free.rrnk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** ShowAdActivity shows the named network's interstitial and closes when it is closed. */
public class ShowAdActivityTest extends AppTest {

    ShowAdActivity start(String network) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAdActivity.class).putExtra("ad_network", network);
        ShowAdActivity activity = Robolectric.buildActivity(ShowAdActivity.class, intent).setup().get();
        idleUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void closesWhenTheNamedNetworksAdCloses() throws Exception {
        assertNotNull(start("appnext").interstitialAppnextAd);
        // With fb named and working, no Appnext interstitial is ever created.
        assertNull(start("fb").interstitialAppnextAd);
    }

    @Test
    public void facebookErrorFallsBackToAppnext() throws Exception {
        InterstitialAd.failWith = "no fill";
        // fb is named but fails, so the Appnext field is set by the fallback.
        assertNotNull(start("fb").interstitialAppnextAd);

        // With no ad from either network, it closes.
        Interstitial.failWith = "no fill";
        start("appnext");
    }
}
