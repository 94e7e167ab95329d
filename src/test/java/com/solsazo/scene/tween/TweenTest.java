/*
 * Unit tests that check each tween's value at chosen clock times, covering holds, linear steps,
 * wrap-around, reversal and curve offsets.
 */
package com.solsazo.scene.tween;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TweenTest {
    @Test
    public void timedTweenHoldsBeforeAndAfterAndIsLinearBetween() {
        TimedTween tween = new TimedTween(1, 0, 200, 1000);
        assertEquals(1f, tween.valueAt(0), 1e-6);
        assertEquals(1f, tween.valueAt(1000), 1e-6);
        // 1050 is 50 ms into 200, a quarter of the way from 1 to 0.
        assertEquals(0.75f, tween.valueAt(1050), 1e-6);
        assertEquals(0f, tween.valueAt(1200), 1e-6);
        assertEquals(0f, tween.valueAt(5000), 1e-6);

        tween.start(2000);
        // After start(2000), 1500 lies before the start and holds the from value, while 2100 is
        // half way.
        assertEquals(1f, tween.valueAt(1500), 1e-6);
        assertEquals(0.5f, tween.valueAt(2100), 1e-6);
    }

    @Test
    public void repeatingTweenLoops() {
        TimedTween tween = new TimedTween(0, 1, 100, 0);
        tween.repeat = true;
        assertEquals(0.25f, tween.valueAt(225), 1e-6);
        tween.repeat = false;
        assertEquals(1f, tween.valueAt(225), 1e-6);
    }

    @Test
    public void togglePlaysBackTheOtherWayFromWhereItStands() {
        // ended long ago at 0: toggling plays 0 -> 1
        TimedTween tween = new TimedTween(1, 0, 100, -5000);
        // The tween ended long ago, so elapsed clamps to 100 and the new startMs is 0 - (100 -
        // 100) = 0.
        tween.toggle(0);
        assertEquals(0f, tween.valueAt(0), 1e-6);
        assertEquals(0.5f, tween.valueAt(50), 1e-6);
        // toggled half way: turns back from 0.5 towards 0
        tween.toggle(50);
        // toggle(50) finds elapsed 50, so startMs becomes 50 - 50 = 0, and the swapped 1-to-0
        // tween reads 0.5 again at 50.
        assertEquals(0.5f, tween.valueAt(50), 1e-6);
        assertEquals(0.25f, tween.valueAt(75), 1e-6);
        assertEquals(0f, tween.valueAt(1000), 1e-6);
    }

    @Test
    public void curveTweenFollowsItsCurveFromItsStart() {
        CurveTween tween = new CurveTween(ms -> ms / 100.0, 500);
        assertEquals(0f, tween.valueAt(500), 1e-6);
        // The curve gets 700 - 500 = 200 and returns 2.
        assertEquals(2f, tween.valueAt(700), 1e-6);
        tween.start(1000);
        assertEquals(0.5f, tween.valueAt(1050), 1e-6);
    }
}
