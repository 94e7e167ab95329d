package com.solsazo.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.tween.Tween;

/** Base class for drawable overlay elements. */
public abstract class OverlayItem
{
    /**
     * Style for resolving x/y position and size.
     */
    protected PositionMode sizeMode = PositionMode.RelMinor;

    /**
     * x/y location to draw, expressed relative to either the width or minor axis, as described by the sizeMode.
     * For example, if mode is Relative and the given resolution is 1024x768,
     * then x=.25 means 25% of the width or 256 pixels, and y=.25 means 25% of the height, or 192 pixels.
     */
    protected float posX = 0;
    protected float posY = 0;

    protected boolean visible = true;


    /**
     * Visibility of the item, animatable from alpha 0 (transparent) to 1 (opaque).
     * Without it, the item is fully opaque.
     */
    protected Tween alpha = null;


    /**
     * Animation calculators.
     * The value from these is added to the base value of the corresponding property.
     */
    protected Tween xAnimator = null;
    protected Tween yAnimator = null;

    /**
     * Subclasses such as TextLabel and TiledBitmap update this in draw; it stays 0,0,0,0 until
     * they do.
     */
    public Rect bounds = new Rect(0,0,0,0);

    /**
     * Shared by every draw call; subclasses change its color and alpha each frame, so settings
     * carry over from frame to frame.
     */
    public Paint paint = new Paint();

    /**
     * Extra opacity multiplier.
     */
    public float opacityScale = 1f;


    /**
     * Allow setting position explicitly, in case it can't be set in the constructor (some subclasses do this).
      * @param x
     * @param y
     */
    public void setPosition(float x, float y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Draw the item onto the canvas.
     */
    public abstract void draw(final Canvas canvas, long globalMs);


    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isVisible()
    {
        return visible;
    }


    /**
     * Adds the x animator offset before scaling, so the offset is in the same units as posX.
     * Example, RelMinor on 1024x768: posX .25 plus offset .05 gives .3 * 768 = 230.4 px. Any mode
     * not handled below resolves to 0.
     */
    protected float resolveX(final Canvas canvas, long globalMs)
    {
        float value = 0f;

        if(xAnimator == null)
            value = posX;
        else {
            value = posX + xAnimator.valueAt(globalMs);
        }


        if(sizeMode == PositionMode.Absolute)
            // do nothing
            ;
        else if(sizeMode == PositionMode.RelMinor)
            //relative to the minor axis, so that portrait and landscape give the same size
            value *= Math.min(canvas.getWidth(), canvas.getHeight());
        else if(sizeMode == PositionMode.Relative)
            //relative to width
            value *= canvas.getWidth();
        else
            value = 0;

        return value;
    }


    /**
     * Same as resolveX, but Relative scales by height here. On 1024x768, posY .25 gives .25 * 768
     * = 192 px in both Relative and RelMinor.
     */
    protected float resolveY(final Canvas canvas, long globalMs)
    {

        float value = 0f;

        if(yAnimator == null)
            value = posY;
         else {
            value = posY + yAnimator.valueAt(globalMs);
        }


        if(sizeMode == PositionMode.Absolute)
            // do nothing
            ;
        else if(sizeMode == PositionMode.RelMinor)
            //relative to the minor axis, so that portrait and landscape give the same size
            value *= Math.min(canvas.getWidth(), canvas.getHeight());
        else if(sizeMode == PositionMode.Relative)
            //relative to height
            value *= canvas.getHeight();
        else
            value = 0;




        return value;
    }


    public Tween getAlpha() {
        return alpha;
    }

    public void setAlpha(Tween alpha) {
        this.alpha = alpha;
    }


    public void setXAnimator(Tween xAnimator) {
        this.xAnimator = xAnimator;
    }


    public Tween getYAnimator() {
        return yAnimator;
    }

    public void setYAnimator(Tween yAnimator) {
        this.yAnimator = yAnimator;
    }


    public PositionMode getSizeMode() {
        return sizeMode;
    }

    public void setSizeMode(PositionMode sizeMode) {
        this.sizeMode = sizeMode;
    }


    /**
     * Return true if the given point is inside what would naturally be drawn by this item.
     * The base implementation always returns false.
     * @param action the user action, having the location to test.
     * @param globalMs Absolute playback position
     */
    public boolean hitTest(TouchAction action, long globalMs)
    {
        return false;
    }
}
