package com.solsazo.speedreadingcoach.drill;

/**
 * States of VisionSpanScreen's tick() machine. Timed states advance after a delay, while IDLE
 * waits for a touch.
 */
enum DrillState5 {
	HIDE_MSG,
	START_DRILL,
	DRILL_OVER, // Game over, drill has finished
	CHANGE_LETTERS,
	LETTERS_FADE_OUT,	
	IDLE, // Waiting for user input
	PRE_DRILL // Initial delay before the letters fade
}
