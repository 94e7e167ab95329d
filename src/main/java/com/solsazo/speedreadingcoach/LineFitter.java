/*
 * Accepts a string only when the reader's textPaint measures it narrower than the canvas width
 * minus 100 pixels.
 */
package com.solsazo.speedreadingcoach;

import com.solsazo.speedreadingcoach.engine.WordFilter;

class LineFitter implements WordFilter {
	final SpeedReaderView view;
	LineFitter(SpeedReaderView v) {
		view = v;
	}
	
	@Override
	public boolean accepts(String w) {
		return view.textPaint.measureText(w) < view.canvasWidth-100;
	}
	
}
