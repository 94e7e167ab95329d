/*
 * Lists twelve named states as a plain enum, with no fields, methods or transitions.
 */
package com.solsazo.speedreadingcoach.drill;

enum WordFlashState {
	IDLE, SHOW_DOT, HIDE_DOT, SHOW_WORD, HIDE_WORD, ENABLE_MENU, HIDE_MENU, END_DRILL, WAIT_MSG, HIDE_MSG, DRILL_RESULT, DRILL_OVER
}
