package com.solsazo.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solsazo.scene.layout.StackLayout;
import com.solsazo.scene.tween.Tween;

import java.util.ArrayList;

/** Overlay that displays a line-and-dot graph over colored bands and a grid background. */
public class TrendChart extends OverlayItem
{
    public ArrayList points = new ArrayList();

    public ArrayList markers = new ArrayList();

    public Bitmap markerBitmap = null;

    public int markerIndex = 20;

    private final int bandCount = 6;

    /**
     * Index 0 is the bottom band; draw stacks the bands upward in this order.
     */
    private final String[] bandLightColors = new String[]{"#f28c33", "#f5d63d", "#c5d647", "#79c267", "#459ba8",
                                        "#78c5d6"};

    private final String[] bandDarkColors = new String[]{
                                            "#e58530", "#d6b200", "#a9b83d", "#71b560", "#459ba8",
                                            "#64a4b3"};

    //Filled in the TrendChart constructor.
    private int[] bandColors = new int[bandCount];
    private int[] bandDarkParsed = new int[bandCount];

    //Used by draw().
    private final RectF tmpRect = new RectF();

    private GridItem grid;
    /**
     * Area containing the background grid and plotted points, inset from the whole item bounds.
     * Initially null until the grid is created.
     */
    private RectF plotRect;

    /** Size of grid squares. Initially null until the grid is created. */
    private Float tickSpacing;

    /** Length of tick marks, which are different from squares. Initially null until the grid is created. */
    private Float tickLength;

    private Paint guidePaint;


    public TrendChart()
    {
        //Mode is used to translate relative x/y values into absolute chart size,
        //in canvas pixels.
        setSizeMode(PositionMode.Absolute);

        //white line of data
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        //guide line
        guidePaint = new Paint();
        guidePaint.setARGB(75, 0, 0, 0);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2);

        for(int i = 0; i < bandCount; i++)
        {
            bandColors[i] = Color.parseColor(bandLightColors[i]);
            bandDarkParsed[i] = Color.parseColor(bandDarkColors[i]);
        }

    }


    /**
     * Set the area occupied by the grid and plot, relative to the overall canvas overlay, including the
     * padding space outside of the grid.
     * The padding is 3% of the width of the given bounds.
     * @param bounds
     */
    public void setBounds(RectF bounds)
    {
        // Padding is 3% of width on all four sides, so 1000 px wide bounds give 30 px of padding.
        Float percentPadding = .03f;
        StackLayout stack = new StackLayout();
        stack.setBounds(bounds);
        Float width = bounds.width();
        stack.setPadding(percentPadding * width, percentPadding * width, percentPadding * width,
                percentPadding * width);
        stack.setCount(1);
        stack.setSizing(1.6666666f, 0, 0);
        stack.layout();

        plotRect = stack.itemRect(0);

        grid = new GridItem(plotRect);
        // Passes on any alpha set before setBounds, since the grid didn't exist then.
        grid.setAlpha(alpha);

        float tickCount = 20f;
        // Twenty squares span the plot width; a 600 px plot gives 30 px squares and 120 px tick
        // marks.
        tickSpacing = plotRect.width() / tickCount;


        //The size of tick marks.
        tickLength = plotRect.width() / 5f;
        grid.setCellSize(tickSpacing, tickSpacing, tickLength, tickLength);
    }

    /** Set alpha level for this item and as needed for its grid. */
    public void setAlpha(Tween alpha)
    {
        // grid stays null until setBounds runs; setBounds then copies this alpha.
        if(grid != null)
            grid.setAlpha(alpha);
        super.setAlpha(alpha);
    }


    /**
     * Ignores the argument and stays Absolute, since draw works in canvas pixels.
     */
    public void setSizeMode(PositionMode sizeMode)
    {
        this.sizeMode = PositionMode.Absolute;
    }


    public void draw(Canvas canvas, long globalMs)
    {
        if(!visible)
            return;

        float alpha = 1f;
        if(this.alpha != null)
            alpha = this.alpha.valueAt(globalMs);

        // plotRect and tickSpacing are set only by setBounds, so call it before draw.
        float bandLeft = plotRect.left;
        //draw the bands from the bottom of the graph, building up to the top.
        float bandBottom = plotRect.bottom;
        float right = plotRect.right;

        for(int i  = 0; i < bandCount; i++)
        {
            // Each band is 400/50/4 = 2 squares tall, so six bands fill 12 squares from the
            // bottom. With 30 px squares each band is 60 px.
            float bandTop = bandBottom - (400f * tickSpacing) / 50f / 4f;

            tmpRect.set(bandLeft, bandTop,
                        right, bandBottom);
            paint.setColor(bandColors[i]);
            paint.setAlpha((int)(75 * alpha));
            canvas.drawRect(tmpRect, paint);
            bandBottom = bandTop;
        }

        grid.draw(canvas, globalMs);


        float maxRate = 100;

        //draw data line
        paint.setColor(Color.argb((int) (1f * 255 * alpha), 255, 255, 255));
        paint.setStrokeWidth(2f);

        // Needs at least two points to draw any line segment.
        for(int i = 0; i < points.size() - 1; i ++)
        {
            PointF a = (PointF) points.get(i);
            PointF b = (PointF) points.get(i + 1);
            // x counts grid squares, and y is divided by maxRate, so y = 100 rises one square.
            // With 30 px squares, point (4, 250) sits 120 px right of the left edge and 75 px
            // above the bottom.
            float x0 = plotRect.left + a.x * tickSpacing;

            float y0 = plotRect.bottom - a.y * tickSpacing / maxRate;
            float x1= plotRect.left + b.x * tickSpacing;
            float y1= plotRect.bottom - b.y * tickSpacing / maxRate;

            paint.setStrokeWidth(4);
            canvas.drawLine(x0, y0, x1, y1, paint);
        }

        //draw data markers
        for(Object o: points)
        {
            PointF p = (PointF) o;
            // Reuses posX/posY as scratch, replacing the item's stored position.
            posX = plotRect.left + p.x * tickSpacing;
            posY = plotRect.bottom - p.y * tickSpacing / maxRate;

            paint.setColor(Color.argb((int) (1f * 255 * alpha), 200, 200, 200));
            // A grey ring a quarter of a square in radius, then a white dot at 80% of that size.
            float radius = tickSpacing / 4f;
            canvas.drawCircle(posX, posY, radius, paint);
            paint.setColor(Color.argb((int) (1f * 255 * alpha), 255, 255, 255));
            canvas.drawCircle(posX, posY, radius * .8f, paint);

        }

        //draw time marker line
        if(markerBitmap != null)
        {
            guidePaint.setARGB((int) (75 * alpha), 0, 0, 0);
            // markerIndex counts squares; the default of 20 puts the line on the plot's right
            // edge.
            float guideX = plotRect.left + markerIndex * tickSpacing;
            float markLeft = guideX - 9f;
            // The bitmap's left edge sits 9 px left of the line and its bottom sits 2 px above the
            // plot top.
            float markTop = plotRect.top - markerBitmap.getHeight() - 2;
            canvas.drawBitmap(markerBitmap, markLeft, markTop, paint);
            canvas.drawLine(guideX, plotRect.top, guideX, plotRect.bottom, guidePaint);
        }
    }
}
