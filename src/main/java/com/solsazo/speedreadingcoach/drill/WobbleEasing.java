/*
 * Damped 10 Hz wobble offset that starts at 0.025 when t is 0; any value below 0.001, negatives
 * included, becomes 0.
 */
package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

// wobble for incorrect cell
class WobbleEasing implements TimeCurve {
	final SchulteScreen owner;

	WobbleEasing(SchulteScreen owner) {
		this.owner = owner;
	}

	@Override
	public double valueAt(long t) {
		double x = t / 1000.0;
		double v = 0.025 * Math.cos(20.0 * x * Math.PI) * Math.exp(-10 * x);
		return v < 0.001 ? 0 : v;
	}
	
}
