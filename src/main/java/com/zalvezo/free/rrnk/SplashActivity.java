/*
 * Splash screen that, on its first resume, decides how to start the app. If the local item store
 * is empty, it imports the bundled item.json in the background and then opens MainActivity without
 * contacting the server. Otherwise, when online, it reads a MetaData record from Parse, saves the
 * version, total item count and ad network to preferences, and either forces an update or opens
 * MainActivity; when offline, it offers the wireless settings or exit. Every route into
 * MainActivity goes through openMainActivity, which waits 2500 ms and then finishes the splash.
 * The started flag links onResume to startMain so the check runs once per visit.
 */
package com.zalvezo.free.rrnk;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvezo.free.rrnk.model.Item;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Used here for the connectivity check and for saving and loading int and string preferences.
     */
    Utils util;
    /**
     * Kept in a field so the dialog's own button callbacks can dismiss it.
     */
    MaterialDialog yesNoDialog;
        ProgressBar pb;
    /**
     * Set once the startup check runs, so a later resume does not run it again. Cleared when the
     * user is sent to the wireless settings.
     */
    boolean started;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_splash);

        util=new Utils(this);

        pb=findViewById(R.id.pb);

    }

    // fills the local database from the bundled item.json
    private class LongOperation extends AsyncTask<String, Void, String> {

    /**
     * Empty string on success, null on a read or parse failure; onPostExecute ignores it.
     */
    String result="";
    @Override
    protected String doInBackground(String... params) {

        try {
            InputStream is = getAssets().open("item.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The asset bytes are decoded as UTF-8 before being parsed as a JSON array of items.
            String json = new String(buffer, "UTF-8");


            JSONArray jArray = new JSONArray(json);
            for(int i = 0;i<jArray.length();i++) {
                JSONObject jsonItem = jArray.getJSONObject(i);
                String fullText = jsonItem.getString("text");
                // Preview text is the first 180 characters with line breaks then removed: a
                // 500-character text keeps characters 0 to 179 and can end up shorter than 180,
                // while a 30-character text is kept whole.
                String shortText=fullText.substring(0,Math.min(fullText.length(),180));
                shortText = shortText.replace("\n", "").replace("\r", "");
                // Items are saved one by one as they are parsed, so a failure partway keeps those
                // saved before it.
                Item item=new Item(jsonItem.getString("title"),shortText,fullText,false,0);
                item.save();
            }
            result="";
        } catch (IOException ex) {
            Log.d("DEBUG","IOException "+ex.getMessage());
            result=null;
        } catch (JSONException e) {
            e.printStackTrace();
            result=null;
        }
        return result;
    }



    @Override
    protected void onPostExecute(String result) {
        // MainActivity opens whether or not the import succeeded.
        openMainActivity();


    }

    @Override
    protected void onPreExecute() {
        Log.d("DEBUG","onPreExecute");

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }
}

    private void startMain() {

            // Set before any work so a resume during the import or the delay does not start it
            // again.
            started = true;
            pb.setVisibility(View.VISIBLE);

            List<Item> items = Item.listAll(Item.class);
            Log.d("DEBUG","size "+items.size());
            // An empty store means a first run: the import path goes straight to MainActivity and
            // skips the MetaData check.
            if(items.size()==0){
                new LongOperation().execute("");
            }else {
                if (util.isConnectedToInternet())
                    getMetaData();
                else
                    showDialogInternet();
            }



    }

    private void showDialogInternet() {
        MaterialDialog.Builder yesNoBuilder = new MaterialDialog.Builder(this)
                .title("No Internet Connection")
                .cancelable(false)
                .positiveText("YES")
                .negativeColor(getResources().getColor(R.color.transparentBlack))
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .negativeText("EXIT")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // The EXIT button closes both the dialog and the splash.
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        yesNoDialog.dismiss();
                        finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        yesNoDialog.dismiss();
                        // Clearing the flag makes the next onResume, on the return from settings,
                        // run startMain again.
                        started = false;
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .content("Please enable now to get best new stories added to our server, click yes to enable");

        yesNoDialog = yesNoBuilder.build();
        yesNoDialog.show();
    }

    void openMainActivity(){
        // The Handler posts to the calling thread's looper; each call schedules its own launch
        // after 2500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }, 2500);
    }

    @Override
     protected void onResume() {
          super.onResume();
        // Runs the startup check on the first resume, and again only on the return from the
        // wireless settings: leaving during the import or the delay starts nothing twice.
        if (!started)
            startMain();
     }

    void getMetaData(){
        // Fetches every MetaData object in the background, but only the first one is read.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("MetaData");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // A destroyed screen (e.g. after a rotation) can show no dialog; its successor checks again.
                if (getSupportFragmentManager().isDestroyed())
                    return;
                if (e == null) {
                    // With no MetaData record, nothing is saved and startup continues.
                    if(parseObjects.size()>0) {
                        Log.d("DEBUG", "MetaData: " + parseObjects.get(0).getInt("rrnk_version") + ", " + parseObjects.get(0).getInt("rrnk_total_item") + ", " + parseObjects.get(0).getString("rrnk_ad_network"));
                        util.saveIntPreferences("play_version", parseObjects.get(0).getInt("rrnk_version"));
                        util.saveIntPreferences("total_item", parseObjects.get(0).getInt("rrnk_total_item"));
                        util.savePreferences("ad_network", parseObjects.get(0).getString("rrnk_ad_network"));
                        // Runs only after the preferences are written, because the version check
                        // reads play_version back from them.
                        chechForNewVersion();
                    } else {
                        openMainActivity();
                    }
                } else {
                    Log.d("DEBUG", "Error: " + e.getMessage());
                    openMainActivity();
                }
            }
        });
    }

    private void chechForNewVersion() {
        try {
            int verCode=getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
            // An update is demanded only when the server version is higher and the device is still
            // online: server 12 against installed 10 shows the dialog, while 10 against 10 opens
            // MainActivity.
            if(util.loadIntPreferences("play_version")>verCode && util.isConnectedToInternet())
                showCloseAppDialog(1);
            else
                openMainActivity();
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            openMainActivity();
        }
    }

    /**
     * Type 1 is the forced-update prompt, the only type passed in this class; for type 0, yes
     * finishes the splash, no only closes the dialog, and the rate button stays visible.
     */
    void showCloseAppDialog(final int type){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog, so the user has to press one of its
        // buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.close_app_dialog);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        // Assigning replaces the window's existing flags rather than adding to them, leaving only
        // the background dim.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        final TextView titleDialog = dialog.findViewById(R.id.dialogText);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        TextView rateNow = dialog.findViewById(R.id.rateNow);
        // For an update, the rate button is hidden and the texts change to the update message and
        // an exit option.
        if(type==1) {
            rateNow.setVisibility(View.GONE);
            titleDialog.setText("New update available, please update App to continue");
            no.setText("Exit App");
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                if(type ==0)
                    finish();
                else if(type ==1) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // The market scheme opens the store app; if no app handles it,
                        // startActivity throws ActivityNotFoundException and the web store page is
                        // opened instead.
                        Intent toLoaunch=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

                        startActivity(toLoaunch);
                        finish();
                    } catch (android.content.ActivityNotFoundException anfe) {

                        Intent toLoaunch=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        startActivity(toLoaunch);
                        finish();
                    }
                }
            }
        });


        // For type 1, declining the update exits the app; for any other type, this only closes the
        // dialog.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                if(type==1)
                    finish();
            }
        });


        // Opens the store page like the update button does, but leaves the splash running.
        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    Intent toLoaunch=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

                    startActivity(toLoaunch);
                } catch (android.content.ActivityNotFoundException anfe) {

                    Intent toLoaunch=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(toLoaunch);
                }
            }
        });

        dialog.show();
    }
}
