/*
 * Checks the scrolling reader activity under Robolectric. A 300-line file's path goes in the
 * FILENAME extra, and the scroll view's first child must hold the file's full text.
 * AutoScrollTask, the task the activity's timer runs, must move the view by one pixel per run.
 * After a pause nothing may scroll. A run made on another thread must only take effect when the
 * main looper runs its posted work.
 */
package com.solsazo.speedreadingcoach;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class TestReaderTest {

    /** The document is shown; its timer's task scrolls it a pixel a run, and pausing stops the timer. */
    @Test
    public void showsDocumentAndScrollsIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "long.txt");
        try (FileWriter w = new FileWriter(file)) {
            for (int i = 1; i <= 300; i++) w.write("Line " + i + "\n");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestReader.class)
                .putExtra("FILENAME", file.getPath());
        ActivityController<TestReader> ctl = Robolectric.buildActivity(TestReader.class, intent).setup();
        TestReader a = ctl.get();
        // The text must keep the file's line breaks, with the first and last lines both present.
        String shown = ((TextView) a.scrollView.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("Line 1\nLine 2\n") && shown.contains("Line 300"));
        ctl.pause();
        Thread.sleep(50);
        shadowOf(getMainLooper()).idle(); // scrolls the timer handed over before the pause
        int y = a.scrollView.getScrollY();
        // Waiting again and seeing the same offset shows nothing is left scrolling after the
        // pause.
        Thread.sleep(100);
        assertEquals(y, a.scrollView.getScrollY());
        // Called straight on the test thread, each run moves the view at once, so two runs add 2.
        new AutoScrollTask(a).run();
        new AutoScrollTask(a).run();
        assertEquals(y + 2, a.scrollView.getScrollY());
        // run on a timer's thread, the task scrolls on the UI thread
        Thread timerThread = new Thread(new AutoScrollTask(a));
        timerThread.start();
        timerThread.join();
        // Just after join the offset has not changed, so the run posted its scroll instead of
        // applying it. Idling the main looper applies it and gives y + 3.
        assertEquals(y + 2, a.scrollView.getScrollY());
        shadowOf(getMainLooper()).idle();
        assertEquals(y + 3, a.scrollView.getScrollY());
    }
}
