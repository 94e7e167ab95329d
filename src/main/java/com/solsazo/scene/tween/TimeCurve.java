/*
 * One method maps elapsed milliseconds to a value; CurveTween calls it with ms minus its start.
 */
package com.solsazo.scene.tween;

/**
 * A value as a function of the milliseconds since it started.
 */
public interface TimeCurve {
    double valueAt(long ms);
}
