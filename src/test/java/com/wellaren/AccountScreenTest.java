/*
 * Runs the account screen under Robolectric. The tests check its rows signed out and signed in,
 * the screens its rows and search open, sign-out in two hosts, and how the forum's flags hide
 * rows. A test that needs a signed-in user writes a session first and then starts MainActivity;
 * start returns once the forum card is visible.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.cooking.channel.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.c.account.ForumAccountFragment;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.manager.ForumStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends ForumTesting {
    private MainActivity start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * The bare ForumStore only carries the id and key, the two fields writeSession reads, so the
     * preferences hold them as the module's saved session before the screen starts.
     */
    private void signIn(String sessionId, String sessionKey) {
        ForumStore session = new ForumStore();
        session.restoreSession(sessionId, sessionKey);
        app.sessionManager.writeSession(app.metadata.forumModule, session);
    }

    @Test
    public void startShowsTheSignedOutAccountScreenAndItsRowsOpenTheirScreens() throws Exception {
        MainActivity activity = start();
        final CardViewNative forumCard = (CardViewNative) activity.findViewById(R.id.card_forum);
        // Signed out, the account card shows its header and both sign-in rows, and the forum card
        // shows the forum, people and statistics rows.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), shown(forumCard));

        // The card object is kept to tell when the refresh has built a new one; its rows must be
        // the same afterwards.
        final Object shownCard = forumCard.getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> forumCard.getCard() != shownCard);
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), shown(forumCard));

        // Child 2 is the Statistics row; its intent carries the module id from the settings, 1
        // here.
        forumCard.getChildAt(2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void aSavedSessionShowsItsUserAndSearchOpensTheSearchScreen() throws Exception {
        // The saved session is one the server accepts, so the card shows alice, her avatar and the
        // signed-in rows.
        signIn("s-alice", "k-alice");
        MainActivity activity = start();
        CardViewNative accountCard = (CardViewNative) activity.findViewById(R.id.card_account);
        assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), shown(accountCard));
        assertEquals("http://localhost/avatars/alice.png",
                ((com.facebook.drawee.view.SimpleDraweeView) accountCard.findViewById(R.id.card_header_ico)).getController().uri.toString());

        // Child 2 is now Profile; the user id goes as the string "1", the type that
        // ForumUser.userId has.
        accountCard.getChildAt(2).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));

        // Submitting a query in the search view starts the search screen with the query and the
        // module id.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        menu.findItem(R.id.menu_search).expandActionView();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("pizza", true);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("pizza", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutDropsTheAccountAndTheSessionEverywhere() throws Exception {
        signIn("s-alice", "k-alice");
        final MainActivity activity = start();
        ((CardViewNative) activity.findViewById(R.id.card_account)).getChildAt(3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(activity.findViewById(R.id.card_account)).get(0).equals("Account"));

        ForumModule module = app.metadata.forumModule;
        // Sign-out must clear both saved session keys and the saved account name under module 1's
        // keys.
        assertNull(app.sessionManager.getSessionId(module));
        assertNull(app.sessionManager.getSessionKey(module));
        assertNull(app.getSharedPreferences("forum_sessions", 0).getString("ACCOUNT_NAME_1", null));
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(activity.findViewById(R.id.card_account)));
        // the server forgot the session: it no longer signs the user in
        ForumStore store = new ForumStore(module);
        store.restoreSession("s-alice", "k-alice");
        store.loadAccountInfo(module.id);
        assertNull(module.user);
    }

    @Test
    public void signOutInAnotherHostEndsTheSession() throws Exception {
        signIn("s-alice", "k-alice");
        // The same fragment, hosted in another activity with module id 1 as its argument, must
        // also end the saved session on sign-out.
        final ForumPeopleActivity host = Robolectric.buildActivity(ForumPeopleActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1L);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        waitFor(() -> host.findViewById(R.id.card_account) != null && host.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        ((CardViewNative) host.findViewById(R.id.card_account)).getChildAt(3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.sessionManager.getSessionId(app.metadata.forumModule) == null);
    }

    @Test
    public void rowsAndSearchFollowTheForumsFlags() throws Exception {
        // With sign-up, guest people and search set to "0" on the shared module before start, the
        // test expects Sign up, People and the search item to be hidden; the other flags stay
        // null.
        ForumModule.ForumInfo closed = new ForumModule.ForumInfo();
        closed.signUpEnabled = "0";
        closed.guestPeopleEnabled = "0";
        closed.searchEnabled = "0";
        app.metadata.forumModule.forumInfo = closed;
        MainActivity activity = start();
        assertEquals(Arrays.asList("Account", "Sign in"), shown(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics"), shown(activity.findViewById(R.id.card_forum)));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void anUnknownSessionLeavesTheUserSignedOut() throws Exception {
        // With a key the server doesn't accept, loadAccountInfo leaves user null, so the screen
        // stays signed out.
        signIn("s-alice", "wrong");
        MainActivity activity = start();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(activity.findViewById(R.id.card_account)));
    }
}
