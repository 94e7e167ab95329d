package com.solsazo.speedreadingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

// NATIVE lays the text out in wrapped lines, so the passage is taller than the screen
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestReaderTest {

    /** The default passage is shown; its timer's task scrolls it a pixel a run, and pausing stops the timer. */
    @Test
    public void showsDefaultPassageAndScrollsIt() throws Exception {
        ActivityController<TestReader> ctl = Robolectric.buildActivity(TestReader.class).setup();
        TestReader a = ctl.get();
        String shown = ((TextView) a.scrollView.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("The Universe\n") && shown.contains("galaxy"));
        ctl.pause();
        Thread.sleep(50);
        int y = a.scrollView.getScrollY();
        Thread.sleep(100);
        assertEquals(y, a.scrollView.getScrollY());
        new AutoScrollTask(a).run();
        new AutoScrollTask(a).run();
        assertEquals(y + 2, a.scrollView.getScrollY());
    }
}
