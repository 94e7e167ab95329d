/*
 * Calls resumeReader on the activity's readerView for any button it is attached to, and does
 * nothing else.
 */
package com.solsazo.speedreadingcoach.activities;

import android.content.DialogInterface;

/**
 * No in the exit confirmation: the reader scrolls on if it was scrolling before Back paused it.
 */
class SpeedReaderResetListener implements DialogInterface.OnClickListener {
	final SpeedReaderActivity reader;

	SpeedReaderResetListener(SpeedReaderActivity reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		reader.readerView.resumeReader();
	}
}
