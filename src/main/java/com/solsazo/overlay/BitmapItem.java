/*
 * Draws one bitmap as an overlay item at the position resolved for the current time, anchored by
 * verticalAnchor and horizontalAnchor. Each draw recomputes bounds from the bitmap size, an
 * optional scale tween and the anchors, then stretches the whole bitmap into those bounds. The
 * scene view reads these bounds for touch hit testing, so they reflect the last drawn frame. Any
 * rotation applied before drawing is undone afterwards, so later items see the canvas unchanged.
 */
package com.solsazo.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solsazo.scene.tween.Tween;

/**
 *
 * Bitmap class that assumes overlay coordinates
 *
 */
public class BitmapItem extends OverlayItem {
    public Bitmap bitmap;
    public VerticalAlign verticalAnchor = VerticalAlign.absMiddle;
    public HorizontalAlign horizontalAnchor = HorizontalAlign.centre;
    private Tween scaleTween = null;
    private Tween rotationTween = null;
    /**
     * When set, the canvas turns -90 degrees about its origin, not about the item, and only for
     * this draw.
     */
    public boolean rotated = false;
    private Paint fillPaint = new Paint();


    public BitmapItem(float left, float top, Bitmap bitmap) {
        this.bitmap = bitmap;
        fillPaint.setColor(Color.RED);
        setPosition(left, top);
    }

    @Override
    public void draw(Canvas canvas, long globalMs) {
        if (visible) {
            float h = bitmap.getHeight();
            float w = bitmap.getWidth();
            float left = resolveX(canvas, globalMs);
            float top = resolveY(canvas, globalMs);
            float alphaValue = alpha == null ? 1 : alpha.valueAt(globalMs);
            // Opacity is also multiplied by opacityScale. With alpha 1 and opacityScale 0.5, the paint
            // alpha is 127.
            paint.setAlpha((int)(0xff * alphaValue * opacityScale));
            if (rotationTween != null)
                canvas.rotate(360*rotationTween.valueAt(globalMs), left, top);
            // The scale tween multiplies both dimensions equally; at 0.5 a 40x20 bitmap gets 20x10
            // bounds.
            if (getScaleTween() != null) {
                h *= scaleTween.valueAt(globalMs);
                w *= scaleTween.valueAt(globalMs);
            }
            if (rotated)
                canvas.rotate(-90);
            // Halves are truncated, and the far edge uses size minus half so the full width is
            // kept: w 51 and left 100 give halfW 25 and bounds from 75 to 126.
            int halfW = (int) (w / 2.0);
            int halfH = (int) (h / 2.0);
            // An anchor value not matched below leaves that side of bounds as the previous draw
            // left it.
            if (verticalAnchor == VerticalAlign.absMiddle) {
                bounds.top = (int) (top - halfH);
                bounds.bottom = (int) (h - halfH + top);
            }
            else if (verticalAnchor == VerticalAlign.top) {
                bounds.top = (int) top;
                bounds.bottom = (int) (h + top);
            }
            else if (verticalAnchor == VerticalAlign.bottom) {
                bounds.top = (int) (top - h);
                bounds.bottom = (int) top;
            }
            if (horizontalAnchor == HorizontalAlign.centre) {
                bounds.left = (int) (left - halfW);
                bounds.right = (int) (w - halfW + left);
            }
            else if (horizontalAnchor == HorizontalAlign.left) {
                bounds.left = (int) left;
                bounds.right = (int) (w + left);
            }
            else if (horizontalAnchor == HorizontalAlign.right) {
                bounds.left = (int) (left - w);
                bounds.right = (int) left;
            }
            canvas.drawBitmap(bitmap, null, bounds, paint);
            // Rotations are undone in the reverse order they were applied.
            if (rotated)
                canvas.rotate(90);
            if (rotationTween != null)
                canvas.rotate(-360*rotationTween.valueAt(globalMs), left, top);
        }
    }



    public Tween getScaleTween() {
        return scaleTween;
    }
    public void setScaleTween(Tween scaleTween) {
        this.scaleTween = scaleTween;
    }
}
