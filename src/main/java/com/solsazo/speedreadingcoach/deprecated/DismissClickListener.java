package com.solsazo.speedreadingcoach.deprecated;

import android.app.Dialog;
import android.view.View;

/**
 * simple dismiss handler to close the dialog, pass in the dialog so that the
 * click can dismiss the one that called it
 */
class DismissClickListener implements View.OnClickListener {
	
	final FileDialog dialog;
	private final Dialog dialog2;

	DismissClickListener(FileDialog dialog, Dialog dialog2) {
		this.dialog = dialog;
		this.dialog2 = dialog2;
	}

	@Override
	public void onClick(View v) {
		// Closes the dialog without setting selectedPath, so nothing is reported as chosen.
		dialog2.dismiss();
		return;
	}
}
