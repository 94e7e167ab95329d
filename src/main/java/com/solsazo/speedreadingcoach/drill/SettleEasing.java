/*
 * Settle curve: 0.75 at t = 0, rising toward 1.0 as 0.25·e^(-20 t/1000) decays, and exactly 1.0
 * after about 276 ms.
 */
package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

// settle for getting the cell in its place
class SettleEasing implements TimeCurve {
	final SchulteScreen owner;

	SettleEasing(SchulteScreen owner) {
		this.owner = owner;
	}

	@Override
	public double valueAt(long t) {
		double x = t / 1000.0;
		double k = 20.0;
		double amp = 0.25;
		double v = amp * Math.exp(-k * x);
		v = v < 0.001 ? 0 : v;
		return 1.0 - v;
	}

}
