/*
 * Each test launches DrillActivity with a drill type and level and lays its window out at 768 by
 * 1280 pixels. It stops the view's own timer, so the test advances the drill with view.tick and
 * reads private fields of the view by reflection. tap turns an item's drawn bounds into a down and
 * up touch. tickUntil waits for a state field to reach a named value. ScoreStore, whose static
 * setup is reset before each test, is checked for the recorded result. Timed Schulte drills store
 * their time as negative milliseconds, 10 ms per tick.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.speedreadingcoach.drill.SchulteView;
import com.solsazo.speedreadingcoach.engine.ExerciseType;
import com.solsazo.speedreadingcoach.engine.ScoreStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The six drill screens through DrillActivity, started with the extras MainMenuScene gives it,
 * driven by touches on their items and ticks of their clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class DrillActivityTest {
    private DrillActivity activity;
    private TouchSceneView view;
    /**
     * Backed by a bitmap the size of the laid-out view; tap redraws into it so item bounds are
     * current.
     */
    private Canvas canvas;

    @Before
    public void forgetScoreStore() throws Exception {
        // static: left set by an earlier test, it would keep that test's preferences
        Field initialized = ScoreStore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The target is null because the field is static.
        initialized.setBoolean(null, false);
    }

    @After
    public void stopClock() {
        // Stops the drill's clock only if a test launched a view, so nothing runs on after the
        // test.
        if (view != null) view.stop();
    }

    private void launch(String type, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrillActivity.class)
                .putExtra("DRILL_TYPE", type).putExtra("DRILL_LEVEL", level);
        activity = Robolectric.buildActivity(DrillActivity.class, intent).setup().get();
        view = activity.exerciseView;
        View root = activity.getWindow().getDecorView();
        // At mdpi 768 by 1280 pixels matches the configured 768 by 1280 dp screen, so the view has
        // a real size before its first draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 768, 1280);
        canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas); // the first draw builds the scene and starts its real timer
        view.stopTimer(); // the test ticks the clock itself
        shadowOf(getMainLooper()).idle(); // the one tick the timer posted before it stopped
    }

    private Object get(String name) {
        try {
            // getDeclaredField on the drill's own class finds only fields that class declares, not
            // inherited ones; a missing name fails the test.
            Field f = view.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A seed whose play, before glitches had to differ, drew a glitch letter equal to the marker letter. */
    private static final long SEED = 0;

    private void setRandom(Random random) {
        try {
            // random is declared on TouchSceneView, so it is looked up there; replacing it fixes
            // every random pick of the drill for a given seed.
            Field f = TouchSceneView.class.getDeclaredField("random");
            f.setAccessible(true);
            f.set(view, random);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The letters the Vision Span markers show. */
    private Set<String> markerLetters() {
        TextLabel[][] grid = (TextLabel[][]) get("letterGrid");
        int[] rows = (int[]) get("glitchRows"), cols = (int[]) get("glitchCols");
        Set<String> letters = new HashSet<>();
        // glitchRows and glitchCols are read pairwise as grid positions; the set's size is 1 when
        // every marker shows the same letter.
        for (int i = 0; i < rows.length; i++) letters.add(grid[rows[i]][cols[i]].getText());
        return letters;
    }

    private OverlayItem item(String name) {
        return (OverlayItem) get(name);
    }

    private void tickUntil(String stateField, String state) {
        // At most 20000 ticks, after which the assertion reports the state actually reached;
        // states are compared by toString, so enum values match by name.
        for (int i = 0; i < 20000 && !get(stateField).toString().equals(state); i++) view.tick();
        assertEquals(state, get(stateField).toString());
    }

    private void tap(OverlayItem item) {
        view.draw(canvas); // bounds are set when drawn
        assertTrue(item.isVisible());
        Rect b = item.bounds;
        // Items whose size mode is not Absolute keep bounds relative to the view's centre, so half
        // the view's width and height is added; Absolute items use their bounds as they are.
        boolean centred = item.getSizeMode() != PositionMode.Absolute;
        float x = b.exactCenterX() + (centred ? view.getWidth() / 2 : 0);
        float y = b.exactCenterY() + (centred ? view.getHeight() / 2 : 0);
        // A down and an up at one point make one tap; the idle then runs whatever the tap posted.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            view.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the cell after the right one, then all cells in order; the wrong tap must not count. */
    private void playInOrder(String cells, String order, String next) {
        ButtonItem[] cell = (ButtonItem[]) get(cells);
        int[] cellOf = (int[]) get(order);
        // cellOf[1] is the second cell in the order, so this tap is wrong and the next index must
        // stay 0.
        tap(cell[cellOf[1]]);
        assertEquals(0, get(next));
        for (int i : cellOf) tap(cell[i]);
    }

    /** The result screen shows, the score is recorded under type and level, Back to Menu leaves. */
    private void assertRecordedAndLeave(String state, String end, ExerciseType type, int level, String back) {
        tickUntil(state, end);
        assertTrue(ScoreStore.hasScore(type, level));
        // A count of 1 shows the finished round was recorded exactly once.
        assertEquals(1, ScoreStore.getCount(type, level));
        tap(item(back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void schulteTable1PlaysToItsResultAndShares() {
        launch("SCHULTE_TABLE1", 1);
        tap(item("okButton"));
        // The OK on the help screen starts the drill; ticks then bring it to its active state,
        // with OK hidden.
        tickUntil("drillState", "DRILL_ACTIVE");
        assertFalse(item("okButton").isVisible());
        for (int i = 0; i < 1234; i++) view.tick(); // the player looks for 12.34 s
        playInOrder("gridButtons", "shuffledOrder", "nextExpectedIndex");
        tickUntil("drillState", "IDLE");
        assertTrue(item("wellDoneLabel").isVisible());
        // 1234 ticks make 12340 ms, stored as -12340.
        assertEquals(-12340, ScoreStore.getBestScore(ExerciseType.SCHULTE, 1));

        // With no app able to take a plain-text send, the share button only shows the no-clients
        // toast.
        tap(item("twitterShareButton"));
        assertEquals(activity.getString(com.solsazo.speedreadingcoach.R.string.no_twitter_clients_found),
                ShadowToast.getTextOfLatestToast());
        ResolveInfo client = new ResolveInfo();
        client.activityInfo = new ActivityInfo();
        client.activityInfo.packageName = "com.twitter.android";
        client.activityInfo.name = "com.twitter.android.Composer";
        // With one activity resolving a plain-text send, the next tap starts an intent that wraps
        // the send, aimed at that package, in EXTRA_INTENT.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), client);
        tap(item("twitterShareButton"));
        Intent tweet = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        tap(item("googleShareButton"));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.plus", shared.getPackage());
        // The text names the drill and its time, 12.34 s, so it starts with 12.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("I completed Schulte Table 1 in 12."));
        assertRecordedAndLeave("drillState", "IDLE", ExerciseType.SCHULTE, 1, "backToMenuButton");
    }

    /** Finish Drill ends the round at once, with the time played so far. */
    @Test
    public void schulteTable1FinishDrillEndsTheRound() {
        launch("SCHULTE_TABLE1", 1);
        tap(item("okButton"));
        tickUntil("drillState", "DRILL_ACTIVE");
        for (int i = 0; i < 500; i++) view.tick();
        tap(item("finishDrillButton"));
        tickUntil("drillState", "IDLE");
        assertTrue(item("wellDoneLabel").isVisible());
        // 500 ticks played before Finish Drill give 5000 ms, stored as -5000.
        assertEquals(-5000, ScoreStore.getBestScore(ExerciseType.SCHULTE, 1));
    }

    @Test
    public void schulteTable2PlaysFiveWords() {
        launch("SCHULTE_TABLE2", 2);
        tap(item("okButton"));
        tickUntil("state", "DRILL_ACTIVE");
        ButtonItem[] cell = (ButtonItem[]) get("letterButtons");
        while (get("state").toString().equals("DRILL_ACTIVE")) {
            String word = (String) get("targetWord");
            char[] letters = (char[]) get("letters");
            int progress = (int) get("progress");
            int wrong = 0;
            while (word.indexOf(letters[wrong]) >= 0) wrong++;
            // The wrong tap is tried only at the start of a word, where progress must stay 0.
            if (progress == 0) {
                tap(cell[wrong]);
                assertEquals(0, get("progress"));
            }
            int right = 0;
            while (letters[right] != word.charAt(progress)) right++;
            tap(cell[right]);
        }
        // The drill leaves its active state only after five words.
        assertEquals(5, get("drillRound"));
        assertRecordedAndLeave("state", "IDLE", ExerciseType.SCHULTE, 2, "menuButton");
        assertEquals(0, ScoreStore.getBestScore(ExerciseType.SCHULTE, 2)); // no time passed
    }

    @Test
    public void schulteTable3PlaysThirtySixNumbers() {
        launch("SCHULTE_TABLE3", 3);
        tap(item("okButton"));
        tickUntil("state", "DRILL_ACTIVE");
        playInOrder("gridCells", "shuffledOrder", "nextIndex");
        assertRecordedAndLeave("state", "IDLE", ExerciseType.SCHULTE, 3, "backButton");
        assertEquals(0, ScoreStore.getBestScore(ExerciseType.SCHULTE, 3)); // no time passed
    }

    @Test
    public void schulteTable4SkipsItsHelpScreenWhenTurnedOff() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_helpscreen", false).commit();
        launch("SCHULTE_TABLE4", 4);
        // With the help screen off, Got It never shows and ticks alone start the drill.
        assertFalse(item("gotItButton").isVisible());
        tickUntil("state", "DRILL_ACTIVE");
        for (int i = 0; i < 1234; i++) view.tick();
        playInOrder("tableCells", "tableOrder", "nextTargetIndex");
        assertRecordedAndLeave("state", "IDLE", ExerciseType.SCHULTE, 4, "backToMenuButton");
        assertEquals(-12340, ScoreStore.getBestScore(ExerciseType.SCHULTE, 4));
    }

    @Test
    public void visionSpanCountsGlitchesAndGradesTheMisses() {
        launch("VISION_SPAN", 2);
        // The seeded Random goes in before OK, so every later pick repeats from run to run.
        setRandom(new Random(SEED));
        tap(item("okButton"));
        tickUntil("state", "PRE_DRILL");
        ButtonItem glitch = (ButtonItem) get("glitchButton");
        tap(glitch); // no glitch has happened yet: one too many
        int seen = 0;
        while (!get("state").toString().equals("IDLE")) {
            view.tick();
            // A rise in glitchCount means a glitch has just shown; seen counts those answered, so
            // each is tapped once.
            if ((int) get("glitchCount") > seen) {
                seen++;
                // More than one marker letter means the glitch's letter differs from the marker's.
                assertTrue("glitch " + seen + " shows on screen", markerLetters().size() > 1);
                tap(glitch);
            }
        }
        assertTrue(seen > 0);
        // The early tap is the only extra one, and the best score is -1, graded B.
        assertEquals(-1, ScoreStore.getBestScore(ExerciseType.VISIONSPAN, 2));
        assertEquals("B", ((TextLabel) get("scoreText")).getText());
        assertRecordedAndLeave("state", "IDLE", ExerciseType.VISIONSPAN, 2, "menuButton");
    }

    @Test
    public void eyeMotionSpeedRisesOnRightAndFallsOnWrongAnswersDownTo100() {
        launch("EYE_MOTION", 1);
        tap(item("okButton"));
        ButtonItem[] answers = (ButtonItem[]) get("answerButtons");
        for (int i = 0; i < 20; i++) {
            tickUntil("drillState", "IDLE");
            int right = (int) get("correctAnswer");
            // Only the first answer is right; the other 19 tap the next button along, wrapping
            // round by the modulo.
            tap(answers[i == 0 ? right : (right + 1) % answers.length]);
        }
        tickUntil("drillState", "DRILL_OVER");
        // The history opens at 250 after the right answer, then each wrong answer lowers it by 50
        // until it holds at 100.
        assertTrue(((String) get("speedHistory")).startsWith("250.0, 200.0, 150.0, 100.0, 100.0, "));
        assertEquals(100, ScoreStore.getBestScore(ExerciseType.SPEEDREAD, 1));
        assertRecordedAndLeave("drillState", "DRILL_OVER", ExerciseType.SPEEDREAD, 1, "backButton");
    }

    @Test
    public void backAsksFirstNoResumesYesFinishes() {
        launch("UNKNOWN", 7);
        assertTrue(view instanceof SchulteView);
        // An unknown type still opens a SchulteView, here with gridId 2.
        assertEquals(2, get("gridId"));
        // start creates the timer, so Back has a running timer to stop.
        view.start();
        assertNotNull(view.timer);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back stops the timer and asks first; No starts it again and keeps the activity, Yes
        // finishes it.
        assertNull(view.timer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(view.timer);
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
