/*
 * Phases of the Schulte drill, advanced by SchulteView2's tick and touch handling.
 */
package com.solsazo.speedreadingcoach.drill;

enum DrillState3 {
    HIDE_MSG,
    START_DRILL,
    DRILL_OVER,
    IDLE,
    DRILL_ACTIVE
}
