package com.solsazo.scene.layout;

import android.graphics.RectF;

/**
 * 
 * Helper class for laying out items in the user interface. Supports "stack" and "split" 
 * layout algorithms. "Stack" layout puts items in one column as wide as the bounds. 
 * "Split" algorithm divides bounds in two columns and puts the first half of the items 
 * in the left and the rest in the right column.
 *
 */
public abstract class LayoutBase {

	// parameters for layout
	protected RectF bounds = null;
	/**
	 * Padding is applied inside bounds by subclasses.
	 */
	protected float paddingTop = 0;
	protected float paddingBottom = 0;
	protected float paddingLeft = 0;
	protected float paddingRight = 0;
	protected int count = 0;
	/**
	 * Item width divided by item height.
	 */
	protected float itemRatio = 0;
	/**
	 * Gap reserved between items when computing the largest item height. The actual gap is the
	 * computed spacing.
	 */
	protected float gapSize = 0;
	// maximum space between items
	protected float maxSpacing = 0;
	
	// layout geometry - output 
	protected float itemWidth = 0;
	protected float itemHeight = 0;
	protected float originX = 0;
	protected float originY = 0;
	
	/**
	 * The reference is stored as given, not copied.
	 */
	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}


	public void setPadding(float paddingTop, float paddingBottom, float paddingLeft, float paddingRight) {
		this.paddingTop = paddingTop; 
		this.paddingBottom = paddingBottom; 
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;		
	}

	public void setSizing(float itemRatio, float gapSize, float maxSpacing) {
		this.itemRatio = itemRatio;
		this.gapSize = gapSize;
		this.maxSpacing = maxSpacing;		
	}

	public void setCount(int count) {
		this.count = count;
	}

	
}
