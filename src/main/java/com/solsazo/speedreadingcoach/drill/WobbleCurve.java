/*
 * Shake offset for a wrongly tapped cell: a cosine with a 100 ms period, starting at 0.025 and
 * decaying by e every 100 ms. The clamp also zeroes each negative swing, and the value stays 0
 * after about 322 ms.
 */
package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

class WobbleCurve implements TimeCurve {
    final SchulteView schulteView;

    WobbleCurve(SchulteView schulteView) {
        this.schulteView = schulteView;
    }

    // Damped oscillation; values below 0.001 are clamped to zero
    @Override
    public double valueAt(long millis) {
        double x = millis / 1000.0;
        double y = 0.025 * Math.cos(x * 20 * Math.PI) * Math.exp(-x * 10);
        return (y < 0.001 ? 0 : y);
    }
}
