package com.solsazo.speedreadingcoach;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {

	final TestReader reader;
	
	AutoScrollTask(TestReader r) {
		reader = r;
	}

	@Override
	public void run() {
		// Each timer run scrolls the reader's scroll view down by one pixel.
		reader.scrollView.smoothScrollBy(0, 1);
	}
	
}
