/*
 * Shows the app settings as a single preference screen loaded from the general preferences XML,
 * with every list preference's summary driven by one shared listener. Because isTablet always
 * returns false, isLegacyMode is always true, so the screen is never multi-pane and onBuildHeaders
 * adds no headers.
 */
package com.solsazo.speedreadingcoach.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.Analytics;

import java.util.List;

/**
 * Activity that shows the app settings
 */
public class SettingsActivity extends PreferenceActivity
{
	// Preference change listener
	private static Preference.OnPreferenceChangeListener preferenceListener = new SummaryUpdateListener();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		addPreferences();
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		Analytics.startSession(this);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		Analytics.endSession(this);
	}

	@SuppressWarnings("deprecation")
	private void addPreferences() {
		// Only do this on older Android API versions
		if(isLegacyMode(this))
		{
			// Add 'general' preferences, defined in the XML file
			addPreferencesFromResource(R.xml.pref_general);
			bindListSummaries(getPreferenceScreen());
		}
	}

	/**
	 * Hands preferenceListener to every ListPreference in group, categories included, and shows
	 * its current value once.
	 */
	private static void bindListSummaries(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			// Recurses first so lists nested inside categories or sub-screens get the listener
			// too.
			if (preference instanceof PreferenceGroup)
				bindListSummaries((PreferenceGroup) preference);
			if (preference instanceof ListPreference) {
				preference.setOnPreferenceChangeListener(preferenceListener);
				// Calls the listener directly with the stored value so the summary is filled in
				// before any change; the listener's return value is ignored here.
				preferenceListener.onPreferenceChange(preference, ((ListPreference) preference).getValue());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		return isTablet(this) && !isLegacyMode(this);
	}

	private static boolean isTablet(Context ctx) 
	{
		// Hard-coded false, so every device is treated as a phone.
		return false;
	}

	private static boolean isLegacyMode(Context ctx)
	{
		// API levels below 11 have no preference headers, so they always use the single-screen
		// layout.
		if(Build.VERSION.SDK_INT < 11)
			return true;
		return  ! isTablet(ctx);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TargetApi(11)
	public void onBuildHeaders(List<Header> target) {
		// Returns without adding headers, so target stays empty.
		if(isLegacyMode(this))
			return;
	}
}
