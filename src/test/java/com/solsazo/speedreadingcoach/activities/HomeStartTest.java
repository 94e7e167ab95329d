/*
 * Builds HomeActivity through Robolectric's full setup and checks that its LinearLayout1 holds
 * exactly one child, a MainMenuScene on menu page 1. It then stops that scene before the test
 * ends.
 */
package com.solsazo.speedreadingcoach.activities;

import android.widget.LinearLayout;

import com.solsazo.speedreadingcoach.MainMenuScene;
import com.solsazo.speedreadingcoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    @Test
    public void homeActivityStartsWithTheMainMenuSceneInItsLayout() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout layout = activity.findViewById(R.id.LinearLayout1);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof MainMenuScene);
        assertEquals(1, ((MainMenuScene) layout.getChildAt(0)).menuPage);
        activity.menuScene.stop();
    }
}
