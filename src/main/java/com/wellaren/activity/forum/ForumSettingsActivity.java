/*
 * Opens the forum settings: on first creation it adds a ForumSettingsFragment with the intent's
 * extras as its arguments. It goes through the platform fragment manager, since this fragment is
 * an android.app.Fragment, not a support one.
 */
package com.wellaren.activity.forum;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.c.account.ForumSettingsFragment;

/** Shows ForumSettingsFragment with the intent's extras as its arguments. */
public final class ForumSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = new ForumSettingsFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
