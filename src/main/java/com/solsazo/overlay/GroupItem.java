/*
 * Holds overlay items and forwards alpha, x/y animators and size mode to every child before
 * keeping them itself. While visible, it draws the children in insertion order.
 */
package com.solsazo.overlay;

import android.graphics.Canvas;

import com.solsazo.scene.tween.Tween;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupItem extends OverlayItem {
	protected ArrayList children = new ArrayList();
	
	@Override
	public void setAlpha(Tween anim) {
		Iterator iter = children.iterator();
		while (iter.hasNext())
			((OverlayItem) iter.next()).setAlpha(anim);
			
		super.setAlpha(anim);
	}

	@Override
	public void setXAnimator(Tween xAnimator) {
		Iterator iter = children.iterator();
		while (iter.hasNext())
			((OverlayItem) iter.next()).setXAnimator(xAnimator);
		super.setXAnimator(xAnimator);

	}

	@Override
	public void setYAnimator(Tween yAnimator) {
		Iterator iter = children.iterator();
		while (iter.hasNext())
			((OverlayItem) iter.next()).setYAnimator(yAnimator);
		super.setYAnimator(yAnimator);
	}

	@Override
	public void setSizeMode(PositionMode sizeMode) {
		Iterator iter = children.iterator();
		while (iter.hasNext())
			((OverlayItem) iter.next()).setSizeMode(sizeMode);
		super.setSizeMode(sizeMode);
	}
	
	/**
	 * The group's current tweens are copied straight into the new item's fields, bypassing its
	 * overriding setters, so a nested group's own children do not receive them; size mode is not
	 * copied.
	 */
	public void add(OverlayItem item) {
		item.alpha = alpha;
		item.xAnimator = xAnimator;
		item.yAnimator = yAnimator;
		children.add(item);
	}
	
	@Override
	public void draw(Canvas canvas, long globalMs) {
		if (visible) {
			Iterator iter = children.iterator();
			while (iter.hasNext())
				((OverlayItem) iter.next()).draw(canvas, globalMs);
		}
	}
}
