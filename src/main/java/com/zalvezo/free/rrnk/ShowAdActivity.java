/*
 * Shows one interstitial ad, from either Appnext or Facebook, and closes the activity once the ad
 * is dismissed, clicked or cannot be shown. The network comes from the "ad_network" intent extra:
 * Appnext when it equals "appnext" ignoring case, Facebook otherwise. Each loader creates its ad,
 * registers callbacks and starts an asynchronous load, and the loaded callback shows the ad at
 * once. On error, a network hands over to the other only while the other's field is still null, so
 * at most one fallback runs before the activity finishes. onDestroy releases whichever ads were
 * created.
 */
package com.zalvezo.free.rrnk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

public class ShowAdActivity extends AppCompatActivity {
    private com.facebook.ads.InterstitialAd interstitialFBAd;
    TextView loadText;
    /**
     * Default used only when the intent carries no extras at all.
     */
    String ad_network = "appnext";

    Interstitial interstitialAppnextAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showad);

        loadText=findViewById(R.id.loadText);

        if(getIntent().getExtras()!=null)
            ad_network=getIntent().getStringExtra("ad_network");

        if(ad_network.equalsIgnoreCase("appnext"))
            loadAppnextAd();
        else
            loadFBAd();
    }

    void loadAppnextAd(){
        // Assigning the field also marks Appnext as tried, which the Facebook error handler checks
        // before falling back.
        interstitialAppnextAd = new Interstitial(this, "APPNEXT_PLACEMENT_ID");
        interstitialAppnextAd.setOnAdLoadedCallback(new com.appnext.core.callbacks.OnAdLoaded() {
            @Override
            public void adLoaded() {
                Log.d("DEBUG","adLoaded");
                interstitialAppnextAd.showAd();
            }
        });
        // fall back to the Facebook network when Appnext fails, or close when both have failed
        interstitialAppnextAd.setOnAdErrorCallback(new com.appnext.core.callbacks.OnAdError() {
            @Override
            public void adError(String s) {
                Log.d("DEBUG","adError"+s);
                if (interstitialFBAd == null)
                    loadFBAd();
                else
                    finish();
            }
        });

        interstitialAppnextAd.setOnAdClosedCallback(new com.appnext.core.callbacks.OnAdClosed() {
            @Override
            public void onAdClosed() {
               finish();
            }
        });

        interstitialAppnextAd.setOnAdClickedCallback(new com.appnext.core.callbacks.OnAdClicked() {
            @Override
            public void adClicked() {
                finish();
            }
        });
        // Loading is asynchronous; all outcomes arrive through the callbacks registered above.
        interstitialAppnextAd.loadAd();

    }


    public void loadFBAd(){

        // As with Appnext, a non-null field tells the Appnext error handler that Facebook has
        // already been tried.
        interstitialFBAd = new com.facebook.ads.InterstitialAd(this, "FACEBOOK_PLACEMENT_ID");
        interstitialFBAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("DEBUG","");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("DEBUG","onError"+adError.getErrorMessage());
                // Each network falls back to the other on error, so a Facebook failure hands over
                // to Appnext. When both have failed, there is no ad to show and this activity closes.
                if (interstitialAppnextAd == null)
                    loadAppnextAd();
                else
                    finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("DEBUG","onAdLoaded");
                interstitialFBAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {
                finish();
            }
        });
        interstitialFBAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Either field can still be null when its network was never tried.
        if (interstitialFBAd != null)
            interstitialFBAd.destroy();
        if (interstitialAppnextAd != null)
            interstitialAppnextAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
