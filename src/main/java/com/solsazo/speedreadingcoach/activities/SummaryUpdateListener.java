/*
 * Turns a new preference value into its summary text before the value is saved. A list preference
 * shows the readable entry; any other preference shows the value as a string.
 */
package com.solsazo.speedreadingcoach.activities;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows a preference's chosen value as its summary; for a ListPreference that is the entry of the
 * chosen value. The change is always accepted.
 */
class SummaryUpdateListener implements Preference.OnPreferenceChangeListener
{
	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		String stringValue = String.valueOf(value);
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// Example: values {"1", "2"} with entries {"Slow", "Fast"} and the new value "2" give
			// index 1 and the summary "Fast".
			int index = listPreference.findIndexOfValue(stringValue);
			// A value missing from the list leaves the summary empty.
			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
		} else {
			preference.setSummary(stringValue);
		}
		return true;
	}
}
