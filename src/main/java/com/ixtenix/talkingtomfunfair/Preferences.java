/*
 * Builds its screen from the preferences XML resource; PreferenceActivity stores each changed
 * setting itself, so no saving code is needed here.
 */
package com.ixtenix.talkingtomfunfair;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The debug settings: ads in test mode and debug mode, kept in the default preferences the ads SDK reads. */
public class Preferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
