/*
 * Lists the phases that SchulteScreen's per-frame state machine moves through.
 */
package com.solsazo.speedreadingcoach.drill;

enum DrillState {
	HIDE_MSG,
	START_DRILL,
	DRILL_OVER,
	IDLE,
	DRILL_ACTIVE;
}
