/*
 * Stops the given reader view, then finishes the given activity; SpeedReaderView posts it 100 ms
 * after a Back tap.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;

class ExitTask implements Runnable {
	final SpeedReaderView view;
	private final Activity activity;
	
	ExitTask(SpeedReaderView v, Activity a) {
		view = v;
		activity = a;
	}
	
	@Override
	public void run() {
		view.stop();
		activity.finish();
		
	}
}
