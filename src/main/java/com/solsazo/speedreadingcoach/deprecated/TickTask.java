package com.solsazo.speedreadingcoach.deprecated;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Timer task that runs a tick of the RapidSerialReaderActivity
 * on the activity's UI thread
 * 
 * 
 */

class TickTask extends TimerTask {
	private final Activity uiActivity;
	private final Runnable uiTask;
	final RapidSerialReaderActivity activity;

	TickTask(RapidSerialReaderActivity activity, Activity uiActivity, Runnable uiTask) {
		super();
		this.activity = activity;
		this.uiActivity = uiActivity;
		this.uiTask = uiTask;
	}

	@Override
	public void run() {
		// run executes on the Timer's own thread; posting to the UI thread lets onTick update
		// views.
		uiActivity.runOnUiThread(uiTask);
	}
}
