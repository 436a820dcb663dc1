/*
 * Opens the forum statistics: it colours the action bar, then on first creation adds a
 * ForumStatisticsFragment whose arguments are the intent's extras, which carry ARG_MODULE_ID from
 * the account screen.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.c.account.ForumStatisticsFragment;
import com.wellaren.manager.ActivityConfig;

/** Shows ForumStatisticsFragment with the intent's extras as its arguments. */
public final class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityConfig.apply(this);
        // Skipped after a recreation, when the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
