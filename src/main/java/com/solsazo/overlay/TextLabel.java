package com.solsazo.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import com.solsazo.scene.tween.Tween;

/**
 * Text drawn on the video.
 * Sized relative to the canvas minor axis and aligned as configured.
 * Optional outlines and a drop-shadow may be applied.
 */
public class TextLabel extends OverlayItem
{
    private String text = "?";

    public float fontScale = 0f;



    private Tween sizeAnimator = null;
    private Tween rotationAnimator = null;


    /**
     * Size to display the font, relative to the canvas minor axis.
     */
    public float relativeSize = .1f;


    /** Apply the standard drop-shadow to visible text if true. */
    public boolean shadow = false;

    public VerticalAlign verticalAlign = VerticalAlign.absMiddle;
    public boolean centred = true;
    public boolean outlined = true;
    public int textColor = Color.BLACK;
    private boolean multiline = false;
    private Rect textBounds = new Rect();
    private TextPaint textPaint = new TextPaint();
    private DynamicLayout layout = null;


    /**
     * If true, relativeSize is used directly as the font size in pixels, ignoring the canvas size and size animator.
     */
    public boolean fixedSize = false;


    /**
     * Create the text item.
     * @param x Centre-x of the text.
     * @param y Vertical position for the text to be displayed, relative to the device pixels of the minor screen axis.
     * @param relativeSize
     */
    public TextLabel(float x, float y, float relativeSize)
    {
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setColor(Color.BLACK);

        paint.setAntiAlias(true);

        setPosition(x, y);
        this.relativeSize = relativeSize;
    }


    /**
     * Only this constructor turns on multiline, which draws through the layout built by setText.
     */
    public TextLabel(float x, float y, float relativeSize, String text)
    {
        this(x, y, relativeSize);
        multiline = true;
        setText(text);
    }


    /**
     * Builds a fresh paint and layout on every call, wrapping at a fixed 220 px whatever the
     * canvas size. Single-line labels draw text with paint and never use this layout.
     */
    public void setText(String text)
    {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        //Fixed layout width of 220, spacing multiplier of 4.
        layout = new DynamicLayout(text, textPaint, 220, Layout.Alignment.ALIGN_NORMAL, 4, 0, true);

        this.text = text;
    }


    /**
     * Set the text layout spacing multiplier.
     * @param scale
     */
    public void setSpacingScale(float scale)
    {
        // Reuses the current text and textPaint, so call it after setText. A scale of 1 gives the
        // default multiplier of 4.
        layout = new DynamicLayout(text, textPaint, 220, Layout.Alignment.ALIGN_NORMAL, 4 * scale, 0, true);
    }


    public String getText()
    {
        return text;
    }


    public void draw(final Canvas canvas, long globalMs)
    {
        if(!visible)
            return;

        int w = Math.min(canvas.getWidth(), canvas.getHeight());
        float x = resolveX(canvas, globalMs);
        float y = resolveY(canvas, globalMs);


        // Example: relativeSize .1 on 1024x768 gives 76.8 px; a size animator value of 1.5 makes
        // it 115.2 px.
        float textSize = relativeSize * w;
        float extraScale = 1f;
        if(getSizeAnimator() != null)
            extraScale = sizeAnimator.valueAt(globalMs);

        textSize *= extraScale;

        // Comes after the animator, so with fixedSize set the animator has no effect.
        if(fixedSize)
            //Use relativeSize directly as the pixel font size.
            textSize = relativeSize;


        float alpha = 1f;
        if(this.alpha != null)
            alpha = this.alpha.valueAt(globalMs);

        //this way the shape can be animated to fade.
        float ambientAlpha = opacityScale * alpha;

        float shadowDistanceX = 5f;
        // The shadow's y offset grows with font size: at 72 px it equals the 5 px x offset, and at
        // 144 px it is 10.
        float shadowDistanceY = shadowDistanceX * (textSize / 72f);
        paint.setTextSize(textSize);

        if(multiline)
        {
            textPaint.setTypeface(paint.getTypeface());
            textPaint.setTextSize(textSize);
        }

        // Paint keeps the shadow layer from frame to frame once set.
        if(shadow)
            paint.setShadowLayer(5, shadowDistanceX, shadowDistanceY, Color.argb((int)(150 * ambientAlpha), 0, 0, 0));

        // Measured with paint on the whole string, even for multiline text, so alignment treats it
        // as one line.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        float textX = x;

        //measure the text, and calculate an x location that should put the text in the center of the space.
        if (centred)
            textX = (float) (x - textBounds.width() / 2.0);

        float actualY = y;
        float descent = paint.descent();
        // Example: absMiddle with bounds top -50 and height 60 puts the baseline at y+20, centring
        // the glyphs on y.
        switch (verticalAlign)
        {
            case top:
                actualY  = y - textBounds.top;
                break;
            case absMiddle:
                actualY  = y - textBounds.top - textBounds.height() / 2f;
                break;
            case fontMiddle:
                // Only this case rounds to whole pixels.
                actualY  = (int) (y + descent);
                break;
            case bottom:
                actualY  = y - textBounds.bottom;
                break;
        }



        // A white copy one pixel left and down, drawn first, serves as the outline beneath the
        // text.
        if(outlined && !multiline)
        {
            int[] colors = {Color.WHITE};
            for(int color: colors)
            {
                if(!multiline)
                {
                    paint.setColor(color);
                    paint.setAlpha((int) (255 * ambientAlpha));
                    canvas.drawText(text, textX - 1, actualY + 1, paint);
                } else
                {
                    textPaint.setColor(color);
                    textPaint.setAlpha((int)(255 * ambientAlpha));
                    canvas.translate(textX - 1, actualY - 1);
                    layout.draw(canvas);
                    canvas.translate(-(textX - 1), -(actualY - 1));//undo translation
                }
            }
        }

        //now draw the actual text.
        paint.setColor(textColor);
        // Set after setColor, which replaces the alpha with the color's own.
        paint.setAlpha((int)(255 * ambientAlpha));
        if(multiline)
        {
            textPaint.setColor(textColor);
            textPaint.setAlpha((int) (255 * ambientAlpha));
        }
        if(!multiline)
        {
            canvas.drawText(text, textX, actualY, paint);
            // Only single-line drawing updates bounds; multiline leaves the previous value.
            bounds.set((int) textX, (int) actualY, (int) textX + textBounds.width(), (int) actualY + textBounds.height());
        }
        else
        {
            // The translation is undone right after drawing, so later items see the canvas
            // unshifted.
            canvas.translate(textX, actualY);
            layout.draw(canvas);
            canvas.translate(-textX, -actualY);//undo translation
        }

        if(rotationAnimator != null)
            canvas.rotate(-360f * rotationAnimator.valueAt(globalMs), x, y);
    }


    public Tween getSizeAnimator() {
        return sizeAnimator;
    }


    public void setSizeAnimator(Tween sizeAnimator) {
        this.sizeAnimator = sizeAnimator;
    }

}
