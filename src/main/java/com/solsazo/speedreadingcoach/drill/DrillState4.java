package com.solsazo.speedreadingcoach.drill;

// States for Schulte Exercise

enum DrillState4 {
	
	HIDE_MSG,  // state for help -> start (fade help out)
	START_DRILL, // hide help, start test for real
	DRILL_OVER,  // event from the drill, stateElapsed > 250ms (show scorecard)
	IDLE, // just redrew scoreCard, or awaiting Start Drill
	/**
	 * Cell taps are judged only in this state, and tick() refreshes the timer every frame.
	 */
	DRILL_ACTIVE
	
}
