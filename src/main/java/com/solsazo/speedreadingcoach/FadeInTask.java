/*
 * Sets the view's started flag so tick scrolls and speed taps count, then fades the status label
 * out over 250.
 */
package com.solsazo.speedreadingcoach;

import com.solsazo.scene.tween.TimedTween;

class FadeInTask implements Runnable {
	final SpeedReaderView view;
	FadeInTask(SpeedReaderView v) {
		view = v;
	}
	
	@Override
	public void run() {
		view.started = true;
		view.statusLabel.setAlpha(new TimedTween(1.0f, 0.0f, 250, view.elapsedTime));
	}
	
}
