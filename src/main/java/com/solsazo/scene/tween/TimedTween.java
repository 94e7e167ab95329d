/*
 * Linear tween from one value to another. toggle swaps the two ends and moves startMs so that the
 * value carries on from where it stands, without a jump.
 */
package com.solsazo.scene.tween;

/**
 * Goes linearly from one value to another in duration ms, holding the first value before its
 * start and the second after its end, unless it repeats.
 */
public class TimedTween extends Tween {
    public boolean repeat = false;
    private float from;
    private float to;
    private long startMs;

    public TimedTween(float from, float to, long duration, long startMs) {
        this.from = from;
        this.to = to;
        this.duration = duration;
        this.startMs = startMs;
    }

    @Override
    public float valueAt(long ms) {
        long elapsed = ms - startMs;
        if (elapsed <= 0) return from;
        if (duration <= 0) return to;
        if (elapsed >= duration) {
            if (!repeat) return to;
            // With repeat on, elapsed 225 and duration 100 wrap to 25, which is a quarter of the
            // way.
            elapsed %= duration;
        }
        return from + (to - from) * elapsed / duration;
    }

    @Override
    public void start(long ms) {
        startMs = ms;
    }

    @Override
    public void toggle(long ms) {
        long elapsed = Math.max(0, Math.min(duration, ms - startMs));
        float swap = from;
        from = to;
        to = swap;
        // the way back starts where the tween stands now
        startMs = ms - (duration - elapsed);
    }
}
