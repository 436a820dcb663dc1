/*
 * Shows the forum-module settings screen from the forum_settings XML and stores the signature
 * separately for each module. onCreate reads the module id from the arguments first, then calls
 * the superclass, loads the XML and re-keys the signature preference with the module id.
 * ActivityConfig.apply is run again on every configuration change and on every resume.
 */
package com.wellaren.c.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ActivityConfig;
import com.wellaren.util.ErrorLogger;
import com.cooking.channel.R;
import com.github.a.a.a_2;

public final class ForumSettingsFragment extends a_2 {
	/**
	 * Keeps its default 0 when the arguments are null.
	 */
	protected long moduleId;
	private ApplicationContext appContext;
	private EditTextPreference signaturePreference;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Reapplies the activity configuration after rotation or other configuration changes.
    	ActivityConfig.apply(getActivity());
	}
	
	@Override
	public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
		return super.a(preferenceScreen, preference);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is ready before any preference work starts.
        appContext = (ApplicationContext)getActivity().getApplicationContext();

        try {
        	Bundle args = getArguments();
        	// With null arguments nothing is checked and the activity stays open. A missing key
        	// finishes the activity, but the rest of onCreate still runs.
        	if (args != null) {
	        	if (args.containsKey("ARG_MODULE_ID")) {
	        		moduleId = args.getLong("ARG_MODULE_ID");
	        	} else {
	 	    		getActivity().finish();
	        	}
        	}
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }
        
        // Called only after the module id is known, because the preference keys set below depend
        // on it.
        super.onCreate(savedInstanceState);

        a(R.xml.forum_settings);
        
        // The signature is stored per forum module
        signaturePreference = (EditTextPreference)a("FORUM_SETTINGS_SIGNATURE");
        // For example, module 7 gets the key "FORUM_SETTINGS_SIGNATURE_7". The key is changed only
        // after the preferences are loaded from XML, so this module's value is read again under it.
        signaturePreference.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
        // Reads the stored signature under the module-specific key, with null when this module has
        // none yet.
        signaturePreference.setText(signaturePreference.getSharedPreferences().getString(signaturePreference.getKey(), null));
	}

	@Override
	public void onResume() {
		// Applied before super.onResume, so the configuration is in place as the screen resumes.
		ActivityConfig.apply(getActivity());
		super.onResume();		
	}			
}
