/*
 * Drives DialogReader, the word-at-a-time reader, with no running clock. Each test builds it with
 * start, advances it by calling onTimerTick itself, and reads the drawn word by recording the
 * RapidSerialReader's drawText calls into a bare Canvas. Passages come from a file extra, shared
 * plain text, or a shared web address served by a local HTTP server. File and page loads finish
 * off the test thread, so tests poll PassageLoader or HtmlTextUtils and then tick once so the
 * reader takes up the result. Purchase and premium state are reset after every test.
 */
package com.solsazo.speedreadingcoach.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solsazo.billing.StoreBilling;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;
import com.solsazo.speedreadingcoach.engine.HtmlTextUtils;
import com.solsazo.speedreadingcoach.engine.PassageLoader;
import com.solsazo.speedreadingcoach.engine.PremiumManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The reader's own timer is left alone: each tick is DialogReader.onTimerTick, the timer's runnable. */
@RunWith(RobolectricTestRunner.class)
public class DialogReaderTest {
    /**
     * Holds only the controller of the latest start, so a test that starts more than once pauses
     * the earlier activity itself.
     */
    private ActivityController<DialogReader> ctl;

    @After
    public void tearDown() {
        ctl.pause();
        // Purchase is reset and premium state read again, so a test that bought the full version
        // leaves the next one unpaid.
        StoreBilling.setPurchasedForTest(false);
        PremiumManager.refreshPremiumState(ctl.get());
    }

    /**
     * Builds the activity up to resume and keeps its controller in ctl for tearDown.
     */
    private DialogReader start(Intent i) {
        // no visible(): its idle would run whatever ticks the reader's own Timer had posted by then
        ctl = Robolectric.buildActivity(DialogReader.class, i).create().start().postCreate(null).resume();
        return ctl.get();
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Polls every 10 ms for at most 1000 tries, about 10 s, and returns either way; a load that
     * never ends shows up as a failed assertion, not a hang.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int n = 0; n < 1000 && !done.getAsBoolean(); n++) Thread.sleep(10);
    }

    /**
     * Written by the Canvas inside shown: it keeps the size of the last drawText call and stays
     * unchanged if nothing was drawn.
     */
    private static float textSize;

    /** The text the RapidSerialReader draws; textSize keeps its size. */
    private static String shown(DialogReader a) {
        StringBuilder sb = new StringBuilder();
        // A Canvas with no bitmap where only drawText is replaced, so the view's other drawing
        // goes to the base Canvas and just the text pieces are joined in order.
        a.findViewById(R.id.rapidSerialReader1).draw(new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint p) {
                sb.append(s);
                textSize = p.getTextSize();
            }
        });
        return sb.toString();
    }

    /** Ticks until another word is drawn; returns it with the ticks it took. */
    private static String next(DialogReader a) {
        String before = shown(a);
        int n = 0;
        // Stops after 1000 ticks if the word never changes. The count after @ is how many ticks
        // the previous word stayed: at 10 ms a tick, a 240 ms word gives 25, its delay over 10
        // plus the tick that switches.
        while (shown(a).equals(before) && n < 1000) {
            a.onTimerTick();
            n++;
        }
        return shown(a) + "@" + n;
    }

    private static String text(DialogReader a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A file from the reading list opens at LINE and WORD, the ticks show the words in turn, the bookmark keeps line and word. */
    @Test
    public void readsFileWordByWordAndBookmarksIt() throws Exception {
        File f = File.createTempFile("passage", ".txt");
        Files.writeString(f.toPath(), "Title line\n\nalpha beta gamma\ndelta\n");
        // LINE is passed as a string and WORD as an int; the reader must open on beta, the second
        // word of the line it counts as 2.
        DialogReader a = start(new Intent().putExtra("FILENAME", f.getPath()).putExtra("TITLE", "Mine")
                .putExtra("LINE", "2").putExtra("WORD", 2));
        await(PassageLoader::isLoaded);
        a.onTimerTick();
        assertEquals("beta", shown(a));
        assertEquals("2 / 3", text(a, R.id.txtProgress2));
        assertEquals("gamma@25", next(a));
        a.findViewById(R.id.btnBookmark).performClick();
        assertEquals("Bookmark saved", ShadowToast.getTextOfLatestToast());
        // The bookmark is line, word, path and title joined by tabs; word 3 is gamma, the word on
        // screen when it was saved.
        assertEquals("2\t3\t" + f.getPath() + "\tMine", BookmarkStore.getBookmarks(a).get(0));
        assertEquals("delta@25", next(a));
        // delta is the next line's only word, so the paragraph counter moves to 3 of 3.
        assertEquals("3 / 3", text(a, R.id.txtProgress2));
    }

    /** Shared plain text is read at once, without a bookmark button. */
    @Test
    public void showsSharedPlainText() {
        // Shared text needs no load: its first word is drawn straight after start, before any
        // tick.
        DialogReader a = start(share("Shared words here"));
        assertEquals("Shared", shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.btnBookmark).getVisibility());
        next(a);
        assertEquals("words", shown(a));
    }

    /** A web address shared as the last word is fetched and its page's text shown. */
    @Test
    public void fetchesSharedWebAddress() throws Exception {
        // Port 0 on loopback lets the system pick a free port, read back through getAddress for
        // the shared address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html><body><p>Served page text</p></body></html>".getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "text/html");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            DialogReader a = start(share("Look at http://127.0.0.1:" + server.getAddress().getPort() + "/page"));
            await(HtmlTextUtils::isLoaded);
            a.onTimerTick();
            assertEquals("Served", shown(a));
            // The page body has three words, so the word counter starts at 1 of 3.
            assertEquals("1 / 3", text(a, R.id.txtProgress));
        } finally {
            server.stop(0);
        }
    }

    /** A file that can't be opened, a page that can't be fetched and a share without text each show their toast. */
    @Test
    public void loadFailuresShowToasts() throws Exception {
        // The path does not exist, so the load fails and its toast appears on the next tick.
        DialogReader a = start(new Intent().putExtra("FILENAME", "/no/such/file.txt").putExtra("LINE", "1"));
        await(PassageLoader::isLoaded);
        a.onTimerTick();
        assertEquals("Could not open the file.", ShadowToast.getTextOfLatestToast());
        ctl.pause();
        // Nothing is expected to listen on port 1 on loopback, so the download fails.
        a = start(share("http://127.0.0.1:1/"));
        await(HtmlTextUtils::isLoaded);
        a.onTimerTick();
        assertEquals("Could not download the page.", ShadowToast.getTextOfLatestToast());
        ctl.pause();
        // A send without EXTRA_TEXT fails at start, with no load and no tick.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals("The shared content is not plain text", ShadowToast.getTextOfLatestToast());
    }

    /** At 250 wpm a tick is 10 ms: the first word and a dotted word stay 720 ms, then a blank 360 ms, a word over 12 letters 480 ms, others 240 ms. */
    @Test
    public void wordDelaysFollowDotsAndLength() {
        DialogReader a = start(share("One two. three extraordinarily four"));
        // Each count belongs to the word before it: One 73 ticks (720 ms), two. 73, the blank 37
        // (360 ms), three 25 (240 ms), extraordinarily 49 (480 ms).
        assertEquals("two.@73", next(a));
        assertEquals(" @73", next(a));
        assertEquals("three@37", next(a));
        assertEquals("extraordinarily@25", next(a));
        assertEquals("four@49", next(a));
    }

    private static void jump(DialogReader a, int counter, String number) {
        a.findViewById(counter).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText e = d.findViewById(R.id.editText1);
        e.setText(number);
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The expand button shows the controls; the jump dialog takes a word or paragraph number within range and ignores anything else, and shows that word even right after a full stop. */
    @Test
    public void jumpDialogTakesOnlyNumbersInRange() {
        // The first paragraph holds a, b. and c. After next the reader is on b., so the jump to
        // word 3 must show c instead of the blank that follows a full stop.
        DialogReader a = start(share("a b. c\nd e\nf"));
        next(a);
        a.findViewById(R.id.btnExpand).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout2).getVisibility());
        jump(a, R.id.txtProgress, "3");
        assertEquals("c", shown(a));
        // The first paragraph has three words, so 4, 0 and a non-number are all refused and c
        // stays.
        jump(a, R.id.txtProgress, "4");
        jump(a, R.id.txtProgress, "0");
        jump(a, R.id.txtProgress, "x");
        assertEquals("c", shown(a));
        // txtProgress2 counts paragraphs; a paragraph jump shows that paragraph's first word.
        jump(a, R.id.txtProgress2, "2");
        assertEquals("d", shown(a));
        assertEquals("2 / 3", text(a, R.id.txtProgress2));
        jump(a, R.id.txtProgress2, "4");
        assertEquals("d", shown(a));
    }

    /** The size setting (90 by default) is where the size buttons start: Size "-" makes the word one step smaller. */
    @Test
    public void sizeMinusStepsDownFromTheSetting() {
        DialogReader a = start(share("some words"));
        // This first call only records the starting text size.
        shown(a);
        float before = textSize;
        a.findViewById(R.id.btnSizeMinus).performClick();
        shown(a);
        // 8/9 is 80/90, so from the default setting of 90 one step lands the drawn size on 80.
        assertEquals(before * 8 / 9, textSize, 0.01f);
    }

    /** The theme buttons cycle both ways through three themes, and the choice is kept for the next start. */
    @Test
    public void themesCycleBothWays() {
        DialogReader a = start(share("some words"));
        a.findViewById(R.id.btnExpand).performClick();
        StringBuilder names = new StringBuilder(text(a, R.id.txtTheme));
        // Three presses from Light give Dark, Sepia, then Light again; one minus from Light wraps
        // back to Sepia.
        for (int n = 0; n < 3; n++) {
            a.findViewById(R.id.btnThemePlus).performClick();
            names.append(' ').append(text(a, R.id.txtTheme));
        }
        a.findViewById(R.id.btnThemeMinus).performClick();
        names.append(' ').append(text(a, R.id.txtTheme));
        assertEquals("Light Dark Sepia Light Sepia", names.toString());
        // The chosen theme must reach the frame's background and the speed text's colour, not only
        // the name.
        assertEquals(Theme.Sepia.getBackgroundColor(),
                ((ColorDrawable) a.findViewById(R.id.FrameLayout1).getBackground()).getColor());
        assertEquals(Theme.Sepia.getForegroundColor(), ((TextView) a.findViewById(R.id.txtSpeed)).getCurrentTextColor());
        // Runs main-looper work due within the next 300 ms before pausing; a second activity must
        // then open on Sepia.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        ctl.pause();
        assertEquals("Sepia", text(start(share("more words")), R.id.txtTheme));
    }

    /** Unpaid, a stored speed is cut to 750 and going past it offers the full version; bought, it goes on up to 1250. */
    @Test
    public void unpaidSpeedIsCapped() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_speed_spritz", 1000).commit();
        DialogReader a = start(share("some words"));
        // The stored 1000 is above the unpaid cap, so the speed starts at 750.
        assertEquals("750 wpm", text(a, R.id.txtSpeed));
        a.findViewById(R.id.btnSpeedPlus).performClick();
        assertEquals("750 wpm", text(a, R.id.txtSpeed));
        assertEquals("Full Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        StoreBilling.setPurchasedForTest(true);
        PremiumManager.refreshPremiumState(a);
        // Once bought, the same button climbs from 750; 25 presses are enough to reach 1250, where
        // the button is disabled.
        for (int n = 0; n < 25; n++) a.findViewById(R.id.btnSpeedPlus).performClick();
        assertEquals("1250 wpm", text(a, R.id.txtSpeed));
        assertFalse(a.findViewById(R.id.btnSpeedPlus).isEnabled());
    }
}
