/*
 * Tests RapidSerialReaderActivity under Robolectric by reading what its reader view draws and by
 * ticking the activity by hand. The shown() helper captures drawn text through a Canvas that
 * records drawText calls, so each tick's effect can be compared without pixels. One test follows a
 * file from a start line to EOF, with a bookmark on the way. The other covers the speed buttons
 * and the preference that keeps the speed.
 */
package com.solsazo.speedreadingcoach.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RapidSerialReaderActivityTest {

    /** The text the RapidSerialReader draws. */
    static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        // Only the drawText(String, float, float, Paint) overload is overridden, so text drawn
        // through other overloads is not recorded; pieces drawn in one pass are joined in order.
        v.draw(new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint p) {
                sb.append(s);
            }
        });
        return sb.toString();
    }

    /** Opens FILENAME at LINE; a seek bar move shows the next word, Bookmark keeps the place, then Start reads on to EOF, dotted words held three times as long. */
    @Test
    public void readsFileFromLineToEof() throws Exception {
        File f = File.createTempFile("rsvp", ".txt");
        Files.writeString(f.toPath(), "Skip me\n\nFirst word.\nLast\n");
        Intent i = new Intent().putExtra("FILENAME", f.getPath()).putExtra("LINE", "3").putExtra("TITLE", "Mine");
        RapidSerialReaderActivity a = Robolectric.buildActivity(RapidSerialReaderActivity.class, i).setup().get();
        View reader = a.findViewById(R.id.rapidSerialReader1);
        assertEquals("Mine", ((TextView) a.findViewById(R.id.textTitle)).getText().toString());
        SeekBar bar = a.findViewById(R.id.seekBar1);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("First", shown(reader));
        a.findViewById(R.id.btnBookmark).performClick();
        assertEquals("3\t1\t" + f.getPath() + "\tMine", BookmarkStore.getBookmarks(a).get(0));
        Button start = a.findViewById(R.id.button1);
        start.performClick();
        assertEquals("Pause", start.getText().toString());
        StringBuilder seen = new StringBuilder();
        int ticks = 0;
        // Counts the ticks between changes to the shown text and stops at EOF; the 1000 cap ends
        // the loop if EOF never appears.
        while (!shown(reader).equals("EOF") && ticks < 1000) {
            String before = shown(reader);
            a.onTick();
            ticks++;
            if (!shown(reader).equals(before)) {
                seen.append(shown(reader)).append('@').append(ticks).append(' ');
                ticks = 0;
            }
        }
        // Each number is how many ticks the previous word stayed up: "First" for 25, the dotted
        // "word." for 73 (about three times 25), and "Last" for 25 before EOF.
        assertEquals("word.@25 Last@73 EOF@25 ", seen.toString());
    }

    /** Faster and Slower step by 25 within 60..500, disable at the ends, and the speed is kept for the next start. */
    @Test
    public void speedStaysWithinBoundsAndIsSaved() {
        RapidSerialReaderActivity a = Robolectric.buildActivity(RapidSerialReaderActivity.class).setup().get();
        TextView speed = a.findViewById(R.id.textView1);
        Button faster = a.findViewById(R.id.btnFaster), slower = a.findViewById(R.id.btnSlower);
        assertEquals("Speed: 250 wpm", speed.getText().toString());
        // From 250, ten steps of 25 reach 500, so the last two of the twelve clicks leave it
        // there.
        for (int n = 0; n < 12; n++) faster.performClick();
        assertEquals("Speed: 500 wpm", speed.getText().toString());
        assertFalse(faster.isEnabled());
        // Twenty steps down from 500 would reach 0; the speed stops at 60, and 75 is the last
        // value above it that a whole step of 25 gives.
        for (int n = 0; n < 20; n++) slower.performClick();
        assertEquals("Speed: 60 wpm", speed.getText().toString());
        assertFalse(slower.isEnabled());
        // The default of 0 makes the check fail if nothing was saved.
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(a).getInt("pref_speed_spritz", 0));
        // A fresh activity reads the saved speed instead of the 250 default.
        a = Robolectric.buildActivity(RapidSerialReaderActivity.class).setup().get();
        assertEquals("Speed: 60 wpm", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
    }
}
