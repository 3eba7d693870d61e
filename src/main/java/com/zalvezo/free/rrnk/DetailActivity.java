/*
 * Shows one stored story at a time, with previous and next buttons that wrap around, a light/dark
 * toggle, sharing and copying. onCreate first builds the wait dialog and starts an interstitial
 * ad. It then loads every Item, reverses the list and opens the story at the "index" extra.
 * setTextToView marks that story read, saves it and copies the flags into ListActivity.items at
 * the same position. Font size and theme are kept in preferences through Utils, and setTextTheme
 * reapplies them after each change. A scroll listener adds up scroll movement and slides the
 * toolbar and bottom bar away or back once the sum passes HIDE_THRESHOLD.
 */
package com.zalvezo.free.rrnk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zalvezo.free.rrnk.model.Item;

import java.util.Collections;
import java.util.List;

public class DetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Position of the shown story in the reversed items list; every button handler and
     * setTextToView read it.
     */
    int index;
    TextView textView;
    TextView titleText;

    ImageView imgTheme;
    ImageView imgPrv;
    ImageView imgNext;
    ImageView imgShare;
    ImageView imgCopy;

    RelativeLayout rootTextParent;
    MaterialDialog loadingAd;

    /**
     * Every stored Item, in reverse of the order Item.listAll returns them, so index 0 is the last
     * row that listAll returned.
     */
    List<Item> items;
    /**
     * Summed scroll delta, as passed to the listener, that must be exceeded before the bars hide
     * or come back.
     */
    private static final int HIDE_THRESHOLD = 20;
    /**
     * Running sum of deltas in the direction that would change the bars' state; reset to 0 after
     * each hide or show.
     */
    private int scrolledDistance = 0;
    /**
     * True while toolbar and bottom bar are on screen; decides which sign of delta is added to
     * scrolledDistance.
     */
    private boolean controlsVisible = true;

    Utils util;

    LinearLayout bottomBar;
    ObservableScrollView sv;

    /**
     * Incremented once per tap on next or previous.
     */
    int changeCount=0;
    /**
     * Both ad fields stay null until their load method runs, so the error callbacks can tell from
     * null whether a network has been tried yet.
     */
    InterstitialAd interstitialFBAd;
    Interstitial interstitialAppnextAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.toolbar_title);
        textView = findViewById(R.id.textView);
        rootTextParent = findViewById(R.id.rootTextParent);

        imgTheme = findViewById(R.id.imgTheme);
        imgNext = findViewById(R.id.imgNext);
        imgPrv = findViewById(R.id.imgPrv);
        imgShare = findViewById(R.id.imgShare);
        sv = findViewById(R.id.scrollView);
        bottomBar = findViewById(R.id.bottomBar);
        imgCopy = findViewById(R.id.imgCopy);
        // Indeterminate wait dialog shown while the interstitial loads. It is dismissed in the
        // ad-loaded callbacks, once both networks have failed, or when this screen is destroyed.
        MaterialDialog.Builder ad_builder = new MaterialDialog.Builder(DetailActivity.this)
                .content("Please wait...")
                .progress(true, 0);
        loadingAd = ad_builder.build();
        // util must exist before setTextTheme and loadAndShowAd, which both read preferences;
        // loadingAd must be built before loadAndShowAd shows it.
        util = new Utils(this);
        setTextTheme();
        // The ad request only starts here; showing the ad or closing the dialog happens later in
        // the network callbacks.
        loadAndShowAd();

        items = Item.listAll(Item.class);
        // With no stories, no buttons get listeners, no action bar is set and no text is shown.
        if (items.size()==0){

        }else{
            // Reversed in place, so the "index" extra is read against this reversed order.
            Collections.reverse(items);
            // A missing extra opens position 0.
            index = getIntent().getIntExtra("index", 0);
            setTextToView();

            imgTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the stored flag, whose default false means the light theme, then
                    // redraws with the new colours.
                    util.saveBoolPreferences("is_dark_theme", !util.loadBoolPreferences("is_dark_theme",false));
                    setTextTheme();
                }
            });

            imgNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wraps forward: with 5 stories, index 4 goes to 0.
                    if(index < items.size()-1)
                        index++;
                    else
                        index = 0;
                    changeCount++;


                    setTextToView();
                }
            });

            imgPrv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wraps backward: with 5 stories, index 0 goes to 4.
                    if(index == 0)
                        index = items.size()-1;
                    else
                        index--;
                    changeCount++;

                    setTextToView();
                }
            });

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareStory();
                }
            });

            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyStory();
                }
            });

            setSupportActionBar(toolbar);


            sv.setScrollViewListener(new ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // y grows as the content scrolls toward the bottom, so a positive dy means
                    // scrolling down.
                    int dy = y - oldy;

                    // At the very top nothing is hidden or shown, but the deltas below are still
                    // added.
                    if (sv.getScrollY() != 0) {
                        // The check runs before the current delta is added. With bars visible and
                        // deltas 8, 9, 7, the sum reaches 24 on the third event, and the bars hide
                        // on the fourth event.
                        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {

                            hideViews();
                            controlsVisible = false;
                            scrolledDistance = 0;
                        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                            showViews();
                            controlsVisible = true;
                            scrolledDistance = 0;

                        }
                    }

                    // Deltas in the other direction are ignored rather than subtracted, so only
                    // movement away from the current state builds up.
                    if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                        scrolledDistance += dy;
                    }
                }
            });

        }

    }

    /**
     * Any "ad_network" value other than "fb" (case ignored) starts with Appnext; the default "fb"
     * starts with Facebook, and the error callbacks try the other network.
     */
    private void loadAndShowAd() {
        loadingAd.show();

        if (util.loadPreferences("ad_network","fb").equalsIgnoreCase("fb")){
            loadFBAd();
        }else{
            loadAppnextInterstitialAd();
        }

    }

    /**
     * The stored size, default 18, is passed to TextView.setTextSize(float), which reads it as sp.
     * The theme icon shows the other theme, the one a tap switches to.
     */
    void setTextTheme(){
        textView.setTextSize(util.loadLongPreferences("font_size",18));

        if (util.loadBoolPreferences("is_dark_theme",false)) {
            rootTextParent.setBackgroundColor(Color.parseColor("#000000"));
            textView.setTextColor(Color.parseColor("#FFFFFF"));

            imgTheme.setImageResource(R.drawable.ic_day_theme);

        }else{
            rootTextParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
            textView.setTextColor(Color.parseColor("#000000"));
            imgTheme.setImageResource(R.drawable.ic_night_theme);
        }
    }

    /**
     * Shows the Appnext interstitial as soon as it loads. On error it falls back to the Facebook
     * interstitial, unless that was tried already; then the wait dialog closes.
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
     * Shows the Facebook interstitial as soon as it loads. On error it falls back to Appnext,
     * unless that was tried already; then the wait dialog closes.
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
        // Only the networks that were actually tried have objects to destroy.
        if (interstitialFBAd != null)
            interstitialFBAd.destroy();
        if (interstitialAppnextAd != null)
            interstitialAppnextAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu show.
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids other than these two fall through, and every item is still reported as handled.
        switch (item.getItemId()){
            case R.id.action_font_size:
                showFontSizeDialog();
                break;
            case R.id.action_change_theme:
                changeThemeDialog();
                break;
        }
        return true;
    }

    /**
     * Sets the read flag and clears the new flag (1 to 0), then saves on every call, changed or
     * not.
     */
    void setTextToView(){
        items.get(index).setReaded(true);
        if (items.get(index).getIsnew()==1){
            items.get(index).setIsnew(0);
            Log.d("DEBUG","is saved ");
        }
        items.get(index).save();
        // ListActivity.items is a static list and may be null when that screen has not loaded it.
        // Only its in-memory items are updated here, not saved.
        if (ListActivity.items!=null) {
            ListActivity.items.get(index).setReaded(true);
            ListActivity.items.get(index).setIsnew(0);
        }

        // HTML collapses raw line breaks, so they become <br /> first. \r\n is tried before \n, so
        // a Windows line ending gives one break, not two.
        String text = items.get(index).getItemText().replaceAll("(\r\n|\n)", "<br />");
        textView.setText(Html.fromHtml(text));
        titleText.setText(items.get(index).getItemTitle());

        // A newly shown story starts from its top.
        sv.smoothScrollTo(0,0);
    }



    private void hideViews() {
        // ViewPropertyAnimator starts on its own. Moving by the full height slides the toolbar up
        // and the bottom bar down out of view.
        toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));

        bottomBar.animate().translationY(bottomBar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        bottomBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Shares the raw stored text, not the HTML-converted version, with the title as subject,
     * through the system chooser.
     */
    void shareStory() {
        String shareBody = items.get(index).getItemText();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, items.get(index).getItemTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
    }

    /**
     * The clip label is the title, and the copied text is the title, a newline, then the body.
     */
    void copyStory() {

        String textTitle = items.get(index).getItemTitle();
        String textBody = textTitle + "\n" + items.get(index).getItemText();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(textTitle, textBody);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getApplicationContext(), "Story Copied to Clipboard!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void showFontSizeDialog(){
        int indexSelected=0;
        // Maps stored size to choice: 16 gives 0, 18 gives 1, any other value gives 2. A stored 22
        // would show the third choice.
        if(16 == util.loadLongPreferences("font_size",18)){
            indexSelected=0;
        }else if(18 == util.loadLongPreferences("font_size",18)){
            indexSelected=1;
        }else {
            indexSelected=2;
        }

        new MaterialDialog.Builder(this)
                .title("Change Font Size")
                .items(R.array.font_sizes)
                .itemsCallbackSingleChoice(indexSelected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Log.d("DEBUG","Selected " + which + " " + text);

                        // Maps the choice back to a size: 0 gives 16, 1 gives 18, anything else
                        // gives 20.
                        if (which == 0) {
                            util.saveLongPreferences("font_size", 16);
                        } else if (which == 1) {
                            util.saveLongPreferences("font_size", 18);
                        } else {
                            util.saveLongPreferences("font_size", 20);
                        }
                        setTextTheme();
                        // Returning true accepts the selection.
                        return true;
                    }
                })
                .positiveText("SET")
                .show();
    }

    void changeThemeDialog(){
        int indexSelected=0;
        // Choice 0 is light and choice 1 is dark, in both directions.
        if(util.loadBoolPreferences("is_dark_theme",false)){
            indexSelected=1;
        }else {
            indexSelected=0;
        }

        new MaterialDialog.Builder(this)
                .title("Change Theme")
                .items(R.array.text_theme)
                .itemsCallbackSingleChoice(indexSelected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Log.d("DEBUG","Selected " + which + " " + text);

                        if (which == 0) {
                            util.saveBoolPreferences("is_dark_theme",false);
                        } else {
                            util.saveBoolPreferences("is_dark_theme",true);
                        }
                        setTextTheme();
                        return true;
                    }
                })
                .positiveText("SET")
                .show();
    }
}
