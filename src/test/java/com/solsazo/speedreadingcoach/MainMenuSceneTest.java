/*
 * Tests the home screen's MainMenuScene: the menu buttons that start other activities, the
 * Practice drill list with its lock icons and paging, Back handling and Exit. It also covers a
 * gesture that clears bookmarks after repeated drags off one button. start builds HomeActivity and
 * lays it out, and the static draw and tap helpers are shared with the other test classes. tap
 * redraws first, converts the item's bounds to view coordinates and sends the touch. It then runs
 * 600 ms of the main looper, so work the touch queued completes before any assertion.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.speedreadingcoach.activities.AchievementsActivity;
import com.solsazo.speedreadingcoach.activities.DrillActivity;
import com.solsazo.speedreadingcoach.activities.HomeActivity;
import com.solsazo.speedreadingcoach.activities.ReadingListActivity;
import com.solsazo.speedreadingcoach.activities.SettingsActivity;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class MainMenuSceneTest {
    Activity activity;
    MainMenuScene scene;

    void start() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        scene = (MainMenuScene) ((ViewGroup) activity.findViewById(R.id.LinearLayout1)).getChildAt(0);
        draw(scene);
    }

    static void draw(View view) {
        // The view's context is cast to Activity, so this helper fails with a ClassCastException
        // for a view not created with an activity context.
        View root = ((Activity) view.getContext()).getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 768, 1280);
        root.draw(new Canvas(Bitmap.createBitmap(768, 1280, Bitmap.Config.ARGB_8888)));
    }

    /** A tap (or, with drag, a press dragged off) at the item's bounds, then 600 ms of posted work. */
    static void tap(TouchSceneView view, OverlayItem item, boolean drag) {
        draw(view);
        boolean abs = item.getSizeMode() == PositionMode.Absolute;
        // Non-Absolute items hold bounds relative to the view's centre, so half the width and
        // height are added. At 768x1280, a bounds centre of (0, -200) becomes the touch point
        // (384, 440).
        float x = item.bounds.exactCenterX() + (abs ? 0 : view.getWidth() / 2);
        float y = item.bounds.exactCenterY() + (abs ? 0 : view.getHeight() / 2);
        long t = SystemClock.uptimeMillis();
        view.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With drag, the press is followed by a move to (1, 1), away from the item, and is never
        // lifted.
        view.onTouch(view, drag ? MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 1, 0)
                : MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    void tap(OverlayItem item, boolean drag) {
        tap(scene, item, drag);
    }

    Intent next() {
        // Each call removes and returns the next started intent, so successive taps are checked in
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensEachPart() {
        start();
        // menuPage 1 is the main menu; menuPage 0 is the drill list, as the Practice tap below
        // shows.
        assertEquals(1, scene.menuPage);
        tap(scene.menuButtons[0], false);
        assertEquals(ReadingListActivity.class.getName(), next().getComponent().getClassName());
        tap(scene.menuButtons[2], false);
        assertEquals(AchievementsActivity.class.getName(), next().getComponent().getClassName());
        tap(scene.menuButtons[3], false);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        tap(scene.mathButton, false);
        assertEquals("market://details?id=com.solsazo.mathchallenge", next().getDataString());

        // Practice: the drill list, lock icons on rows flagged "1", paging
        tap(scene.menuButtons[1], false);
        assertEquals(0, scene.menuPage);
        assertEquals(1, scene.currentPage);
        boolean[] locked = {false, true, true, false, true, false, false};
        // Rows 1, 2 and 4 of page 1 show lock icons, and the previous-page button is hidden on the
        // first page.
        for (int i = 0; i < 7; i++) assertEquals(locked[i], scene.lockIcons[i].isVisible());
        assertFalse(scene.prevButton.primaryVisible);
        tap(scene.nextButton, false);
        assertEquals(2, scene.currentPage);
        // Page 2 shows locks on its first two rows and hides its third row.
        assertTrue(scene.lockIcons[0].isVisible() && scene.lockIcons[1].isVisible());
        assertFalse(scene.pageButtons[2].isVisible());
        tap(scene.prevButton, false);
        assertEquals(1, scene.currentPage);

        // Start on an unlocked drill
        tap(scene.pageButtons[3], false);
        Intent drill = next();
        assertEquals(DrillActivity.class.getName(), drill.getComponent().getClassName());
        assertEquals("VISION_SPAN", drill.getStringExtra("DRILL_TYPE"));
        assertEquals(1, drill.getIntExtra("DRILL_LEVEL", 0));

        // Back on a list page returns to the menu, on the menu it stops the scene and finishes
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, scene.menuPage);
        assertTrue(scene.menuButtons[0].isVisible());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertNull(scene.timer);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFinishesAndDraggingOutClearsBookmarks() {
        start();
        BookmarkStore.addBookmark(activity, "passages/rivers.txt", "Rivers", 3, 1);
        // Three drags off menuButtons[2] leave the bookmark in place. The fourth clears the store
        // and shows a toast.
        for (int i = 0; i < 3; i++) tap(scene.menuButtons[2], true);
        assertEquals(1, BookmarkStore.getBookmarks(activity).size());
        tap(scene.menuButtons[2], true);
        assertEquals(0, BookmarkStore.getBookmarks(activity).size());
        assertEquals("Bookmarks cleared", ShadowToast.getTextOfLatestToast());
        // the count starts again: one more drag keeps a new bookmark
        BookmarkStore.addBookmark(activity, "passages/rivers.txt", "Rivers", 3, 1);
        tap(scene.menuButtons[2], true);
        assertEquals(1, BookmarkStore.getBookmarks(activity).size());
        // menuButtons[4] is Exit, and it finishes the activity directly.
        tap(scene.menuButtons[4], false);
        assertTrue(activity.isFinishing());
    }
}
