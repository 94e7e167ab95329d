/*
 * Passes each timer tick on to the reader: run() calls onTick on the activity, on whichever thread
 * runs it.
 */
package com.solsazo.speedreadingcoach.deprecated;

class ActivityTickRunnable implements Runnable {
	
	final RapidSerialReaderActivity activity;
			
	ActivityTickRunnable(RapidSerialReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onTick();
	}

}
