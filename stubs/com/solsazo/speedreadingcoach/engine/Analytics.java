package com.solsazo.speedreadingcoach.engine;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here. Each event is only written to the
 * log with android.util.Log; nothing is sent.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getClass().getSimpleName());
	}

	public static void startSession(Context context) {
		Log.i(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context) {
		Log.i(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static void trackPageView(String page) {
		Log.i(TAG, "page view " + page);
	}

	public static void trackDrillStart(ExerciseType type, int level) {
		Log.i(TAG, "drill start " + type + " " + level);
	}

	public static void trackDrillComplete(ExerciseType type, int level, int score) {
		Log.i(TAG, "drill complete " + type + " " + level + " score " + score);
	}

	public static void trackSpeedReaderStart(String title) {
		Log.i(TAG, "speed reader start " + title);
	}

	public static void trackSpeedReaderComplete(String title) {
		Log.i(TAG, "speed reader complete " + title);
	}
}
