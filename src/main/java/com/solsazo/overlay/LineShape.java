package com.solsazo.overlay;

import android.graphics.Canvas;
import android.graphics.Color;

/** A faint black line drawn on the video between two positions. */
public class LineShape extends OverlayItem
{
    protected float startX = 0;
    protected float startY = 0;
    protected float endX = 0;
    protected float endY = 0;


    public LineShape(float startX, float startY, float endX, float endY)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * Not implemented for this subclass, because there isn't a single location to provide.
     * @param x
     * @param y
     */
    @Deprecated
    @Override
    public void setPosition(float x, float y)
    {
    }

    public void draw(Canvas canvas, long globalMs)
    {
        if(!visible)
            return;

        // posX/posY serve as scratch here, so each end is resolved through the same animators and
        // size mode. Both ends therefore move by the same animated offset.
        posX = startX;
        posY = startY;

        float startX = resolveX(canvas, globalMs);
        float startY = resolveY(canvas, globalMs);

        posX = this.endX;
        posY = this.endY;

        float endX = resolveX(canvas, globalMs);
        float endY = resolveY(canvas, globalMs);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2f);

        //this way the shape can be animated to fade.
        float alpha = 1f;
        if(this.alpha != null)
            alpha = this.alpha.valueAt(globalMs);
        // Opacity tops out at 50 of 255, so the line stays faint even when fully opaque. Alpha .5
        // gives 25.
        paint.setAlpha((int)(alpha * 50f));

        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
