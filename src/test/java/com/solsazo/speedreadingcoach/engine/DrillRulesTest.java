/*
 * Checks WordPool and ScoreStore. WordPool holds static state loaded from an asset, and its unique
 * picks remember which words are used until resetIndices, so each test's picks are cleared
 * afterwards. The first test reads the same asset itself to know which words should come out. The
 * second formats a range of Vision Span scores into grades.
 */
package com.solsazo.speedreadingcoach.engine;

import android.content.Context;

import com.solsazo.speedreadingcoach.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The word pool and the Vision Span grades the drills rest on. */
@RunWith(RobolectricTestRunner.class)
public class DrillRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetPicks() {
        // Without this the used-word marks would carry into the next test.
        WordPool.resetIndices();
    }

    private static List<String> sorted(List<String> words) {
        Collections.sort(words);
        return words;
    }

    @Test
    public void uniquePicksNeverRepeatUntilThePoolStartsOver() throws Exception {
        String asset = context.getString(R.string.general_words_file);
        List<String> all = new ArrayList<>(), eights = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(asset)))) {
            for (String w; (w = in.readLine()) != null; ) {
                all.add(w.trim());
                if (w.trim().length() == 8) eights.add(w.trim());
            }
        }
        WordPool.loadWords(context, asset);
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) picked.add(WordPool.pickRandomWord(true));
        // Sorting both lists compares them as multisets, so each word must be picked exactly as
        // often as the file holds it.
        assertEquals(sorted(all), sorted(picked));

        // Clears the marks left by the first loop, so the 8-letter picks start from a full pool.
        WordPool.resetIndices();
        picked.clear();
        for (int i = 0; i < eights.size(); i++) picked.add(WordPool.pickWordOfLength(8, true));
        assertEquals(sorted(eights), sorted(picked));
        // every 8-letter word is used up: the pool starts over instead of failing
        assertEquals(8, WordPool.pickWordOfLength(8, true).length());
        // No word has 40 letters, so the pick gives an empty string instead of failing.
        assertEquals("", WordPool.pickWordOfLength(40, true));
    }

    @Test
    public void visionSpanGradesFallEveryTwoMisses() {
        ScoreStore.init(context);
        StringBuilder grades = new StringBuilder();
        // Scores 0 down to -7 at level 1 give A at 0, B for -1 and -2, C for -3 and -4, D for -5
        // and -6, and F at -7.
        for (int score = 0; score >= -7; score--)
            grades.append(ScoreStore.formatScore(ExerciseType.VISIONSPAN, 1, score));
        assertEquals("ABBCCDDF", grades.toString());
    }
}
