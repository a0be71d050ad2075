package com.ixvadex.smartcubelibrary;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Cube edit: preferences_cube_edit, with the cube's rotation speed, on the settings file. */
public class SettingsCubeEdit extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(
				Constants.getSHARED_PREFS_NAME(getApplicationContext()));
		addPreferencesFromResource(R.xml.preferences_cube_edit);
	}
}
