package com.solsazo.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Overlay that covers the video in the full size of a bitmap, keeping all pixels 1:1, and repeating the bitmap
 * to tile, as needed to cover the canvas area. */
public class TiledBitmap extends OverlayItem
{
    private Bitmap bitmap;

    private int tileWidth;

    private int tileHeight;


    /**
     * Tile size is read once here; later changes to the bitmap's size aren't seen.
     */
    public TiledBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        tileWidth = bitmap.getWidth();
        tileHeight = bitmap.getHeight();
    }

    /**
     * Tiles from the origin at 1:1; partial tiles are cut off at the right and bottom edges.
     * Example: a 100 px tile on a 250 px wide canvas draws at x 0, 100 and 200.
     */
    public void draw(Canvas canvas, long globalMs)
    {
        int maxX = canvas.getWidth();
        int maxY = canvas.getHeight();

        for (float x = 0; x < maxX; x += tileWidth)
            for (float y = 0; y < maxY; y += tileHeight)
                canvas.drawBitmap(bitmap, x, y, null);

        bounds.set(0, 0, maxX, maxY);
    }
}
