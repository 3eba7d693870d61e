/*
 * Home screen with buttons to open the story list, rate the app and download stories from the
 * Parse class "Item". onCreate builds a download progress dialog, an ad wait dialog and a yes/no
 * prompt. It starts an interstitial ad (Facebook or Appnext by preference, each falling back to
 * the other), then compares the local Item count with a stored count to decide whether to offer a
 * download. getfromServer runs a Parse query in the background and keeps the results in itemList.
 * LongOperation then saves each one as a local Item off the main thread and reports the count in a
 * dialog.
 */
package com.zalvezo.free.rrnk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zalvezo.free.rrnk.model.Item;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    Button readStory;
    Button rateUs;
    Button btnSync;
    public static JSONObject todayJson;
    Utils util;
    MaterialDialog progressDialog;
    MaterialDialog loadingAd;
    InterstitialAd interstitialFBAd;
    Interstitial interstitialAppnextAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        readStory = findViewById(R.id.readStory);
        rateUs = findViewById(R.id.rateUs);
        btnSync = findViewById(R.id.btnSync);
        util = new Utils(this);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateus();
            }
        });
        readStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listIntent = new Intent(MainActivity.this, ListActivity.class);
                startActivity(listIntent);
            }
        });
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getfromServer();
            }
        });

        // Shown by getfromServer; dismissed on a query error or in onPostExecute.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Downloading")
                .content("Please wait downloading new stories...")
                .progress(true, 0);
        progressDialog = builder.build();

        MaterialDialog.Builder ad_builder = new MaterialDialog.Builder(this)
                .content("Please wait...")
                .progress(true, 0);
        loadingAd = ad_builder.build();
        loadAndShowAd();

        // Not cancelable, so the prompt closes only through YES or LATER; YES also starts a
        // download.
        MaterialDialog.Builder yes_no_builder = new MaterialDialog.Builder(this)
                .title("New Stories Available")
                .cancelable(false)
                .negativeColor(getResources().getColor(R.color.transparentBlack))
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .positiveText("YES")
                .negativeText("LATER")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        yesNoDialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        yesNoDialog.dismiss();
                        getfromServer();
                    }
                })
                .content("New stories added to server. Do you want to download latest stories now ?");
        // The button callbacks above read yesNoDialog. It is assigned before checkForNewData can
        // show the dialog, so it is set before any click.
        yesNoDialog = yes_no_builder.build();
        checkForNewData();
    }

    private void loadAndShowAd() {
        loadingAd.show();

        if (util.loadPreferences("ad_network","fb").equalsIgnoreCase("fb")){
            loadFBAd();
        }else{
            loadAppnextInterstitialAd();
        }

    }

    MaterialDialog yesNoDialog;

    /**
     * Tries the market: scheme first. If no app can handle it, startActivity throws
     * ActivityNotFoundException and the web URL is opened instead.
     */
    void rateus() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            Intent toLoaunc = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(toLoaunc);
        } catch (ActivityNotFoundException anfe) {
            Intent toLoaunc = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(toLoaunc);
        }

    }

    /**
     * Static, so it outlives a recreated screen within the process; it starts at 0, so the first
     * press never exits.
     */
    private static long back_pressed;

    @Override
    public void onBackPressed() {

        // A first press at time t shows the toast. A second press at t+1500 gives t+2000 > t+1500
        // and finishes; one at t+2500 shows the toast again and restarts the timer.
        if (back_pressed + 2000 > System.currentTimeMillis())
            finish();
        else
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();

    }

    /**
     * Result of the last successful query, read by LongOperation on its background thread.
     */
    public List<ParseObject> itemList;

    void getfromServer() {
        progressDialog.show();
        Log.d("DEBUG", "getfromServer");

        // Verified Items, oldest first, at most 10 per download.
        ParseQuery<ParseObject> mainQuery = ParseQuery.getQuery("Item");
        mainQuery.addAscendingOrder("createdAt");
        mainQuery.whereEqualTo("isVerified", true);
        mainQuery.setLimit(10);

        // Example: with 110 local Items, the skip is 7, so the download starts with the 8th oldest
        // verified entry.
        int total = (int) Item.count(Item.class, null, null);
        mainQuery.setSkip(total - 103);
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    itemList = parseObjects;
                    // The string argument is never read by doInBackground.
                    new LongOperation().execute("");
                } else {
                    Log.d("DEBUG", "Error: " + e.getMessage());
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, "Could not download stories: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void checkForNewData() {

        // Example: if the stored "total_item" is 20, a local count of 100 gives 100 < 108, so the
        // prompt is shown.
        long total = Item.count(Item.class, null, null);
        Log.d("DEBUG", "total " + total);
        if (total < util.loadIntPreferences("total_item") + 88) {
            Log.d("DEBUG", "new item available");
            yesNoDialog.show();
        } else {
            Log.d("DEBUG", "NO new item available");
        }
    }

    /**
     * Reports success with the marker "1". Any other result leads onPostExecute to show its own
     * "up to date" text, not the returned string.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.d("DEBUG", "doInBackground");
            if (itemList != null && itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {
                    ParseObject parseItem = itemList.get(i);
                    String fullText = parseItem.getString("text");
                    // Short text is the first 180 characters, with line breaks removed afterwards;
                    // Math.min keeps shorter texts whole.
                    String shortText = fullText.substring(0, Math.min(fullText.length(), 180)).replace("\n", "").replace("\r", "");
                    String title = parseItem.getString("title").replace("\n", "").replace("\r", "");
                    Item item = new Item(title, shortText, fullText, false, 1);
                    // Each story is saved on its own, so a failure part way through keeps the ones
                    // already saved.
                    item.save();
                }
                Log.d("DEBUG", "total item inserted to db " + itemList.size());
                return "1";
            } else {
                return "No new item found, try Tomorrow !!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("DEBUG", "onPostExecute");
            // The stories are saved; a destroyed screen (e.g. after a rotation) can show no dialog.
            if (getSupportFragmentManager().isDestroyed())
                return;

            String title = "";
            String msg = "";
            // On success, the count comes from itemList, the same list that was just saved.
            if (result.equalsIgnoreCase("1")) {
                title = "Updated";
                msg = "added " + itemList.size() + " new stories";
            } else {
                title = "Up to date !";
                msg = "Your database is already up to date";
            }
            // The progress dialog closes on both the success and the empty path.
            progressDialog.dismiss();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this)
                    .title(title)
                    .content(msg)
                    .positiveText("OK");
            MaterialDialog dialog = builder.build();
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
            Log.d("DEBUG", "onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }



    /**
     * Same fallback rule as in DetailActivity: on error, the Facebook interstitial is tried, unless
     * it was tried already; then the wait dialog closes.
     */
    private void loadAppnextInterstitialAd() {
        interstitialAppnextAd = new Interstitial(this,"YOUR_APPNEXT_PLACEMENT_ID");

        interstitialAppnextAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                if (interstitialFBAd == null)
                    loadFBAd();
                else
                    loadingAd.dismiss();
            }
        });

        interstitialAppnextAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                // Called when the ad is loaded and ready
                loadingAd.dismiss();
                interstitialAppnextAd.showAd();
            }
        });

        interstitialAppnextAd.setCreativeType("static");
        interstitialAppnextAd.loadAd();
    }

    /**
     * Shows on load. On error it falls back to Appnext, unless that was tried already; then the
     * wait dialog closes.
     */
    void loadFBAd(){
        interstitialFBAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        interstitialFBAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.d("DEBUG", "");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("DEBUG", "onError:" + adError.getErrorMessage());
                if (interstitialAppnextAd == null)
                    loadAppnextInterstitialAd();
                else
                    loadingAd.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("DEBUG", "onAdLoaded");
                loadingAd.dismiss();
                interstitialFBAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });
        interstitialFBAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // An ad still loading, or shown, and the wait dialog end with this screen.
        loadingAd.dismiss();
        if (interstitialFBAd != null)
            interstitialFBAd.destroy();
        if (interstitialAppnextAd != null)
            interstitialAppnextAd.destroy();
        super.onDestroy();
    }

}
