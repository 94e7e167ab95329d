/*
 * Calls start on the activity's exerciseView. The button index is ignored, so any button wired to
 * this listener resumes the drill.
 */
package com.solsazo.speedreadingcoach.activities;

import android.content.DialogInterface;

/**
 * No on DrillActivity's Back confirmation: the drill was stopped before the dialog showed, so it
 * starts again where it was.
 */
class DrillResetListener implements DialogInterface.OnClickListener
{
	final DrillActivity activity;

	DrillResetListener(DrillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.exerciseView.start();
	}
}
