/*
 * Finishes the DrillActivity given at construction whenever its dialog button is pressed, whatever
 * the which value is.
 */
package com.solsazo.speedreadingcoach.activities;

import android.content.DialogInterface;

/**
 * Yes on DrillActivity's Back confirmation: leaves the drill.
 */
class DrillExitListener implements DialogInterface.OnClickListener
{
	final DrillActivity activity;

	DrillExitListener(DrillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
