package com.QualeRix.fakecaller;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen for the trigger, its delay and shake counts, vibration and sound.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
