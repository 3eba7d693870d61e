/*
 * Checks the launch screen's branches by seeding the database and device state before it starts.
 * In these tests an empty story table leads to the bundled import, and any stored story to the
 * online path that fetches settings. A lower installed version code brings the update dialog, and
 * no active network brings the offline dialog. Each test ends by checking where the splash went,
 * through the next started intent and isFinishing.
 */
package com.zalvezo.free.rrnk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvezo.free.rrnk.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The first launch, and later launches online (story server needed) and offline. */
public class SplashActivityTest extends AppTest {

    @Test
    public void firstLaunchImportsBundledStoriesThenOpensMain() throws Exception {
        // Leaving and coming back during the import starts neither the import nor the main screen twice.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        // The splash finishes once the import is done and the main screen has been asked for.
        idleUntil(splash::isFinishing);
        follow(splash, MainActivity.class);
        // 150 more steps, about 15 s of looper time, give a second import or a second start time
        // to appear, and neither must.
        for (int i = 0; i < 150; i++)
            step();
        assertNull(shadowOf(splash).getNextStartedActivity());

        assertEquals(103, Item.count(Item.class, null, null));
        // Ids follow import order, so id 3 is the third bundled story.
        Item third = Item.findById(Item.class, 3);
        assertEquals("Story 3", third.getItemTitle());
        assertEquals("Placeholder text of story 3.A second paragraph follows a line break.", third.getItemPreview());
        // The full text keeps its line breaks, while the preview above has none.
        assertTrue(third.getItemText().contains("\n"));
        // Imported stories have isnew 0, unlike server downloads, so they never show as NEW.
        assertEquals(0, third.getIsnew());
    }

    @Test
    public void laterLaunchStoresServerMetaDataThenOpensMain() throws Exception {
        // One stored story is enough to skip the import and take the online path.
        storeStories(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(splash::isFinishing);
        follow(splash, MainActivity.class);

        Utils utils = new Utils(splash);
        // The server's metadata lands in preferences: play_version 1, total_item 20 and ad network
        // fb.
        assertEquals(1, utils.loadIntPreferences("play_version"));
        assertEquals(20, utils.loadIntPreferences("total_item"));
        assertEquals("fb", utils.loadPreferences("ad_network", null));
    }

    @Test
    public void newerServerVersionRequiresUpdate() throws Exception {
        storeStories(1);
        Context app = RuntimeEnvironment.getApplication();
        // Lowering the installed versionCode to 0 puts it below the server's play_version of 1,
        // which brings the update dialog instead of the main screen.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New update available, please update App to continue",
                ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        // yes opens the market link and finishes the splash.
        dialog.findViewById(R.id.yes).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.zalvezo.free.rrnk", store.getDataString());
        assertTrue(splash.isFinishing());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting for a dialog other than the first keeps the test from acting on the stale one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(again.isFinishing());
        // no finishes the splash without starting anything.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void offlineLaunchAsksForWirelessSettings() throws Exception {
        storeStories(1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case in isConnectedToInternet.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        MaterialDialog dialog = dialogTitled("No Internet Connection");
        // The positive button opens wireless settings and keeps the splash alive for the user's
        // return.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertFalse(controller.get().isFinishing());

        // Coming back from settings while still offline shows the dialog again, and its negative
        // button then finishes the splash.
        controller.pause().resume();
        dialogTitled("No Internet Connection").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
