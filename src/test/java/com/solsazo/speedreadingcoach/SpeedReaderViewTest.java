/*
 * Tests the scrolling reader SpeedReaderView inside SpeedReaderActivity. It covers a bundled
 * passage loading, a bookmark round trip through ReadingListActivity, an EPUB built in the test,
 * and speed limits with and without purchase. It also covers the Back confirmation, remembered
 * speed, a missing file and a large file. open builds the activity from an intent, swaps in a test
 * timer, lays the window out at 768x1280 and idles past the start; after that, scrolling advances
 * only when tick() is called. Items are found by type and position, and tearDown restores the
 * unpaid state and stops the last view.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsazo.billing.StoreBilling;
import com.solsazo.overlay.BitmapItem;
import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.speedreadingcoach.activities.ReadingListActivity;
import com.solsazo.speedreadingcoach.activities.SpeedReaderActivity;
import com.solsazo.speedreadingcoach.engine.PremiumManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scrolling reader: SpeedReaderActivity hosting SpeedReaderView, laid out at 768x1280, its
 * scene advanced by tick() (a placeholder timer keeps the real one off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class SpeedReaderViewTest {
    private ActivityController<SpeedReaderActivity> controller;
    private SpeedReaderView view;

    @After
    public void tearDown() {
        // The purchase flag is set through a static call, so it is reset after every test. The
        // refresh needs an activity, hence the null check for a test that stops before open ran.
        StoreBilling.setPurchasedForTest(false);
        if (controller != null) PremiumManager.refreshPremiumState(controller.get());
        if (view != null) view.stop();
    }

    private SpeedReaderView open(Intent intent) {
        // Stops the previous reader first when a test opens a second one.
        if (view != null) view.stop();
        // The class is set here, so callers can pass any intent, such as the one
        // ReadingListActivity started.
        intent.setClass(RuntimeEnvironment.getApplication(), SpeedReaderActivity.class);
        controller = Robolectric.buildActivity(SpeedReaderActivity.class, intent).setup();
        Activity activity = controller.get();
        view = (SpeedReaderView) ((LinearLayout) activity.findViewById(R.id.LinearLayout1)).getChildAt(0);
        // A daemon Timer, so its thread never keeps the test JVM running.
        view.timer = new Timer(true);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 768, 1280);
        root.draw(new Canvas(Bitmap.createBitmap(768, 1280, Bitmap.Config.ARGB_8888)));
        // the document loads after layout; the fade-in that starts the scrolling 100 ms later
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        return view;
    }

    private SpeedReaderView open(String file, String title, String line) {
        return open(new Intent().putExtra("FILENAME", file).putExtra("TITLE", title).putExtra("LINE", line));
    }

    private void tap(OverlayItem item) {
        boolean centred = item.getSizeMode() != PositionMode.Absolute;
        // Non-Absolute items are centred on the view, so half the view size is added. A button
        // centred at x = -200 is pressed at x = 184 on the 768-wide view.
        float x = item.bounds.centerX() + (centred ? view.getWidth() / 2 : 0);
        float y = item.bounds.centerY() + (centred ? view.getHeight() / 2 : 0);
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private ButtonItem button(int textId) {
        // Only buttons with a non-zero width count. The first one in the matching band is
        // returned, or null when none matches.
        for (Object o : view.items)
            if (o instanceof ButtonItem && ((ButtonItem) o).bounds.width() > 0) {
                // the buttons sit on one row: Pause left, Slower middle, Faster right
                ButtonItem b = (ButtonItem) o;
                int x = b.bounds.centerX();
                // Pause must lie more than 100 px left of centre and Faster more than 100 px
                // right. Any other id, such as Slower, must lie within 100 px of centre; for
                // example, a centre at x = 0 picks Slower.
                if (textId == R.string.pause ? x < -100 : textId == R.string.faster ? x > 100 : Math.abs(x) < 100)
                    return b;
            }
        return null;
    }

    private String speedText() {
        // Finds the TextLabel whose text starts "Speed:", or returns null when there is none.
        for (Object o : view.items)
            if (o instanceof TextLabel && ((TextLabel) o).getText().startsWith("Speed:"))
                return ((TextLabel) o).getText();
        return null;
    }

    private void ticks(int n) {
        // Each call advances the scene once, standing in for the timer.
        for (int i = 0; i < n; i++) view.tick();
    }

    @Test
    public void passageComesUpScrollsAndEnds() {
        open("passages/universe.txt", "The Universe", "1");
        assertEquals("The Universe", view.lineViews[0].getText());
        assertEquals("", view.lineViews[1].getText());
        assertTrue(view.lineViews[2].getText().startsWith("On a clear night, far from"));
        float first = view.lineOffsets[0];
        // below the reading band the lines are hidden; scrolling brings the first one up into it
        ticks(1);
        assertEquals(0f, view.lineViews[0].opacityScale, 0f);
        // The loop bound keeps a stalled scroll from hanging the test. The first line reaches full
        // opacity having moved upward.
        for (int i = 0; i < 100000 && view.lineViews[0].opacityScale < 1; i++) view.tick();
        assertEquals(1f, view.lineViews[0].opacityScale, 0f);
        assertTrue(view.lineOffsets[0] < first);
        assertFalse(view.statusLabel.isVisible());
        // The status label stays hidden until the end-of-document message appears.
        for (int i = 0; i < 300000 && !view.statusLabel.isVisible(); i++) view.tick();
        assertEquals(controller.get().getString(R.string.end_of_document), view.statusLabel.getText());
        assertTrue(view.statusLabel.isVisible());
    }

    @Test
    public void bookmarkIsListedAndReopensAtItsLine() throws Exception {
        ReadingListActivity list = Robolectric.buildActivity(ReadingListActivity.class).setup().get();
        list.findViewById(R.id.btnBookmarks).performClick();
        // With no bookmarks, the list shows its empty-list text.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewEmptyList).getVisibility());

        open("passages/universe.txt", "The Universe", "1");
        OverlayItem icon = null;
        // The bookmark icon is found as a plain BitmapItem (not a subclass) sized RelMinor.
        for (Object o : view.items)
            if (o.getClass() == BitmapItem.class && ((OverlayItem) o).getSizeMode() == PositionMode.RelMinor)
                icon = (OverlayItem) o;
        tap(icon);
        assertEquals(list.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.btnBookmarks).performClick();
        ListView listView = list.findViewById(R.id.listView1);
        assertEquals(1, listView.getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("The Universe", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        String lineText = ((TextView) row.findViewById(R.id.textView3)).getText().toString();
        // The row's text has the form "Line N", and N is what the reader intent must carry.
        int line = Integer.parseInt(lineText.substring("Line ".length()));
        listView.performItemClick(row, 0, 0);
        list.findViewById(R.id.btnStart).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SpeedReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("passages/universe.txt", intent.getStringExtra("FILENAME"));
        assertEquals("" + line, intent.getStringExtra("LINE"));

        // the reader opens at that line of the passage (blank lines after the first are not counted)
        List<String> lines = new ArrayList<>();
        for (String l : new String(list.getAssets().open("passages/universe.txt").readAllBytes(), "UTF-8").split("\n"))
            if (l.trim().length() > 0 || !lines.contains("")) lines.add(l);
        open(intent);
        // The reopened reader's first view must be a prefix of that source line, since wide lines
        // are wrapped.
        assertTrue(lines.get(line - 1).startsWith(view.lineViews[0].getText()));
    }

    @Test
    public void epubMadeInTheTestReadsAsText() throws Exception {
        File epub = new File(Environment.getExternalStorageDirectory(), "book.epub");
        // A minimal EPUB: container.xml points at content.opf, whose manifest lists one XHTML
        // chapter and one stylesheet.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
            zip.write(("<package><manifest><item href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item href=\"s.css\" media-type=\"text/css\"/></manifest></package>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("OEBPS/c1.xhtml"));
            zip.write("<html><head><title>x</title></head><body><h1>Chapter One</h1>\n<p>Nets &amp; <b>ropes</b>.</p></body></html>".getBytes("UTF-8"));
        }
        open(epub.getAbsolutePath(), "book.epub", "1");
        assertEquals("Chapter One", view.lineViews[0].getText());
        // The head title is not shown, tags are dropped and &amp; is decoded. This leaves the
        // heading and the paragraph as two lines.
        assertEquals("Nets & ropes.", view.lineViews[1].getText());
    }

    @Test
    public void speedStepsStayInRangeAndTheUnpaidCapAsksForTheFullVersion() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putFloat("pref_speed", 125).commit();
        open("passages/universe.txt", "The Universe", "1");
        assertEquals("Speed: 125 wpm", speedText());
        tap(button(R.string.slower));
        tap(button(R.string.slower));
        // Starting at 125 wpm, Slower steps by 25 to 100, and a second press stays there, so 100
        // is the floor.
        assertEquals("Speed: 100 wpm", speedText());
        for (int i = 0; i < 26; i++) tap(button(R.string.faster));
        // 26 Faster presses from 100 reach 100 + 26 * 25 = 750, with no dialog shown.
        assertEquals("Speed: 750 wpm", speedText());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ticks(300);
        float before = view.lineOffsets[0];
        // While unpaid, a press at 750 keeps the speed and halts scrolling over the next ten
        // ticks. The full-version prompt shows 100 ms later.
        tap(button(R.string.faster));
        assertEquals("Speed: 750 wpm", speedText());
        ticks(10);
        assertEquals(before, view.lineOffsets[0], 0f);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(view.getString(R.string.full_version), shadowOf(prompt).getTitle().toString());
        prompt.dismiss();

        StoreBilling.setPurchasedForTest(true);
        PremiumManager.refreshPremiumState(controller.get());
        // Once paid, 25 presses from 750 would reach 1375, so reading 1250 shows a paid ceiling of
        // 1250.
        for (int i = 0; i < 25; i++) tap(button(R.string.faster));
        assertEquals("Speed: 1250 wpm", speedText());
    }

    private AlertDialog pressBack() {
        // Sends an ACTION_UP Back key to the activity and returns the latest dialog it raised.
        controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean scrolls() {
        float before = view.lineOffsets[0];
        ticks(10);
        // Returns true when ten ticks move the first line's offset.
        return view.lineOffsets[0] != before;
    }

    @Test
    public void backPausesAndAsksNoScrollsOnAsBeforeYesLeaves() {
        open("passages/universe.txt", "The Universe", "1");
        assertTrue(scrolls());
        // Back pauses the reader and asks to confirm stopping. No resumes scrolling, because the
        // pause came from Back.
        AlertDialog dialog = pressBack();
        assertEquals(view.getString(R.string.confirm_stop_reading), shadowOf(dialog).getMessage().toString());
        assertFalse(scrolls());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(scrolls());

        // paused by the user with Pause: No leaves it paused, Pause resumes it
        tap(button(R.string.pause));
        assertFalse(scrolls());
        pressBack().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(scrolls());
        tap(button(R.string.pause));
        assertTrue(scrolls());

        pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void speedIsRememberedOnlyWhenRememberingIsOn() {
        open("passages/universe.txt", "The Universe", "1");
        // 250 wpm is the speed with no stored preference. Two Faster presses give 300, which a new
        // reader keeps while remembering is on by default.
        assertEquals("Speed: 250 wpm", speedText());
        tap(button(R.string.faster));
        tap(button(R.string.faster));
        controller.pause().stop();
        open("passages/universe.txt", "The Universe", "1");
        assertEquals("Speed: 300 wpm", speedText());

        PreferenceManager.getDefaultSharedPreferences(controller.get())
                .edit().putBoolean("pref_remember_speed", false).commit();
        open("passages/universe.txt", "The Universe", "1");
        // With remembering off, a new reader starts again at 250.
        assertEquals("Speed: 250 wpm", speedText());
        // leaving the app and coming back keeps the speed set in this reader
        tap(button(R.string.faster));
        tap(button(R.string.faster));
        controller.pause().resume();
        assertEquals("Speed: 300 wpm", speedText());
    }

    /** A bookmarked file that is gone shows its toast; nothing else is read or scrolled in its place. */
    @Test
    public void missingFileShowsItsToastAndDoesNotScroll() {
        open("/no/such/file.txt", "Gone", "1");
        assertEquals("Failed to load file", ShadowToast.getTextOfLatestToast());
        assertFalse(scrolls());
    }

    @Test
    public void largeFileIsFittedToTheWidthAndStillShowsItsEndMessage() throws Exception {
        // over 100 KB (mostly a second blank line, which is skipped), so the reader shows its loading label first
        String wide = "The quick brown fox jumps over the lazy dog. ".repeat(40).trim();
        File big = new File(Environment.getExternalStorageDirectory(), "big.txt");
        try (FileWriter w = new FileWriter(big)) {
            // The wide line is 40 copies of a 45-character sentence, 1,799 characters after trim,
            // far more than one line of a 768-px view holds.
            w.write(wide + "\n\n" + " ".repeat(103000) + "\nThe end.\n");
        }
        open(big.getAbsolutePath(), "big.txt", "1");
        // Just after open, the status label still shows the loading text.
        assertEquals("Loading ...", view.statusLabel.getText());
        // the wide line is split into lines that fit the width, in order, no word lost
        StringBuilder joined = new StringBuilder(view.lineViews[0].getText());
        int i = 1;
        for (; !view.lineViews[i].getText().equals("The end."); i++) {
            // Every wrapped piece must measure under canvasWidth - 100 with the view's own paint.
            assertTrue(view.textPaint.measureText(view.lineViews[i].getText()) < view.canvasWidth - 100);
            joined.append(' ').append(view.lineViews[i].getText());
        }
        // i > 1 shows the wide line was split at least once. Joining the pieces with single spaces
        // must give back the trimmed line.
        assertTrue(i > 1);
        assertEquals(wide, joined.toString().trim());
        // Ticks until the loading text is replaced. The end message is then visible and the Faster
        // button is hidden.
        for (i = 0; i < 300000 && view.statusLabel.getText().equals("Loading ..."); i++) view.tick();
        assertEquals(view.getString(R.string.end_of_document), view.statusLabel.getText());
        assertTrue(view.statusLabel.isVisible() && !button(R.string.faster).primaryVisible);
    }
}
