/*
 * Shows the upgrade prompt, casting the view's appContext to an Activity; updateSpeed posts it
 * when a free speed exceeds its limit.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;

import com.solsazo.speedreadingcoach.engine.PremiumManager;

class ImmersiveModeTask implements Runnable {
	final SpeedReaderView view;
	
	ImmersiveModeTask(SpeedReaderView v) {
		view = v;
	}
	
	@Override
	public void run() {
		PremiumManager.promptUpgrade((Activity)view.appContext);
	}
}
