/*
 * Stand-in for the preference library's preference fragment (a_2), written for this app: the members that the app
 * calls, handed on to Android's own PreferenceFragment.
 */
package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class a_2 extends PreferenceFragment {
    /** Adds the preferences of an XML resource. */
    public void a(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    /** Finds a preference by its key. */
    public Preference a(String key) {
        return findPreference(key);
    }

    /** Called on a click on a preference. */
    public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return a(preferenceScreen, preference);
    }
}
