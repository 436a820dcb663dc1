/*
 * Gives an activity the theme's action bar colour; the activities call it in onCreate right after
 * super.onCreate.
 */
package com.wellaren.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** Applies the app's theme to an activity. */
public final class ActivityConfig {
    private ActivityConfig() {
    }

    /** Colours the activity's action bar with the theme's ActionBarBgColor. */
    public static void apply(Activity activity) {
        // The activity must be an AppCompatActivity or the cast throws. With no action bar nothing
        // changes, and a colour that Color.parseColor can't read throws IllegalArgumentException.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            String color = ((ApplicationContext) activity.getApplicationContext()).metadata.theme.ActionBarBgColor;
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        }
    }
}
