/*
 * Draws a grid over gridBounds in absolute canvas coordinates: thin lines at every cell step,
 * thicker lines at every major step, then a stronger outline, all scaled by the optional alpha
 * tween. setSizeMode always forces Absolute, so the scene view never shifts the grid to the canvas
 * centre.
 */
package com.solsazo.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class GridItem extends OverlayItem {
	private RectF gridBounds;
	private float cellWidth;
	private float cellHeight;
	private float majorWidth;
	private float majorHeight;



	
	public GridItem(RectF bounds) {
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		this.gridBounds = bounds;
		this.setSizeMode(PositionMode.Absolute);
	}
	
	/**
	 * All four sizes must be positive before drawing, because a zero step never advances its loop.
	 */
	public void setCellSize(float width, float height, float majorWidth, float majorHeight) {
		this.cellWidth = width;
		this.cellHeight = height;
		this.majorWidth = majorWidth;
		this.majorHeight = majorHeight;
	}
	
	@Override
	public void setSizeMode(PositionMode sizeMode) {
		this.sizeMode = PositionMode.Absolute;
	}
	
	@Override
	public void draw(Canvas canvas, long globalMs) {
		
		if (visible) {		
			float alphaMod = 1;
			if (alpha != null)
				alphaMod = alpha.valueAt(globalMs);
			paint.setAlpha((int) (50 * alphaMod));
			paint.setStrokeWidth(2);
			// Lines start one step in from the edge and stop short of the far edge, which the
			// outline covers: left 0, right 100 and step 25 give lines at x 25, 50 and 75.
			for (float x = gridBounds.left + cellWidth; x < gridBounds.right; x+= cellWidth)  
                canvas.drawLine(x, gridBounds.top, x, gridBounds.bottom, paint);   
            for (float y = gridBounds.top+cellHeight; y < gridBounds.bottom; y+=cellHeight)  
                canvas.drawLine(gridBounds.left, y, gridBounds.right, y, paint);  			
            paint.setAlpha((int) (50 * alphaMod));
			paint.setStrokeWidth(4);
			for (float x = gridBounds.left + majorWidth; x < gridBounds.right; x+= majorWidth)  
                canvas.drawLine(x, gridBounds.top, x, gridBounds.bottom, paint);   
            for (float y = gridBounds.top+majorHeight; y < gridBounds.bottom; y+=majorHeight)  
                canvas.drawLine(gridBounds.left, y, gridBounds.right, y, paint);  			
            paint.setAlpha((int) (100 * alphaMod));
            canvas.drawRect(gridBounds, paint);            
		}
	}

}
