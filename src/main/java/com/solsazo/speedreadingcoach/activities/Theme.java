/*
 * Each constant pairs a background and a foreground ARGB colour, given to the constructor in that
 * order and read back unchanged by the getters. Sepia uses literal colour values.
 */
package com.solsazo.speedreadingcoach.activities;

import android.graphics.Color;

/**
 * Colour themes of DialogReader. The names are shown on screen and stored as the saved theme, so
 * renaming one loses the saved choice.
 */
public enum Theme {
	Light(Color.WHITE, Color.BLACK),
	Dark(Color.BLACK, Color.LTGRAY),
	Sepia(0xFFF4ECD8, 0xFF5B4636);

	private final int backgroundColor;
	private final int foregroundColor;

	Theme(int backgroundColor, int foregroundColor) {
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}
}
