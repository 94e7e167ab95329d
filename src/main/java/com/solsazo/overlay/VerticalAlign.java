package com.solsazo.overlay;

/**
 * TextLabel's draw switches on these values to work out the text baseline from y.
 */
public enum VerticalAlign
{
    /** Use the top of the element. */
    top,

    /**
     * Centre the measured bounds of the element vertically.
     */
    absMiddle,

    /**
     * Shift the position by the descent of the font used to display the element.
     */
    fontMiddle,

    /** Use the bottom of the element. */
    bottom,
}
