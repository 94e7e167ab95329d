/*
 * Runnable that calls the reader's onTimerTick once per run.
 */
package com.solsazo.speedreadingcoach.activities;

class ReaderRefresher implements Runnable
{
	final DialogReader reader;

	ReaderRefresher(DialogReader reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		reader.onTimerTick();
	}
}
