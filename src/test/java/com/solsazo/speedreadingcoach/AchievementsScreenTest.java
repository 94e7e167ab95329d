/*
 * Checks the achievements screen against scores placed in the static ScoreStore. Three scores are
 * recorded, the activity is built and drawn at 768x1280, and each drill row's three labels are
 * read by position from the screen's items. The After method empties the store again so later
 * tests start with no scores. Back must then clear the screen's timer and finish the activity.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solsazo.overlay.TextLabel;
import com.solsazo.speedreadingcoach.activities.AchievementsActivity;
import com.solsazo.speedreadingcoach.engine.ExerciseType;
import com.solsazo.speedreadingcoach.engine.ScoreStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class AchievementsScreenTest {
    @After
    public void clearScores() {
        ScoreStore.clearScores();
    }

    @Test
    public void showsEachDrillsBestScoreAndCount() {
        ScoreStore.init(RuntimeEnvironment.getApplication());
        ScoreStore.clearScores(); // the store is static: scores recorded by earlier tests go
        // Per the expected rows, this single score shows as "12.5 seconds" with a count of 1x. The
        // two SPEEDREAD scores give a best of 400 wpm, the higher one, and a count of 2x.
        ScoreStore.recordScore(ExerciseType.SCHULTE, 1, -12500);
        ScoreStore.recordScore(ExerciseType.SPEEDREAD, 3, 400);
        ScoreStore.recordScore(ExerciseType.SPEEDREAD, 3, 300);

        Activity activity = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        AchievementsScreen screen = (AchievementsScreen) ((ViewGroup) activity.findViewById(R.id.LinearLayout1)).getChildAt(0);
        MainMenuSceneTest.draw(screen);
        String[] titles = activity.getResources().getStringArray(R.array.drill_titles);
        String[][] rows = {
                {titles[0], "12.5 seconds", "1x"}, {titles[4], "-", "0x"}, {titles[7], "400 wpm", "2x"}};
        int[] drills = {0, 4, 7};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // items: background, title, then title, best score and count of each drill
                TextLabel label = (TextLabel) screen.items.get(2 + 3 * drills[r] + c);
                assertEquals(rows[r][c], label.getText());
            }
        }

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(screen.timer);
        assertTrue(activity.isFinishing());
    }
}
