/*
 * Base for the Robolectric tests. Each subclass runs with the Application already created, so
 * Sugar and Parse are set up. Tests drive time by idling the main looper in steps and sleeping
 * briefly, then observe screens through started intents and the latest dialog. After each test,
 * reset clears Parse's static state and both ad failure switches, so no test leaks into the next.
 */
package com.zalvezo.free.rrnk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.InterstitialAd;
import com.parse.ParseReset;
import com.zalvezo.free.rrnk.model.Item;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the host's part of starting screens and waiting for them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void reset() {
        ParseReset.reset();
        // The failWith fields are static and outlive any activity, so they are cleared here. The
        // next test then starts with neither network set to fail.
        InterstitialAd.failWith = null;
        Interstitial.failWith = null;
    }

    /** Runs the main looper (and so posted, delayed and server callbacks) until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 steps, each 100 ms of looper time plus a 20 ms sleep, which is 30 s
        // simulated and about 6 s real. The final assert fails the test if done still does not
        // hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            step();
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper 100 ms ahead and gives background work a moment. */
    static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The sleep lets work on other threads, such as server requests, finish and post its
        // results before the next idle.
        Thread.sleep(20);
    }

    /** Starts the screen that from has just asked for, as Android would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the next started intent names the expected screen, then builds that screen
        // from the same intent, so extras such as index arrive as sent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The dialog on screen once one with this title shows. */
    static MaterialDialog dialogTitled(final String title) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void storeStories(int count) {
        // Saved in order 1 to count. In an empty table story i therefore gets id i, which the
        // tests' findById calls rely on.
        for (int i = 1; i <= count; i++)
            new Item("Story " + i, "Preview " + i, "Text of story " + i + "\nsecond line", false, 0).save();
    }
}
