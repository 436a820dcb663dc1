/*
 * Tests the forum profile screen against the forum server for module 1. Each test opens
 * ForumProfileActivity with an optional user name and id, then waits until either the stats card
 * or the empty view is visible. It then checks the card rows, the tab titles, the topic lists in
 * the pager and the toasts. The expected values follow from the data file, which ForumTesting
 * reloads for every test.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cooking.channel.R;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.manager.ForumStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest extends ForumTesting {
    /**
     * A null userName leaves out both user extras, so the screen falls back to the signed-in user;
     * userId is only added alongside a name and may itself be null.
     */
    private ForumProfileActivity open(String userName, String userId) throws Exception {
        Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L);
        if (userName != null) {
            intent.putExtra("ARG_USER_NAME", userName).putExtra("ARG_USER_ID", userId);
        }
        final ForumProfileActivity activity = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
        // The wait covers both outcomes, so open returns on a loaded profile and on a refusal
        // alike.
        waitFor(() -> activity.findViewById(R.id.card_profile_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The titles listed by the topics page at the pager's position. */
    private static List<String> topics(final ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position);
        final List<String> titles = new ArrayList<String>();
        waitFor(() -> {
            // The lambda runs again after every idle, so the list is rebuilt from empty each time.
            titles.clear();
            for (int index = 0; index < pager.getChildCount(); index++) {
                ListView list = (ListView) pager.getChildAt(index).findViewById(android.R.id.list);
                // The first page whose ListView has an adapter and no tag is read. Tagging it
                // "read" makes the next call skip it and wait for another page's list.
                if (list != null && list.getAdapter() != null && list.getTag() == null) {
                    for (int item = 0; item < list.getAdapter().getCount(); item++) {
                        titles.add((String) list.getAdapter().getItem(item));
                    }
                    list.setTag("read");
                    return true;
                }
            }
            return false;
        });
        return titles;
    }

    @Test
    public void profileShowsTheUsersRowsAndTabs() throws Exception {
        ForumProfileActivity activity = open("alice", "1");
        // The tab container's first child holds the tab titles as TextViews, read here by
        // position.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Profile", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Started by", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Replies", ((TextView) tabs.getChildAt(2)).getText().toString());

        CardViewNative card = (CardViewNative) activity.findViewById(R.id.card_profile_stats);
        List<String> shown = shown(card);
        assertEquals(Arrays.asList("Alice Martin", "Online=Yes"), shown.subList(0, 2));
        // Both date rows are checked by their label prefix only.
        assertTrue(shown.get(2).startsWith("Last activity="));
        assertTrue(shown.get(3).startsWith("Registered on="));
        assertEquals(Arrays.asList("Posts=5", "Following=2", "Followers=3", "Location=Lyon",
                "Favourite dish=Bouillabaisse with ..."), shown.subList(4, 9));
        // Child 8 is the Favourite dish row, because shown index and child index match with the
        // header at 0. Its value is cut short with "...", and clicking it toasts the full text.
        card.getChildAt(8).performClick();
        assertEquals("Bouillabaisse with rouille", ShadowToast.getTextOfLatestToast());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page 1 lists the topics the user started and page 2 those the user replied to, matching
        // the tab titles.
        assertEquals(Arrays.asList("Sourdough starter tips", "Cast iron care"), topics(pager, 1));
        assertEquals(Arrays.asList("Best knife for a beginner", "Weeknight curry ideas"), topics(pager, 2));
    }

    @Test
    public void absentFieldsAreSkipped() throws Exception {
        // Posts=0 means dave has no posts, so the server leaves out lastActivity and no Last
        // activity row appears. Registered on therefore sits at index 2, and nothing follows the
        // three counts.
        List<String> shown = shown(open("dave", null).findViewById(R.id.card_profile_stats));
        assertEquals("Info", shown.get(0));
        assertEquals("Online=No", shown.get(1));
        assertTrue(shown.get(2).startsWith("Registered on="));
        assertEquals(Arrays.asList("Posts=0", "Following=1", "Followers=0"), shown.subList(3, shown.size()));
    }

    @Test
    public void withoutAUserTheSignedInUsersProfileShows() throws Exception {
        // Writing a session for the module before opening lets the screen, given no user, ask for
        // the account behind s-bob and k-bob.
        ForumStore session = new ForumStore();
        session.restoreSession("s-bob", "k-bob");
        app.sessionManager.writeSession(app.metadata.forumModule, session);
        assertEquals("Bob Stone", shown(open(null, null).findViewById(R.id.card_profile_stats)).get(0));
    }

    @Test
    public void anUnknownUserShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // The server refuses an unknown name with 404 and "Unknown user". The screen then shows
        // the empty view, hides the card and toasts that message.
        ForumProfileActivity activity = open("nobody", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_profile_stats).getVisibility());
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
    }
}
