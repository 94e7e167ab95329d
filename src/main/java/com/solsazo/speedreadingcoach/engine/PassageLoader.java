/*
 * Each load resets the three static results and starts one thread, which opens the file, reads the
 * rest of it into text and then sets loaded. The instance only carries the activity and the file
 * name to that thread; all results live in static fields shared by every load.
 */
package com.solsazo.speedreadingcoach.engine;

import android.app.Activity;

import java.io.IOException;

/**
 * Reads a whole document through PageReader on a background thread. The results are static and
 * polled: getText is only meaningful once isLoaded is true and isFailed is false.
 */
public class PassageLoader implements Runnable {

	/**
	 * These fields are volatile so the polling thread sees the loader thread's writes. Writing
	 * loaded last publishes text and failed along with it.
	 */
	private static volatile boolean loaded = false;
	private static volatile boolean failed = false;
	private static volatile String text = "";

	private final Activity activity;
	private final String fileName;

	private PassageLoader(Activity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	/**
	 * Flags are cleared before the thread starts, so polling never sees the previous result.
	 */
	public static void load(Activity activity, String fileName) {
		text = "";
		loaded = false;
		failed = false;
		new Thread(new PassageLoader(activity, fileName)).start();
	}

	@Override
	public void run() {
		try {
			// A file that cannot be opened sets failed and leaves text empty.
			if (PageReader.openDocument(activity, fileName)) {
				text = PageReader.readRemainingText();
			} else {
				failed = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		}
		// Set last, so text and failed are final once loaded is seen.
		loaded = true;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public static boolean isFailed() {
		return failed;
	}

	public static String getText() {
		return text;
	}
}
