package com.solsazo.speedreadingcoach.engine;

/**
 * Names form part of stored score keys, so renaming one loses its saved scores.
 */
public enum ExerciseType {
	SPEEDREAD,VISIONSPAN,SCHULTE
}
