/*
 * Lists three horizontal alignment choices for placing an element: left, centre or right.
 */
package com.solsazo.overlay;

public enum HorizontalAlign
{
    left,
    centre,
    right,
}
