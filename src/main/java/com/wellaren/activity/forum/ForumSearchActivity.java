package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the rest of the program, outside this code: here only its title. */
public final class ForumSearchActivity extends AppCompatActivity {
}
