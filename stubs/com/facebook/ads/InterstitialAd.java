// Stand-in for the Facebook Audience Network SDK, which can't be had here. It loads and shows nothing
// real: loadAd reports loaded (or the error set in failWith) on the main looper; show reports the ad
// displayed and then dismissed; after destroy a load still running reports nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /** When set (by a test), every loadAd fails with this message. */
    public static String failWith;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String error = failWith;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                if (error != null)
                    listener.onError(InterstitialAd.this, new AdError(error));
                else
                    listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Shows nothing and always returns true; displayed fires at once and dismissed one looper turn
     * later, not when the user closes the ad.
     */
    public boolean show() {
        listener.onInterstitialDisplayed(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
