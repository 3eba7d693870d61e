/*
 * Walks the app's screens with no user input. It resolves the launcher activity and sets it up,
 * runs the main looper until that screen starts another, then records the screen and follows the
 * started intent. A launch ends when a screen starts nothing within 100 rounds, about 5 s real and
 * 10 s of looper time, or starts something outside the app.
 */
package com.zalvezo.free.rrnk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): does what Android's launcher and host do, under Robolectric. It
 * starts the launcher activity named in the manifest, lets the main looper run, and for each screen
 * that shows prints its name and texts and saves target/screen-N.png. -Dlaunches=2 launches twice,
 * as a user who opens the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Counts screens across all launches, numbering both the printed headings and the png files.
     * It is never reset between launches.
     */
    int screens;

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching MAIN and LAUNCHER in this package is taken as the entry
        // screen.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        for (int i = 0; i < Integer.getInteger("launches", 1); i++) {
            Intent next = launcher;
            while (next != null) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                next = null;
                // Each round sleeps 50 ms and idles 100 ms, and the loop stops as soon as the
                // screen has started another activity.
                for (int step = 0; step < 100 && next == null; step++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    next = shadowOf(activity).getNextStartedActivity();
                }
                show(activity);
                // An intent with no component, such as a market link or a settings action, cannot
                // be built here, so it is only reported and the launch ends.
                if (next != null && next.getComponent() == null) {
                    System.out.println("  opens outside the app: " + next);
                    next = null;
                }
            }
        }
    }

    void show(Activity activity) throws Exception {
        // (finishing) marks screens, like the splash, that close after handing over.
        System.out.println("Screen " + (++screens) + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is printed, and only while it shows. The png is drawn from the
        // activity's own window, so it leaves the dialog out.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The target directory must already exist, since FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + screens + ".png"))) {
            out.write(png.toByteArray());
        }
    }

    static void print(View view) {
        // Invisible and gone views are skipped with all their children, and empty texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("    " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
