/*
 * Builds a button from a normal image, a pressed image drawn over it, an optional alternate image
 * and a text label, all at one position. The overriding setters push position, size mode, x/y
 * animators and the scale tween to every part, so the parts move together. hitTest tracks the
 * pressed state and restarts the pressed image's alpha tween whenever that state changes. When
 * primaryVisible is false, the alternate image, if any, is drawn instead of the normal pair, and
 * DOWN and OUT touches are ignored.
 */
package com.solsazo.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.tween.TimedTween;
import com.solsazo.scene.tween.Tween;

public class ButtonItem extends OverlayItem {
	private boolean pressed = false;
	public boolean primaryVisible = true;
	public boolean silent = false;	
	private BitmapItem normalImage;
	private BitmapItem pressedImage;
	private BitmapItem alternateImage;
	private TextLabel text = null;
	private OverlayItem overlay = null;
	private Tween tween;
	private final float baseOffset = 0;
	
	
	/**
	 * The label is created before setPosition because the overridden setPosition also moves it,
	 * and reset must run here because hitTest starts the pressed image's alpha tween.
	 */
	public ButtonItem(float xPos, float yPos, String label, Typeface typeface,
			Bitmap normalBitmap, Bitmap pressedBitmap, Bitmap alternateBitmap) {
		normalImage = new BitmapItem(0,0,normalBitmap);
		pressedImage = new BitmapItem(0,0,pressedBitmap);
		// A null alternate bitmap leaves alternateImage null, and every later use checks for that.
		if (alternateBitmap != null) {
			alternateImage = new BitmapItem(0,0,alternateBitmap);
			// BitmapItem multiplies paint alpha by opacityScale, so a distinct alternate image
			// draws at half opacity.
			if (normalBitmap != alternateBitmap)
				alternateImage.opacityScale = .5f;
		}
		
		text = new TextLabel(0,0,.04f);
		setPosition(xPos, yPos);
		text.setText(label);
		text.paint.setTypeface(typeface);
		text.textColor = Color.WHITE;
		text.outlined = false;
		text.verticalAlign = VerticalAlign.fontMiddle;
		reset();
	}
	
	public void setTextSize(float sz) {
		text.relativeSize = sz;
	}
	
	/**
	 * The normal and pressed images swap bitmaps in place; a null alternate keeps whatever
	 * alternate image already exists.
	 */
	public void setImages(Bitmap normalBitmap, Bitmap pressedBitmap, Bitmap alternateBitmap) {
		normalImage.bitmap = normalBitmap;
		pressedImage.bitmap = pressedBitmap;
		if (alternateBitmap != null) {
			if (alternateImage == null) {
				alternateImage = new BitmapItem(0,0,alternateBitmap);
				if (normalBitmap != alternateBitmap)
					alternateImage.opacityScale = .5f;
				// The new image takes the place, size mode and tweens the others already have.
				alternateImage.setPosition(posX, posY);
				alternateImage.setSizeMode(sizeMode);
				alternateImage.setXAnimator(xAnimator);
				alternateImage.setYAnimator(yAnimator);
				alternateImage.setScaleTween(tween);
			}
			else
				alternateImage.bitmap = alternateBitmap;
		}
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
	
	@Override
	public void setXAnimator(Tween xAnimator) {
		normalImage.setXAnimator(xAnimator);
		pressedImage.setXAnimator(xAnimator);
		if (alternateImage != null)
			alternateImage.setXAnimator(xAnimator);
		text.setXAnimator(xAnimator);
		super.setXAnimator(xAnimator);
	}
	

	@Override
	public void setYAnimator(Tween yAnimator) {
		normalImage.setYAnimator(yAnimator);
		pressedImage.setYAnimator(yAnimator);
		if (alternateImage != null)
			alternateImage.setYAnimator(yAnimator);
		text.setYAnimator(yAnimator);
		super.setYAnimator(yAnimator);
	}

	/**
	 * The tween is kept so that an alternate image created later by setImages gets the same scale.
	 */
	public void setTween(Tween animator) {
		normalImage.setScaleTween(animator);
		pressedImage.setScaleTween(animator);
		if (alternateImage != null)
			alternateImage.setScaleTween(animator);
		text.setSizeAnimator(animator);
		this.tween = animator;
	}

	/**
	 * Returns true only when the pressed state flips and the button is not silent; the scene view
	 * plays a click on that for DOWN. Example: DOWN while unpressed returns true, a repeated DOWN
	 * returns false, and UP then unpresses and returns true again.
	 */
	@Override
	public boolean hitTest(TouchAction action, long time) {
		boolean result = false;
		if (isVisible())
			if ((action != TouchAction.DOWN) || primaryVisible)	
				if ((action != TouchAction.OUT) || primaryVisible)	{
					boolean newState = action == TouchAction.DOWN;
					// check if the pressed state changed
					if (newState != pressed) {
						pressedImage.alpha.start(time);				
						pressed = newState;
						result = !silent;
					}		
			}
		return result;
	}
	
	/**
	 * The pressed and alternate images are left out here; the pressed image keeps the tween set by
	 * reset.
	 */
	@Override
	public void setAlpha(Tween anim) {
		normalImage.setAlpha(anim);
		text.setAlpha(anim);
		super.setAlpha(anim);
	}
	
	public void reset() {
		normalImage.setAlpha(null);
		text.setAlpha(null);
		pressedImage.setAlpha(new TimedTween(1, 0, 150, -5000));
	}


	@Override
	public void setPosition(float left, float top) {
		super.setPosition(left, top);
		normalImage.setPosition(left, top);
		pressedImage.setPosition(left, top);
		if (alternateImage != null) 
			alternateImage.setPosition(left, top);
		text.setPosition(left, top + baseOffset);
	}


	@Override
	public void setSizeMode(PositionMode sizeMode) {
		normalImage.setSizeMode(sizeMode);
		pressedImage.setSizeMode(sizeMode);
		if (alternateImage != null) 
			alternateImage.setSizeMode(sizeMode);
		text.setSizeMode(sizeMode);
		this.sizeMode = sizeMode;
	}
	
	@Override
	public void draw(Canvas canvas, long globalMs) {
		if (visible) {
			
			if (primaryVisible) {
				normalImage.draw(canvas, globalMs);		
				pressedImage.draw(canvas, globalMs);
				text.draw(canvas, globalMs);
			}
			else if (alternateImage != null) {
				alternateImage.draw(canvas, globalMs);
				text.draw(canvas, globalMs);
			}
			else { 
				normalImage.draw(canvas, globalMs);		
				pressedImage.draw(canvas, globalMs);
				text.draw(canvas, globalMs);
			}
			if (overlay != null)
				overlay.draw(canvas, globalMs);
			// The button's bounds follow the normal image's bounds from its last draw, so hit
			// testing uses them even while the alternate image is shown.
			bounds = normalImage.bounds;				
		}
	}


}
