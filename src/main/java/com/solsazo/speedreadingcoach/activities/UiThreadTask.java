/*
 * Timer task that moves each tick onto the activity's UI thread, where the wrapped runnable runs
 * instead of on the timer's thread.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;

import java.util.TimerTask;

class UiThreadTask extends TimerTask
{
	final DialogReader reader;
	private final Activity activity;
	private final Runnable runnable;

	UiThreadTask(DialogReader reader, Activity activity,
			Runnable r) {
		this.reader = reader;
		this.activity = activity;
		this.runnable = r;
	}

	@Override
	public void run() {
		activity.runOnUiThread(runnable);
	}

}
