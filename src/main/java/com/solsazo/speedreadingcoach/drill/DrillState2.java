/*
 * Phases that SchulteView's tick and touch handling step through.
 */
package com.solsazo.speedreadingcoach.drill;

enum DrillState2 {
	HIDE_MSG,
	START_DRILL,
	DRILL_OVER,
	IDLE,
	DRILL_ACTIVE
}
