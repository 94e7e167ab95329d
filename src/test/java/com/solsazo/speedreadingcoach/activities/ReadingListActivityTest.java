/*
 * Drives ReadingListActivity under Robolectric through its list rows, Start button and reader
 * radio buttons, checking which reader Intent each row starts and with what extras. Rows are read
 * and clicked through helpers that build row views from the adapter. start() clicks a row, presses
 * Start, advances the main looper 200 ms and returns the next started activity. The purchase state
 * is the StoreBilling stub's static flag, which the tests set and then pass on with
 * PremiumManager.refreshPremiumState; tearDown resets it so no test inherits the full version.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsazo.billing.StoreBilling;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.PremiumManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingListActivityTest {
    /**
     * Set by launch(); tearDown checks it for null because a test that throws before launching
     * leaves it unset.
     */
    private ReadingListActivity activity;
    private ListView list;

    /** Starts the reading list; it lists external storage as it starts. */
    private void launch() {
        activity = Robolectric.buildActivity(ReadingListActivity.class).setup().get();
        list = activity.findViewById(R.id.listView1);
    }

    @After
    public void tearDown() {
        // The flag is static, so without this reset a later test would start with the full version
        // bought.
        StoreBilling.setPurchasedForTest(false);
        if (activity != null) PremiumManager.refreshPremiumState(activity);
    }

    /**
     * Asks the adapter for a fresh view with nothing to recycle, so a row's text and lock icon can
     * be read at any position whether or not the ListView has laid that row out.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.textView1)).getText().toString();
    }

    /**
     * The lock icon is imageView1; a row counts as locked only when it is VISIBLE, so INVISIBLE
     * and GONE both read as unlocked.
     */
    private boolean locked(int position) {
        return row(position).findViewById(R.id.imageView1).getVisibility() == View.VISIBLE;
    }

    /**
     * Gives -1 when no row has that text, and the first match when several do.
     */
    private int rowOf(String name) {
        for (int i = 0; i < list.getCount(); i++) if (rowText(i).equals(name)) return i;
        return -1;
    }

    /** Selects a row, presses Start and waits the 200 ms before the reader starts. */
    private Intent start(int position) {
        list.performItemClick(row(position), position, 0);
        activity.findViewById(R.id.btnStart).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // Gives null when nothing was started, which the tests use to show that a row opened a
        // dialog, a folder or a toast instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void passagesOpenInTheChosenReaderAndFullVersionRowsAskForIt() {
        launch();
        // Five built-in passages: rows 0 to 2 open freely and rows 3 and 4 carry the lock.
        assertEquals(5, list.getCount());
        assertEquals("The Universe", rowText(0));
        assertTrue(!locked(0) && locked(3) && locked(4));

        // A locked row starts no activity and shows the full-version dialog instead, recognised by
        // its title.
        assertNull(start(3));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.full_version), shadowOf(prompt).getTitle().toString());

        Intent intent = start(0);
        assertEquals(SpeedReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("passages/universe.txt", intent.getStringExtra("FILENAME"));
        assertEquals("The Universe", intent.getStringExtra("TITLE"));
        // LINE is passed as a string; "1" starts the reader at the first line.
        assertEquals("1", intent.getStringExtra("LINE"));

        // radio1 changes the chosen reader, so the next row opens DialogReader instead of
        // SpeedReaderActivity.
        activity.findViewById(R.id.radio1).performClick();
        intent = start(1);
        assertEquals(DialogReader.class.getName(), intent.getComponent().getClassName());
        assertEquals("passages/honeybee.txt", intent.getStringExtra("FILENAME"));

        // the full version unlocks the rows
        StoreBilling.setPurchasedForTest(true);
        PremiumManager.refreshPremiumState(activity);
        assertTrue(!locked(3));
        assertEquals("passages/rivers.txt", start(3).getStringExtra("FILENAME"));
    }

    @Test
    public void customFilesBrowseAFolderAndOpenATextFileWithTheFullVersion() throws Exception {
        // The files are written before launch() because the activity lists storage as it starts.
        File books = new File(Environment.getExternalStorageDirectory(), "books");
        books.mkdirs();
        File story = new File(books, "story.txt");
        try (FileWriter w = new FileWriter(story)) { w.write("Once upon a time.\n"); }
        launch();
        StoreBilling.setPurchasedForTest(true);
        PremiumManager.refreshPremiumState(activity);

        activity.findViewById(R.id.btnCustomFiles).performClick();
        TextView dir = activity.findViewById(R.id.textViewDir);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), dir.getText().toString());
        // The first row of a folder, the root included, is "..", the way back up.
        assertEquals("..", rowText(0));
        // Opening a folder starts nothing; it lists the folder's contents and shows its path in
        // textViewDir.
        assertNull(start(rowOf("books")));
        assertEquals(books.getAbsolutePath(), dir.getText().toString());
        // The two rows are ".." and story.txt.
        assertEquals(2, list.getCount());
        assertTrue(!locked(1));

        Intent intent = start(rowOf("story.txt"));
        assertEquals(SpeedReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(story.getAbsolutePath(), intent.getStringExtra("FILENAME"));
        assertEquals("story.txt", intent.getStringExtra("TITLE"));

        // index 0 goes back up
        list.performItemClick(row(0), 0, 0);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), dir.getText().toString());
    }

    @Test
    public void customFilesCheckTypeAndSizeBeforeAskingForTheFullVersion() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "folder").mkdirs();
        // Each pair is a name and its contents: a pdf, a text file of two characters and a normal
        // story.
        for (String[] f : new String[][] {{"notes.pdf", "a whole pdf"}, {"tiny.txt", "ab"}, {"story.txt", "Once upon a time."}})
            try (FileWriter w = new FileWriter(new File(root, f[0]))) { w.write(f[1]); }
        launch();
        activity.findViewById(R.id.btnCustomFiles).performClick();
        // Without the full version a text file row is locked, while a folder row stays open.
        assertTrue(locked(rowOf("story.txt")) && !locked(rowOf("folder")));

        // The checks run in order: a wrong type gives bad_file_msg1, a two-character file gives
        // bad_file_msg3, and only a file that passes both reaches the full-version prompt.
        assertNull(start(rowOf("notes.pdf")));
        assertEquals(activity.getString(R.string.bad_file_msg1), ShadowToast.getTextOfLatestToast());
        assertNull(start(rowOf("tiny.txt")));
        assertEquals(activity.getString(R.string.bad_file_msg3), ShadowToast.getTextOfLatestToast());
        assertNull(start(rowOf("story.txt")));
        assertEquals(activity.getString(R.string.full_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
