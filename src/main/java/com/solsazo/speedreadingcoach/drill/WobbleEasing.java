package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

// wobble for incorrect cell
class WobbleEasing implements TimeCurve {
	/**
	 * Offset swings at 10 Hz inside a 0.025 envelope. Any result under 0.001, including every
	 * negative swing, returns 0.
	 */
	final SchulteScreen owner;

	WobbleEasing(SchulteScreen owner) {
		this.owner = owner;
	}

	@Override
	public double valueAt(long t) {
		double x = t / 1000.0;
		double k = 20.0;
		double s = 0.025;
		double amp = s * Math.cos(k * x * Math.PI);
		double v = amp * Math.exp(-10 * x);
		v = v < 0.001 ? 0 : v;
		return v;
	}
	
}
