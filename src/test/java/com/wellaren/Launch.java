/*
 * Prints the main screen once its forum card has loaded, using the server and helpers that
 * ForumTesting sets up.
 */
package com.wellaren;

import android.view.View;

import com.cooking.channel.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: opens the app's launcher under Robolectric against the forum server stand-in and prints
 * what the screen shows. Not part of the test run (mvn test -Dtest=Launch runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends ForumTesting {
    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the forum card is waited for; the account card is printed in whatever state it has
        // reached by then.
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        System.out.println("\n" + activity.getTitle() + "  (forum server at " + server.url() + ")");
        for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
            System.out.println("\n" + String.join("\n  ", shown(activity.findViewById(card))));
        }
    }
}
