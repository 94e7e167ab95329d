/*
 * Dialog button handler that cancels the dialog whose button was pressed, whatever button id it
 * receives.
 */
package com.solsazo.speedreadingcoach.activities;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
	final DialogReader reader;

	CancelListener(DialogReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
