/*
 * Drives the two browse rows of the main menu's reading page. A text file written to external
 * storage is picked from the file dialog, and a stored bookmark is picked from the bookmark
 * dialog; each is expected to start SpeedReaderActivity with matching extras. The activity is
 * drawn once, switched to mode 0 and list page 1, then drawn again so the row buttons have bounds.
 * pick selects a list row, presses the dialog's OK button and returns the next started intent.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solsazo.overlay.OverlayItem;
import com.solsazo.speedreadingcoach.activities.BookmarkDialog;
import com.solsazo.speedreadingcoach.activities.HomeActivity;
import com.solsazo.speedreadingcoach.activities.SpeedReaderActivity;
import com.solsazo.speedreadingcoach.deprecated.FileDialog;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Timer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading page of the main menu (mode 0): its first two rows browse a file and a bookmark.
 * Nothing in the app sets mode 0 (Read opens ReadingListActivity), so the test turns to that page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class MainMenuSceneReadingTest {
    private void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        // Measures and lays out the whole window at exactly 768x1280, matching the test
        // qualifiers. It then draws into a throwaway bitmap so the overlay items have bounds
        // before a tap reads them.
        root.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 768, 1280);
        root.draw(new Canvas(Bitmap.createBitmap(768, 1280, Bitmap.Config.ARGB_8888)));
    }

    private void tap(MainMenuScene scene, OverlayItem item) {
        // The bounds' centre is used as touch coordinates unchanged, and a down then up at the
        // same point makes a tap.
        float x = item.bounds.centerX(), y = item.bounds.centerY();
        scene.onTouch(scene, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        scene.onTouch(scene, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Intent pick(HomeActivity home, Dialog dialog, int okId, int row) {
        ListView list = dialog.findViewById(R.id.listView1);
        // The row view is built from the adapter and passed to performItemClick, so the dialog
        // holds a selection before OK is pressed.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        dialog.findViewById(okId).performClick();
        // Lets a second of queued main-looper work run, so the reader has been started before the
        // intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void browseRowsOpenAFileAndABookmarkInTheReader() throws Exception {
        File story = new File(Environment.getExternalStorageDirectory(), "story.txt");
        try (FileWriter w = new FileWriter(story)) { w.write("Once upon a time.\n"); }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BookmarkStore.addBookmark(home, "passages/universe.txt", "The Universe", 3, 1);
        MainMenuScene scene = (MainMenuScene) ((LinearLayout) home.findViewById(R.id.LinearLayout1)).getChildAt(0);
        // A daemon Timer, so its thread never keeps the test JVM running. The test calls
        // scene.stop() at the end.
        scene.timer = new Timer(true);
        draw(home);
        scene.mode = 0;
        scene.showMenu(0);
        // showMenu(0) and showListPage(1) switch which items are visible, and the next draw lays
        // them out before any tap.
        scene.showListPage(1);
        draw(home);

        tap(scene, scene.pageButtons[0]);
        Dialog files = ShadowDialog.getLatestDialog();
        assertTrue(files instanceof FileDialog);
        // Row 0 is expected to be story.txt, written above. The intent carries its absolute path,
        // and its file name as the title.
        Intent intent = pick(home, files, R.id.button2, 0);
        assertEquals(SpeedReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(story.getAbsolutePath(), intent.getStringExtra("FILENAME"));
        assertEquals("story.txt", intent.getStringExtra("TITLE"));

        // a bookmark clicked, then Back: nothing opens
        tap(scene, scene.pageButtons[1]);
        Dialog bookmarks = ShadowDialog.getLatestDialog();
        ListView list = bookmarks.findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        bookmarks.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Back dismisses the dialog without starting the reader, even with a row selected.
        assertNull(shadowOf(home).getNextStartedActivity());

        tap(scene, scene.pageButtons[1]);
        bookmarks = ShadowDialog.getLatestDialog();
        assertTrue(bookmarks instanceof BookmarkDialog);
        intent = pick(home, bookmarks, R.id.button2, 0);
        assertEquals("passages/universe.txt", intent.getStringExtra("FILENAME"));
        assertEquals("3", intent.getStringExtra("LINE"));
        scene.stop();
    }
}
