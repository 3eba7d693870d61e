/*
 * Drives the main screen through its buttons, the back key and its startup behaviour, and checks
 * results through started intents, toasts, dialogs and the story table. Most tests first store 103
 * stories, the count a first launch imports, then compare what sync or the prompt added. The ad
 * tests use failWith on the two ad classes to make one or both networks fail, then check which
 * interstitial fields were set and that the wait dialog closed.
 */
package com.zalvezo.free.rrnk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.InterstitialAd;
import com.parse.Parse;
import com.parse.ParseReset;
import com.zalvezo.free.rrnk.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen. Sync and the new-stories prompt need the story server. */
public class MainActivityTest extends AppTest {

    @Test
    public void readStoryOpensTheStoryList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.readStory.performClick();
        follow(main, ListActivity.class);
    }

    @Test
    public void rateUsOpensStorePageOrWebFallback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rateUs.performClick();
        // With activity checks off, any started intent is recorded as is, so the first click shows
        // the market link for this package.
        assertEquals("market://details?id=com.zalvezo.free.rrnk", shadowOf(main).getNextStartedActivity().getDataString());

        // Without a store app the market: link can't be opened, and the web page is.
        String web = "https://play.google.com/store/apps/details?id=com.zalvezo.free.rrnk";
        // checkActivities(true) makes starting an unresolvable intent fail. Only the web intent is
        // registered, so the market link now fails and the screen must fall back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        main.rateUs.performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void syncDownloadsVerifiedStoriesTenAtATime() throws Exception {
        storeStories(103);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.btnSync.performClick();
        // A sync adds at most 10 stories. Rows 103 to 112 hold those ten, yet they end at Server
        // story 11, so one of the first eleven server stories is not taken.
        assertEquals("added 10 new stories", dialogTitled("Updated").getContentView().getText().toString());
        List<Item> items = Item.listAll(Item.class);
        assertEquals(113, items.size());
        Item first = items.get(103);
        assertEquals("Server story 1", first.getItemTitle());
        assertEquals("Story 1 from the story server.Its second line.And a third.", first.getItemPreview());
        // A downloaded story arrives with isnew 1 and unread, which ListActivity shows as NEW.
        assertEquals(1, first.getIsnew());
        assertFalse(first.isReaded());
        assertEquals("Server story 11", items.get(112).getItemTitle());

        // The result dialog is dismissed first, so dialogTitled waits for the next Updated dialog
        // instead of returning this one at once.
        ShadowDialog.getLatestDialog().dismiss();
        main.btnSync.performClick();
        assertEquals("added 1 new stories", dialogTitled("Updated").getContentView().getText().toString());
        // Ids continue after 113, so the single story added by the second sync is id 114.
        assertEquals("Server story 12", Item.findById(Item.class, 114).getItemTitle());

        ShadowDialog.getLatestDialog().dismiss();
        main.btnSync.performClick();
        // With nothing more to fetch, a third sync adds no rows and the count stays 114.
        dialogTitled("Up to date !");
        assertEquals(114, Item.count(Item.class, null, null));
    }

    @Test
    public void failedSyncClosesProgressAndSaysSo() throws Exception {
        storeStories(103);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The story server refuses an application id it doesn't know.
        ParseReset.reset();
        // ParseReset comes first so that this second initialisation succeeds.
        Parse.initialize(new Parse.Configuration.Builder(main).applicationId("unknown")
                .server(main.getString(R.string.parse_server_url)).build());

        main.btnSync.performClick();
        // Waits for the progress dialog to close rather than for a toast, then checks the error
        // toast and that the 103 rows are untouched.
        idleUntil(() -> !main.progressDialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not download stories"));
        assertEquals(103, Item.count(Item.class, null, null));
    }

    @Test
    public void newStoriesPromptBelowThresholdDownloadsOnYes() throws Exception {
        storeStories(103);
        // This test and noPromptAtThreshold differ only in total_item: with 103 stored, 16 brings
        // the prompt and 15 does not.
        new Utils(RuntimeEnvironment.getApplication()).saveIntPreferences("total_item", 16);
        Robolectric.buildActivity(MainActivity.class).setup();

        // Yes on the prompt runs the same download as the sync button and adds the same 10
        // stories.
        dialogTitled("New Stories Available").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("added 10 new stories", dialogTitled("Updated").getContentView().getText().toString());
        assertEquals(113, Item.count(Item.class, null, null));
    }

    @Test
    public void noPromptAtThreshold() {
        storeStories(103);
        new Utils(RuntimeEnvironment.getApplication()).saveIntPreferences("total_item", 15);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // yesNoDialog exists even when it is not shown, so the check is on isShowing.
        assertFalse(main.yesNoDialog.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only warns, and the screen stays open.
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After 2.1 s the earlier press no longer counts, so this press warns again. The next
        // press, coming at once, finishes the screen.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void interstitialShowsFromDefaultNetworkAndClosesWaitDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no network stored, only the fb interstitial is created, and the wait dialog closes
        // once it has been handled.
        idleUntil(() -> !main.loadingAd.isShowing());
        assertNotNull(main.interstitialFBAd);
        assertNull(main.interstitialAppnextAd);
    }

    @Test
    public void storedNetworkFallsBackToTheOtherOnError() throws Exception {
        // Stored choice appnext, with appnext failing: both fields end up set because the screen
        // falls back to fb after the error.
        new Utils(RuntimeEnvironment.getApplication()).savePreferences("ad_network", "appnext");
        Interstitial.failWith = "no fill";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !main.loadingAd.isShowing());
        assertNotNull(main.interstitialAppnextAd);
        assertNotNull(main.interstitialFBAd);

        // When the other network fails too, the requests stop and the wait dialog still closes.
        InterstitialAd.failWith = "no fill";
        MainActivity noFill = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the closing of the wait dialog is checked. idleUntil fails the test if failures on
        // both networks leave it showing.
        idleUntil(() -> !noFill.loadingAd.isShowing());
    }
}
