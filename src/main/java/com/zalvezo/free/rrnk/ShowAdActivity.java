package com.zalvezo.free.rrnk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

/**
 * Shows a single interstitial from Appnext or Facebook, then closes itself once that ad is
 * dismissed or clicked.
 */
public class ShowAdActivity extends AppCompatActivity {
    private com.facebook.ads.InterstitialAd interstitialAd;
    TextView loadText;
    String ad_network = "appnext";

    Interstitial interstitial_Ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showad);

        loadText=(TextView)findViewById(R.id.loadText);

        if(getIntent().getExtras()!=null)
            ad_network=getIntent().getStringExtra("ad_network");

        // Only "appnext" (in any letter case) selects Appnext. Every other value goes to Facebook.
        if(ad_network.equalsIgnoreCase("appnext"))
            loadAppnextAd();
        else
            loadFBAd();
    }

    void loadAppnextAd(){
        interstitial_Ad = new Interstitial(this, "APPNEXT_PLACEMENT_ID");
        interstitial_Ad.setOnAdLoadedCallback(new com.appnext.core.callbacks.OnAdLoaded() {
            @Override
            public void adLoaded() {
                Log.d("DEBUG","adLoaded");
                // The ad is shown as soon as it loads, so this activity's own layout is visible
                // only while loading.
                interstitial_Ad.showAd();
            }
        });
        // fall back to the Facebook network when Appnext fails, or close when both have failed
        interstitial_Ad.setOnAdErrorCallback(new com.appnext.core.callbacks.OnAdError() {
            @Override
            public void adError(String s) {
                Log.d("DEBUG","adError"+s);
                if (interstitialAd == null)
                    loadFBAd();
                else
                    finish();
            }
        });

        interstitial_Ad.setOnAdClosedCallback(new com.appnext.core.callbacks.OnAdClosed() {
            @Override
            public void onAdClosed() {
               // Closing or clicking the ad ends this activity and returns to whatever started it.
               finish();
            }
        });

        interstitial_Ad.setOnAdClickedCallback(new com.appnext.core.callbacks.OnAdClicked() {
            @Override
            public void adClicked() {
                finish();
            }
        });
        interstitial_Ad.loadAd();

    }


    public void loadFBAd(){

        interstitialAd = new com.facebook.ads.InterstitialAd(this, "FACEBOOK_PLACEMENT_ID");
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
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
                if (interstitial_Ad == null)
                    loadAppnextAd();
                else
                    finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("DEBUG","onAdLoaded");
                interstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {
                finish();
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null)
            interstitialAd.destroy();
        if (interstitial_Ad != null)
            interstitial_Ad.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
