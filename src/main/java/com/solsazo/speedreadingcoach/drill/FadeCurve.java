/*
 * Curve for SchulteView to apply to a correctly tapped letter cell: 0.75 at 0 ms, about 0.97 at
 * 100 ms, exactly 1 after about 276 ms.
 */
package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

class FadeCurve implements TimeCurve {
    final SchulteView schulteView;

    FadeCurve(SchulteView schulteView) {
        this.schulteView = schulteView;
    }

    // Rises quickly from 0.75 toward 1
    @Override
    public double valueAt(long millis) {
        double x = millis / 1000.0;
        double y = Math.exp(-x * 20) * 0.25;
        return 1-(y < 0.001 ? 0 : y);
    }
}
