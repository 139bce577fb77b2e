package com.brinorix.odesk;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings: whether the sliding menu opens at start
 *
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The checkbox writes "showmenu" to the default preferences, which MainActivity reads at
		// start.
		addPreferencesFromResource(R.xml.activity_settings);
	}
}
