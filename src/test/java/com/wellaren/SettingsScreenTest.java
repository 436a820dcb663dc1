/*
 * Tests the forum settings screen, which needs no server. With a module id it shows a preference
 * fragment whose signature key ends in that id and stores into the default shared preferences.
 * Without a module id the activity finishes at once.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.wellaren.activity.forum.ForumSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private static ForumSettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(ForumSettingsActivity.class, intent).setup().get();
    }

    @Test
    public void theSignatureIsSavedForItsModule() {
        ForumSettingsActivity activity = open(new Intent().putExtra("ARG_MODULE_ID", 7L));
        // The fragment is looked up in android.R.id.content, the container the activity places it
        // in.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The key is FORUM_SETTINGS_SIGNATURE_ plus the module id, 7 here, so each module keeps
        // its own signature.
        EditTextPreference signature = (EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_7");
        assertEquals("Signature", signature.getTitle().toString());
        // setText stores the value straight away, which the next assertion reads back from the
        // default shared preferences.
        signature.setText("Happy cooking");
        assertEquals("Happy cooking", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("FORUM_SETTINGS_SIGNATURE_7", null));
        assertFalse(activity.isFinishing());

        // A fresh activity for the same module must show the stored value, proving it is read back
        // on opening.
        PreferenceFragment reopened = (PreferenceFragment) open(new Intent().putExtra("ARG_MODULE_ID", 7L))
                .getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Happy cooking", ((EditTextPreference) reopened.findPreference("FORUM_SETTINGS_SIGNATURE_7")).getText());
    }

    @Test
    public void argumentsWithoutAModuleCloseTheScreen() {
        assertTrue(open(new Intent().putExtra("ARG_USER_NAME", "alice")).isFinishing());
    }
}
