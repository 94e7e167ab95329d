package com.solsazo.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

/** Set of short dashed horizontal lines. */
public class TickMarks extends OverlayItem
{
    /**
     * Must hold PointF values; draw casts each element.
     */
    private ArrayList points;

    /**
     *
     * @param points List of PointF values, relative to the canvas minor axis.
     *               The x value is the centre of the line, which extends .05 to each side.
     *               The y value places the line .025 below it.
     */
    public TickMarks(ArrayList points)
    {
        this.points = points;

        paint.setColor(Color.argb(25, 0, 0, 0));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
    }


    @Override
    public void draw(Canvas canvas, long globalMs)
    {
        if(!visible)
            return;

        float alpha = 1f;
        if(this.alpha != null)
            alpha = this.alpha.valueAt(globalMs);
        // The color is rebuilt each frame from alpha, on a base of 25 of 255. Alpha .4 gives 10.
        paint.setColor(Color.argb((int)(25 * alpha), 0, 0, 0));

        // Scales by the minor axis whatever sizeMode is set. On 1024x768, point (.5, .5) draws
        // from x 345.6 to 422.4 at y 403.2.
        int w = Math.min(canvas.getWidth(), canvas.getHeight());
        for(int i = 0; i < points.size(); i++)
        {
            PointF point = (PointF) points.get(i);
            float startX = (point.x - .05f) * w;
            float endX = (point.x + .05f) * w;
            float y = (point.y + .025f) * w;
            canvas.drawLine(startX, y, endX, y, paint);
        }
    }
}
