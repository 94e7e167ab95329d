/*
 * readerView is stopped before finish is called, so the view is halted before the activity closes.
 * The button index is ignored.
 */
package com.solsazo.speedreadingcoach.activities;

import android.content.DialogInterface;

/**
 * Yes in the exit confirmation: stops the reading view, then finishes the activity.
 */
class SpeedReaderExitListener implements DialogInterface.OnClickListener {
	final SpeedReaderActivity reader;

	SpeedReaderExitListener(SpeedReaderActivity reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		reader.readerView.stop();
		reader.finish();
	}
}
