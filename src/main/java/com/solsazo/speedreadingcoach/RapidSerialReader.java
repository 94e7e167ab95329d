/*
 * Custom view that draws one word with one highlighted letter. All drawing uses a single Paint
 * whose size is baseTextSize times fontScale, converted from sp to pixels. The paint's colour is
 * switched while the three parts of the word are drawn. Size and typeface changes ask for a new
 * layout, because the measured height depends on the font metrics.
 */
package com.solsazo.speedreadingcoach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows one word centred in the view. The middle letter, (length - 1) / 2, is drawn in the
 * highlight colour and the rest in the text colour. setText redraws at once; colour changes show
 * at the next draw.
 */
public class RapidSerialReader extends View {
	/**
	 * Text size at a font scale of 1, in scaled pixels.
	 */
	private static final float baseTextSize = 40;

	private final Paint paint = new Paint();
	private String text = "";
	private int color = Color.BLACK;
	private int highlightColor = Color.RED;
	private float fontScale = 1.0F;

	public RapidSerialReader(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.SANS_SERIF);
		applyTextSize();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
		// requestLayout is needed because onMeasure sizes the view from this paint's font metrics.
		requestLayout();
		invalidate();
	}

	/**
	 * A scale of 1 gives the base size of 40 sp, 0.5 half of it.
	 */
	public void setFontSize(float scale) {
		fontScale = scale;
		applyTextSize();
		requestLayout();
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setHighlightColor(int color) {
		highlightColor = color;
	}

	private void applyTextSize() {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				baseTextSize * fontScale, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With wrap_content the view is one line of text high.
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The height is the font's ascent-to-descent span rounded up, plus vertical padding, and
		// resolveSize lets an exact or smaller at-most spec override it. The width takes the
		// parent's spec size unless the spec is unspecified.
		int lineHeight = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text.length() == 0)
			return;

		// Example: "reading" has length 7, so mid is 3 and the parts are "rea", "d" and "ing". A
		// one-letter word gives empty before and after parts. An even length picks the left one of
		// the two middle letters.
		int mid = (text.length() - 1) / 2;
		String before = text.substring(0, mid);
		String middle = text.substring(mid, mid + 1);
		String after = text.substring(mid + 1);

		// The whole word is centred; its parts are drawn one after another from the left edge.
		float x = (getWidth() - paint.measureText(text)) / 2;
		// The baseline centres the glyph box vertically: ascent is negative, so subtracting half
		// of ascent plus descent moves the baseline down from the middle.
		Paint.FontMetrics fm = paint.getFontMetrics();
		float y = getHeight() / 2 - (fm.ascent + fm.descent) / 2;

		// The colour is set before every part because the paint is shared; the last call leaves it
		// at the text colour.
		paint.setColor(color);
		canvas.drawText(before, x, y, paint);
		x += paint.measureText(before);
		paint.setColor(highlightColor);
		canvas.drawText(middle, x, y, paint);
		x += paint.measureText(middle);
		paint.setColor(color);
		canvas.drawText(after, x, y, paint);
	}
}
