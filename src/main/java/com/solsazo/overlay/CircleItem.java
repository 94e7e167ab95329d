package com.solsazo.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solsazo.scene.tween.Tween;

/**
 * 
 * Class to draw a circle at certain position and size
 *
 */
public class CircleItem extends OverlayItem {
	private float radius = 0;
	private boolean filled = false;
	private Tween sizeTween = null;
	public int style = 0;
	
	public CircleItem(float left, float top, float radius, boolean filled) {
		if (visible) {
			setPosition(left, top);
			this.radius = radius;
			this.filled = filled;
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			if (!this.filled)
				paint.setStyle(Paint.Style.STROKE);
		}
	}

	@Override
	public void draw(Canvas canvasGUI, long globalMs) {
		if (visible) {
			// Position and radius are fractions of the shorter canvas side. On 480x800, a radius
			// of 0.1 is 48 px and posX 0.5 is 240.
			int imgDim = Math.min(canvasGUI.getWidth(), canvasGUI.getHeight());
			// With no alpha tween, the circle is opaque. setColor resets the alpha, so it is set
			// again after each colour.
			int alpha = (int) (getAlpha() == null ? 0xff : 0xff * getAlpha().valueAt(globalMs));
			// canvas center of the circle at the position coordinates
		
			float circleRadius = imgDim * radius;
			if (sizeTween != null)
				circleRadius *= sizeTween.valueAt(globalMs);
			// Style 1 draws black. Any other style draws a gray circle 1.2 times larger behind the
			// white one.
			if (style == 1) {
                paint.setColor(Color.BLACK);
				paint.setAlpha(alpha);
				canvasGUI.drawCircle(posX * imgDim, posY * imgDim, circleRadius, paint);
			}
			else {
                paint.setColor(Color.GRAY);
				paint.setAlpha(alpha);
				canvasGUI.drawCircle(posX * imgDim, posY * imgDim, circleRadius * 1.2f, paint);
				paint.setColor(Color.WHITE);
				paint.setAlpha(alpha);
			}
			canvasGUI.drawCircle(posX * imgDim, posY * imgDim, circleRadius, paint);
		}
	}

	public Tween getSizeTween() {
		return sizeTween;
	}

	public void setSizeTween(Tween sizeTween) {
		this.sizeTween = sizeTween;
	}

}
