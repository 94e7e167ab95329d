/*
 * Renders HomeActivity's menu screen into a PNG file. The menu scene is ticked by hand and the
 * main looper is drained. The test itself then measures, lays out and draws the decor view into a
 * bitmap.
 */
package com.solsazo.speedreadingcoach.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: Robolectric hosts HomeActivity, lays its screen out at 768x1280 and saves it as
 * target/start.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // two seconds of the scene's clock, so that its fade-ins have ended
        for (int i = 0; i < 200; i++) activity.menuScene.tick();
        // Runs whatever is still queued on the main looper, so the drawn screen includes it.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the root at 768 by 1280 pixels, matching the w768dp-h1280dp-mdpi
        // qualifiers, since mdpi maps one dp to one pixel.
        root.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 768, 1280);
        // ARGB_8888 uses four bytes a pixel: 768 x 1280 x 4 = 3,932,160 bytes.
        Bitmap bitmap = Bitmap.createBitmap(768, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
