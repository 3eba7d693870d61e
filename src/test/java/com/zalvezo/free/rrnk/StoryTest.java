/*
 * Reaches the story list and the story screen through the main screen's read button and list taps,
 * so the index extra and the shared static list are set up as in real use. Stories are seeded with
 * storeStories and sometimes marked new. Results are read back from list rows, story screen views,
 * the database, the clipboard and started intents. Theme and font size are checked for persistence
 * by opening the story again from the same list.
 */
package com.zalvezo.free.rrnk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.InterstitialAd;
import com.zalvezo.free.rrnk.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The story list and the story screen, reached as a user reaches them. */
public class StoryTest extends AppTest {

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the list to
     * run its refresh.
     */
    static ActivityController<ListActivity> openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.readStory.performClick();
        return follow(main, ListActivity.class);
    }

    /**
     * Writes isnew straight to the database, so the list sees the flag when it loads its rows.
     */
    static void markNew(long id) {
        Item item = Item.findById(Item.class, id);
        item.setIsnew(1);
        item.save();
    }

    static DetailActivity openStory(ListActivity list, int position) {
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, position, 0);
        return follow(list, DetailActivity.class).get();
    }

    static String row(ListActivity list, int position, int view) {
        ListView listView = (ListView) list.findViewById(R.id.list);
        // Builds a fresh row from the adapter instead of reading one on screen, so it reflects the
        // item state at the moment of the call.
        return ((TextView) list.adapter.getView(position, null, listView).findViewById(view)).getText().toString();
    }

    static int background(DetailActivity story) {
        // The cast assumes the theme sets a ColorDrawable background and throws ClassCastException
        // otherwise.
        return ((ColorDrawable) story.rootTextParent.getBackground()).getColor();
    }

    @Test
    public void listShowsStoriesNewestFirstAndTheTappedStoryOpens() {
        storeStories(3);
        markNew(3);
        ActivityController<ListActivity> controller = openList();
        ListActivity list = controller.get();

        // Newest first: Story 3 is at position 0 and reads NEW because of markNew.
        assertEquals("Story 3", row(list, 0, R.id.title));
        assertEquals("Preview 3", row(list, 0, R.id.preview));
        assertEquals("NEW", row(list, 0, R.id.status));
        assertEquals("Unread", row(list, 1, R.id.status));

        // Position 1 opens Story 2, matching the list order.
        assertEquals("Story 2", openStory(list, 1).titleText.getText().toString());
        openStory(list, 0);
        // Pause and resume run onResume, which refreshes the rows. Stories 3 and 2 were opened and
        // now read Read, Story 3's NEW is gone, and Story 1 stays Unread.
        controller.pause().resume();
        assertEquals("Read", row(list, 0, R.id.status));
        assertEquals("Read", row(list, 1, R.id.status));
        assertEquals("Unread", row(list, 2, R.id.status));
    }

    @Test
    public void storyShowsMarksReadAndWrapsAround() {
        storeStories(3);
        markNew(3);
        DetailActivity story = openStory(openList().get(), 0);

        assertEquals("Story 3", story.titleText.getText().toString());
        assertEquals("Text of story 3\nsecond line", story.textView.getText().toString());
        Item shown = Item.findById(Item.class, 3);
        // Opening a story sets readed and clears isnew in the database, not only in the list.
        assertTrue(shown.isReaded());
        assertEquals(0, shown.getIsnew());

        // Previous from index 0, Story 3, wraps to the last index, Story 1, and marks it read too.
        story.imgPrv.performClick();
        assertEquals("Story 1", story.titleText.getText().toString());
        assertTrue(Item.findById(Item.class, 1).isReaded());
        // Next from the last index wraps to 0, Story 3, and the next press goes on to Story 2.
        story.imgNext.performClick();
        assertEquals("Story 3", story.titleText.getText().toString());
        story.imgNext.performClick();
        assertEquals("Story 2", story.titleText.getText().toString());
    }

    @Test
    public void adWaitEndsWhenBothNetworksFailOrTheStoryCloses() throws Exception {
        storeStories(1);
        ListActivity list = openList().get();
        // Both networks are set to fail, yet the wait dialog must still close.
        InterstitialAd.failWith = "no fill";
        Interstitial.failWith = "no fill";
        DetailActivity noFill = openStory(list, 0);
        idleUntil(() -> !noFill.loadingAd.isShowing());

        // Left before the ad has loaded: the screen is destroyed before its window shows.
        InterstitialAd.failWith = null;
        Interstitial.failWith = null;
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // create, start and resume without visible(), unlike setup, so the window is never
        // attached.
        ActivityController<DetailActivity> closed = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(list).getNextStartedActivity()).create().start().resume();
        assertTrue(closed.get().loadingAd.isShowing());
        // The wait dialog is expected to close together with the screen.
        closed.pause().stop().destroy();
        assertFalse(closed.get().loadingAd.isShowing());
    }

    @Test
    public void themeButtonAndThemeDialogSwitchAndPersist() throws Exception {
        storeStories(1);
        ListActivity list = openList().get();
        DetailActivity story = openStory(list, 0);
        // The default theme is an opaque white background.
        assertEquals(0xFFFFFFFF, background(story));

        // The theme button switches to a black background with white text.
        story.imgTheme.performClick();
        assertEquals(0xFF000000, background(story));
        assertEquals(0xFFFFFFFF, story.textView.getCurrentTextColor());
        // A newly opened story is black too, so the choice was stored, not only applied to the
        // open screen.
        story = openStory(list, 0);
        assertEquals(0xFF000000, background(story));

        shadowOf(story).clickMenuItem(R.id.action_change_theme);
        MaterialDialog dialog = dialogTitled("Change Theme");
        // Index 1 is preselected because the dark theme is current. Choosing 0 returns to white
        // and is kept for the next opening.
        assertEquals(1, dialog.getSelectedIndex());
        dialog.setSelectedIndex(0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0xFFFFFFFF, background(story));
        assertEquals(0xFFFFFFFF, background(openStory(list, 0)));
    }

    @Test
    public void fontSizeDialogSetsSizeAndPersists() throws Exception {
        storeStories(1);
        ListActivity list = openList().get();
        DetailActivity story = openStory(list, 0);
        // The default size reads 18, which is index 1 in the size dialog. Index 2 gives 20.
        assertEquals(18f, story.textView.getTextSize(), 0.01);

        shadowOf(story).clickMenuItem(R.id.action_font_size);
        MaterialDialog dialog = dialogTitled("Change Font Size");
        assertEquals(1, dialog.getSelectedIndex());
        dialog.setSelectedIndex(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(20f, story.textView.getTextSize(), 0.01);

        // A new story screen starts at 20 and the dialog preselects index 2, so the size was
        // stored.
        story = openStory(list, 0);
        assertEquals(20f, story.textView.getTextSize(), 0.01);
        shadowOf(story).clickMenuItem(R.id.action_font_size);
        assertEquals(2, dialogTitled("Change Font Size").getSelectedIndex());
    }

    @Test
    public void shareSendsStoryThroughChooser() {
        storeStories(1);
        DetailActivity story = openStory(openList().get(), 0);
        story.imgShare.performClick();

        Intent chooser = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. The subject is the title and the text
        // is the full story text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Story 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text of story 1\nsecond line", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyPutsTitleAndTextOnClipboard() {
        storeStories(1);
        DetailActivity story = openStory(openList().get(), 0);
        story.imgCopy.performClick();

        ClipboardManager clipboard = (ClipboardManager) story.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the title, a newline, then the full text.
        assertEquals("Story 1\nText of story 1\nsecond line", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Story Copied to Clipboard!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingDownHidesBarsAndUpShowsThem() {
        // Each of the 200 NUL chars becomes "line\n", giving a text tall enough to scroll by 60
        // pixels.
        new Item("Long", "Long", new String(new char[200]).replace("\0", "line\n"), false, 0).save();
        DetailActivity story = openStory(openList().get(), 0);
        // Lets layout and any posted work finish before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Two downward scroll changes, 0 to 30 and then 30 to 60.
        for (int y : new int[] {30, 60})
            story.sv.scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Hidden means the toolbar moved up by its full height and the bottom bar down by its full
        // height.
        assertEquals(-story.findViewById(R.id.toolbar).getHeight(), story.findViewById(R.id.toolbar).getTranslationY(), 0.01);
        assertEquals(story.bottomBar.getHeight(), story.bottomBar.getTranslationY(), 0.01);
        // A nonzero height keeps the translation checks from passing trivially at 0.
        assertFalse(story.findViewById(R.id.toolbar).getHeight() == 0);

        // 60 to 30, then 30 to 10, are upward changes, which bring both bars back to translation
        // 0.
        for (int y : new int[] {30, 10})
            story.sv.scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, story.findViewById(R.id.toolbar).getTranslationY(), 0.01);
        assertEquals(0, story.bottomBar.getTranslationY(), 0.01);
    }
}
