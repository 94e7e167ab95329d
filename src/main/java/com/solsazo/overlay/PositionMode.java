package com.solsazo.overlay;

/**
 * resolveX and resolveY turn any mode they don't handle into position 0.
 */
public enum PositionMode
{
    /**
     * Position is relative to the smaller dimension, so that positions and sizes remain consistent whether the device
     * is in portrait or landscape mode.
     */
    RelMinor,

    /** Relative to the overall width. */
    Relative,

    /** In absolute pixels */
    Absolute,
}
