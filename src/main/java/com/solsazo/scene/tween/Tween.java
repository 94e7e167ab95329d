/*
 * Base for scene tweens: subclasses keep their own start time, which start and toggle move.
 * duration is public; TimedTween sets it and CurveTween leaves it at 0.
 */
package com.solsazo.scene.tween;

/**
 * A value that changes over time, read by the items of a scene at the scene's clock.
 */
public abstract class Tween {
    public long duration;

    public abstract float valueAt(long ms);

    /** Plays the tween again from ms. */
    public abstract void start(long ms);

    /** Plays the tween back the other way from ms. */
    public abstract void toggle(long ms);
}
