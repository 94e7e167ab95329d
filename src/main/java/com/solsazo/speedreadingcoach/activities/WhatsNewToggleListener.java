/*
 * Writes the check box state, inverted, to the pref_whatsnew flag in the default shared
 * preferences as soon as the box changes. The stored context is used to reach those preferences.
 */
package com.solsazo.speedreadingcoach.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/**
 * The What's New check box: checked means "don't show again", so pref_whatsnew becomes false;
 * unchecked makes it true again.
 */
class WhatsNewToggleListener implements CompoundButton.OnCheckedChangeListener
{
	private final Context context;
	final HomeActivity activity;

	WhatsNewToggleListener(Context context, HomeActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The same preferences HomeActivity reads pref_whatsnew from.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Example: checking the box stores false, and unchecking it stores true.
		editor.putBoolean("pref_whatsnew", !isChecked);
		// commit writes synchronously, so the flag is stored before this handler returns.
		editor.commit();
	}
}
