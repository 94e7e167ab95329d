/*
 * run calls startActivity on activity with the stored intent. owner is stored alongside it, but
 * run reads only activity and intent, so the two may differ.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent from the given activity when the posted delay has passed.
 */
class StartActivityRunnable implements Runnable {
	final Activity owner;
	private final Activity activity;
	private final Intent intent;

	StartActivityRunnable(Activity owner, Activity activity, Intent intent) {
		this.owner = owner;
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
