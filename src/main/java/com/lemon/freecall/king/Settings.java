package com.lemon.freecall.king;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Options screen opened by menu item 1. The three keys it writes to the default preferences are
 * read back in Main.onActivityResult.
 */
public class Settings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
