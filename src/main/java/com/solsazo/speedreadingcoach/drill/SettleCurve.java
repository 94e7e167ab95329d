/*
 * Returns a factor that starts at 0.75 and rises toward 1.0 with exp(-20t), snapping to exactly
 * 1.0 once the gap falls below 0.001, about 276 ms in.
 */
package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

/**
 * Damped ease from 0.75 toward 1.0, played on a correct tap.
 */
class SettleCurve implements TimeCurve {

    final SchulteView2 view;

    SettleCurve(SchulteView2 schulteView2) {
        this.view = schulteView2;
    }

    @Override
    public double valueAt(long elapsedMillis) {
        double val = Math.exp((double) elapsedMillis / 1000 * -20) * 0.25;

        if (val < 0.001) {
            val = 0;
        }

        return 1.0 - val;
    }
}
