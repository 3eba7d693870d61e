// Stand-in for the Appnext SDK, which can't be had here. It loads and shows nothing real: loadAd
// reports loaded (or the error set in failWith) on the main looper; showAd reports the ad closed;
// after destroy a load still running reports nothing.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    /** When set (by a test), every loadAd fails with this message. */
    public static String failWith;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;
    private OnAdClosed onAdClosed;
    private boolean destroyed;

    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    /**
     * The click callback is dropped, so clicks never reach it in this stub.
     */
    public void setOnAdClickedCallback(OnAdClicked onAdClicked) {
    }

    public void setCreativeType(String creativeType) {
    }

    public void loadAd() {
        final String error = failWith;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                if (error != null)
                    onAdError.adError(error);
                else
                    onAdLoaded.adLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Shows nothing and posts the closed callback at once; the real SDK sends it only when the
     * user closes the ad.
     */
    public void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onAdClosed != null)
                    onAdClosed.onAdClosed();
            }
        });
    }
}
