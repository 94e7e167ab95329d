package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

/*
 * A damped cosine shake: starts at its maximum and decays exponentially.
 * Values below 0.001, including negative ones, are returned as zero.
 */
class DampedShakeInterpolator implements TimeCurve {
	final SchulteView3 view;
	
	DampedShakeInterpolator ( final SchulteView3 view) {
		this.view = view;
	}

	@Override
	public double valueAt(final long elapsedTime) {
		final double elapsedSec = elapsedTime / 1000.0;
		// Starts at 0.025. The cosine period is 2 / 20 s, i.e. 100 ms.
		double height = 0.025 * Math.cos (20.0 * elapsedSec * Math.PI); // 100 ms period, 10 Hz
		// Exponential envelope
		height *= Math.exp(-elapsedSec * 10.0);
		// Negative half-cycles become 0, so only positive offsets move the item. From about 322 ms
		// the envelope keeps every value at 0.
		if (height < 0.001) height = 0.0;
		return height;
	}
	
}
