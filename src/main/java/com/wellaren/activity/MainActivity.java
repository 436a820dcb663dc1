/*
 * Starts the app on the forum account screen: onCreate colours the action bar and, on first
 * creation only, puts a ForumAccountFragment for the configured forum module into the content
 * view.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.c.account.ForumAccountFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ActivityConfig;

/** The launcher: shows the forum account screen of the app's forum module. */
public final class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityConfig.apply(this);
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Shows the account screen afresh, so that it shows the account as it is now. */
    public void refreshNavigation() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).metadata.forumModule.id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // replace rather than add, so each refresh swaps out the screen shown before instead of
        // stacking a second one; a recreated activity keeps the fragment that the manager brought
        // back.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
