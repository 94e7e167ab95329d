/*
 * Draws the inner item four times, once at each canvas corner inset 10 pixels, turned 0, 90, 180
 * and 270 degrees. Coordinates are measured from the canvas centre, and setAlpha reaches the inner
 * item so all four copies share one alpha tween.
 */
package com.solsazo.overlay;

import android.graphics.Canvas;

import com.solsazo.scene.tween.Tween;

public class CornerMarks extends OverlayItem {
	private OverlayItem inner;
	
	public CornerMarks(OverlayItem inner) {
		this.inner = inner;
		this.setSizeMode(PositionMode.Absolute);
	}
	
	@Override
	public void setSizeMode(PositionMode sizeMode) {
	}

	@Override
	public void draw(Canvas canvas, long globalMs) {
		if (visible) {
			int cw = canvas.getWidth(), ch = canvas.getHeight();
			final int m = 10;
			int xc = 0;
			int yc = 0;
			drawCorner(canvas,globalMs, xc - cw/2 + m, yc -ch/2 + m,0);
			drawCorner(canvas,globalMs, xc + cw/2 - m, yc -ch/2 + m,90);
			drawCorner(canvas,globalMs, xc + cw/2 - m, yc +ch/2 - m,180);
			drawCorner(canvas,globalMs, xc - cw/2 + m, yc +ch/2 - m,270);
		}
	}

	@Override
	public void setAlpha(Tween alpha) {
		inner.setAlpha(alpha);
		super.setAlpha(alpha);
	}

	/**
	 * Translation and rotation are undone in reverse order so the next corner starts from the same
	 * transform.
	 */
	private void drawCorner(Canvas canvas, long globalMs, int xc, int yc, int angle) {
		int ang = angle % 360;
		canvas.translate(xc, yc);
		canvas.rotate(ang);
		inner.draw(canvas, globalMs);
		canvas.rotate(-ang);
		canvas.translate(-xc, -yc);
	}
}
