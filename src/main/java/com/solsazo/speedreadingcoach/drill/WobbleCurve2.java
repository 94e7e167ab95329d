/*
 * Returns a cos(20πt) swing (a 100 ms period) whose 0.025 amplitude decays by exp(-10t); any value
 * below 0.001 is returned as 0, so results stay between 0 and 0.025.
 */
package com.solsazo.speedreadingcoach.drill;

import com.solsazo.scene.tween.TimeCurve;

/**
 * Decaying oscillation played on a wrong tap.
 */
class WobbleCurve2 implements TimeCurve {

    final SchulteView2 view;

    WobbleCurve2(SchulteView2 schulteView2) {
        this.view = schulteView2;
    }

    @Override
    public double valueAt(long elapsedMillis) {
        double rawTime = (double) elapsedMillis / 1000;
        double oscillation = Math.cos(rawTime * 20 * Math.PI) * 0.025 * Math.exp(-10 * rawTime);

        if (oscillation < 0.001) {
            oscillation = 0;
        }

        return oscillation;
    }
}
