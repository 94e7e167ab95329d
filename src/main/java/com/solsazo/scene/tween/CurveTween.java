/*
 * Feeds a TimeCurve the milliseconds elapsed since startMs and narrows its double result to float.
 * Both start and toggle only move that origin, so toggling restarts the curve.
 */
package com.solsazo.scene.tween;

/**
 * Follows a curve from its start.
 */
public class CurveTween extends Tween {
    private final TimeCurve curve;
    private long startMs;

    public CurveTween(TimeCurve curve, long startMs) {
        this.curve = curve;
        this.startMs = startMs;
    }

    @Override
    public float valueAt(long ms) {
        return (float) curve.valueAt(ms - startMs);
    }

    @Override
    public void start(long ms) {
        startMs = ms;
    }

    @Override
    public void toggle(long ms) {
        start(ms);
    }
}
