package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

/*
 * Starts at 0.75 and rises back to 1.0 with an exponentially decaying dip; the dip drops to zero once below 0.001.
 */
class DecayInterpolator implements TimeCurve {
	final SchulteView3 view;
		
	DecayInterpolator ( final SchulteView3 view) {
		this.view = view;
	}

	@Override
	public double valueAt(final long elapsedTime) {
		// Returns 0.75 at time 0. The dip falls below 0.001 after about 276 ms, and then exactly
		// 1.0 is returned.
		final double elapsedSec = elapsedTime / 1000.0;
		double height = 0.25 * Math.exp(-elapsedSec * 20.0);
		if (height < 0.001) height = 0.0;
		return 1.0 - height;
	}
}
