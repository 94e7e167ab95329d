package com.solsazo.speedreadingcoach;

class LoadTextTask implements Runnable {
	final SpeedReaderView view;
	
	LoadTextTask(SpeedReaderView v) {
		view = v;
	}

	@Override
	public void run() {
		// Opens the real document at the start position, then fills every line label; a file that
		// fails to open leaves the lines as they are.
		if (view.loadFile(false)) {
			view.refillLines();
		}
	}
}
