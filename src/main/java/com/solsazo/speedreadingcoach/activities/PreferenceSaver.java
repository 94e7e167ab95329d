/*
 * Runnable that stores the reader's current words-per-minute speed and chosen theme name in shared
 * preferences, committing synchronously on each run.
 */
package com.solsazo.speedreadingcoach.activities;

import android.content.SharedPreferences;

class PreferenceSaver implements Runnable
{
	final DialogReader reader;
	private final SharedPreferences prefs;

	PreferenceSaver(DialogReader reader, SharedPreferences prefs) {
		this.reader = reader;
		this.prefs = prefs;
	}
	
	@Override
	public void run() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pref_speed_spritz", reader.wpm);
		// themeIndex must be a valid index into themes, or this throws before anything is
		// committed.
		editor.putString("pref_speed_spritz_theme", reader.themes[reader.themeIndex].toString());
		editor.commit();
	}
}
