/*
 * Shared setup for the Robolectric screen tests. Each test gets its own ForumServer built from the
 * data file, so changes a test makes to the server's data never reach the next test. The app's
 * forum module is aimed at that server before any activity is built. waitFor lets background loads
 * reach the screen, and shown reads a card back as plain strings.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cooking.channel.R;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the forum server stand-in from its data file for each test and points the app at it. */
public abstract class ForumTesting {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startForum() throws Exception {
        // Port 0 lets the system pick a free port, so the address is only known through
        // server.url() afterwards.
        server = new ForumServer("stubs/forum.json", 0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Tests that change this URL, as StatisticsScreenTest does, must do so before opening a
        // screen.
        app.metadata.forumModule.serverUrl = server.url();
    }

    @After
    public void stopForum() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline: past it the loop fails with an AssertionError instead of hanging
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything posted to the main looper so far, which is where background
            // tasks deliver their results; the condition is checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The card's header title, then each row as "label" or "label=value". */
    public static List<String> shown(View view) {
        CardViewNative card = (CardViewNative) view;
        List<String> shown = new ArrayList<String>();
        // Child 0 is read as the header and the rows start at child 1.
        shown.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int index = 1; index < card.getChildCount(); index++) {
            View row = card.getChildAt(index);
            String value = ((TextView) row.findViewById(R.id.row_value)).getText().toString();
            // Label Posts with value 5 gives "Posts=5"; a row with an empty value gives its label
            // alone.
            shown.add(((TextView) row.findViewById(R.id.row_label)).getText() + (value.isEmpty() ? "" : "=" + value));
        }
        return shown;
    }
}
