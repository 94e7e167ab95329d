package com.solsazo.scene.layout;

import android.graphics.RectF;

import com.solsazo.overlay.GroupItem;

/**
 * 
 * Split layout creates two columns and moves a half of items to
 * each column. Layout for regular layout algorithm is reused
 * to layout each column.
 * 
 * In current implementation assumes number of items to be even 
 *
 */
public class SplitLayout extends LayoutBase {

	/**
	 * Each column is a separate stack. Padding is applied here through the column bounds, not
	 * passed on to the columns.
	 */
	StackLayout leftColumn = new StackLayout();
	StackLayout rightColumn = new StackLayout();
	// horizontal spacing between 2 columns 
	protected float gutter = 0;
	
	public GroupItem layout() {
		float centreX = (bounds.left + bounds.right) / 2;		
		// The gutter is split evenly on either side of the centre line.
		RectF leftBounds = new RectF(
				bounds.left + paddingLeft, 
				bounds.top + paddingTop, 
				centreX - gutter / 2, 
				bounds.bottom - paddingBottom);
		
		RectF rightBounds = new RectF(
				centreX + gutter / 2, 
				bounds.top + paddingTop, 
				bounds.right - paddingRight, 
				bounds.bottom - paddingBottom);
		
		leftColumn.setBounds(leftBounds);
		rightColumn.setBounds(rightBounds);
		
		leftColumn.setSizing(itemRatio, gapSize, maxSpacing);
		rightColumn.setSizing(itemRatio, gapSize, maxSpacing);
		
		// Integer division: a count of 5 gives each column 2, leaving the fifth index without a
		// cell.
		leftColumn.setCount(count / 2);
		rightColumn.setCount(count / 2);
		
		GroupItem left = leftColumn.layout();
		GroupItem right = rightColumn.layout();

		GroupItem parent = new GroupItem();
		parent.add(left);
		parent.add(right);
		return parent;
	}

	public void setGutter(float gutter) {
		this.gutter = gutter;
	}

	/**
	 * Indexes below count/2 go to the left column. The rest are re-based to 0 in the right column.
	 */
	public RectF itemRect(int index) {
		return (index  < count/2) ? 
				leftColumn.itemRect(index) : 
				rightColumn.itemRect(index - count/2);		
	}
}
