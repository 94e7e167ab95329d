package com.solsazo.speedreadingcoach;

import android.os.Looper;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {

	final TestReader reader;
	
	AutoScrollTask(TestReader r) {
		reader = r;
	}

	@Override
	public void run() {
		// Each timer run scrolls the reader's scroll view down by one pixel. The timer runs this on
		// its own thread, so the task hands itself to the UI thread, which scrolls.
		if (Looper.myLooper() == Looper.getMainLooper())
			reader.scrollView.smoothScrollBy(0, 1);
		else
			reader.runOnUiThread(this);
	}
	
}
