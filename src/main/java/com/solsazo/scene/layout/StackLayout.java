package com.solsazo.scene.layout;

import android.graphics.RectF;

import com.solsazo.overlay.GroupItem;
import com.solsazo.overlay.LineShape;

/**
 * 
 * Laying out items in a vertical "stack" layout. If bounds height
 * is greater than possible item size, the equal spacing between 
 * items is added as long as it does not exceed maximum spacing specified. 
 *
 */
public class StackLayout extends LayoutBase {

	protected float spacing = 0;
	
	public GroupItem layout() {
		RectF adjustedBounds = new RectF(
				bounds.left + paddingLeft, 
				bounds.top + paddingTop, 
				bounds.right - paddingRight, 
				bounds.bottom - paddingBottom);
		
		float adjustedWidth = adjustedBounds.width();
		// Tallest item possible once the fixed gaps are removed. With height 400, gapSize 10 and
		// count 3, this gives (400-20)/3 ≈ 126.7. Count must be at least 1.
		float maxItemHeight = (adjustedBounds.height() - gapSize * (count - 1)) / count;
		
		// itemRatio is width over height, so whichever dimension runs out first sets the item
		// size.
		if (adjustedWidth / maxItemHeight > itemRatio) {
			// vertical size is occupying the bound height
			itemHeight = maxItemHeight;
			itemWidth = itemHeight * itemRatio;
		}
		else {
			// horizontal size is occupying the bound width
			itemWidth = adjustedWidth;
			itemHeight = itemWidth / itemRatio;
		}
		// Leftover height is spread over the count-1 gaps. A single item has no gap.
		if (count == 1)
			spacing = 0;
		else	
			spacing = (adjustedBounds.height() - itemHeight * count) / (count - 1);
		
		// tuck items vertically if there is extra space to visually group them 
		spacing = Math.min(spacing, maxSpacing);
		
		// Origin centres the whole stack within the unpadded bounds.
		originX = bounds.left + (bounds.width() - itemWidth) / 2;
		originY = bounds.top + (bounds.height() - itemHeight * count - spacing * (count - 1)) / 2;
		
		
		// The result holds only outline lines: the outer bounds, the padded bounds, and each cell.
		GroupItem container = new GroupItem();
		addBorder(bounds, container);
		addBorder(adjustedBounds, container);
		
		for (int x = 0; x < count; ++x) {
			RectF cell = itemRect(x);
			addBorder(cell, container);					
		}
		return container;
	}

	private void addBorder(RectF rect, GroupItem group) {
		LineShape left = new LineShape(rect.left, rect.top, rect.left, rect.bottom);
		LineShape right = new LineShape(rect.right, rect.top, rect.right, rect.bottom);
		LineShape top = new LineShape(rect.left, rect.top, rect.right, rect.top);
		LineShape bottom = new LineShape(rect.left, rect.bottom, rect.right, rect.bottom);		
		group.add(left);
		group.add(right);
		group.add(top);
		group.add(bottom);
	}

	/**
	 * Valid only after layout(). Index 0 is the top cell.
	 */
	public RectF itemRect(int index) {
		float left = originX;
		float right = originX + itemWidth;
		float top = originY + (itemHeight + spacing) * index;
		float bottom = top + itemHeight;
		
		return new RectF(left, top, right, bottom);
	}
}
