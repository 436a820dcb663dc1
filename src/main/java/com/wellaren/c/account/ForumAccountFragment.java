/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on whether
 * the user is signed in and what the forum allows, and a browse card with people and statistics
 * rows. onActivityCreated reads the module id from the arguments, looks up the ForumModule, hides
 * both cards and starts LoadAccountTask. That task loads forum info and, when no user is held,
 * restores a stored session and loads account info off the main thread; it then builds fresh card
 * contents, shows the cards and fades out the progress bar. The same task runs again from the
 * refresh menu item and from onActivityResult with request code 111. Row taps start forum
 * activities that carry the module id under "ARG_MODULE_ID". The sign-out row clears the user and
 * the stored session once the user confirms.
 */
package com.wellaren.c.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.cooking.channel.R;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.prototypes.a_2.a_3;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the search view's query and close listener; of those callbacks only submit does
 * work, by opening ForumSearchActivity for this module.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Set in onCreate and used throughout as the source of the forum store, session manager, theme
	 * metadata and Intent context.
	 */
	protected ApplicationContext appContext;
    /**
     * Read from the fragment arguments in onActivityCreated and passed to every activity this
     * fragment starts, and to the store calls in the background tasks.
     */
    protected long moduleId;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it, which relies on
     * the menu having been built, as the search view only exists after that.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * Shared mutable state: the loader fills its forumInfo and user, both cards read it when their
     * rows are built, and the sign-out handler sets its user to null.
     */
    private ForumModule account;

    /**
     * Most recent loader; the refresh handler checks its status so a tap during a load does not
     * start a second, overlapping one.
     */
    private LoadAccountTask loadTask;

    /**
     * Holds the account card; it is hidden until the first load finishes and then gets new content
     * on every reload.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would never receive onCreateOptionsMenu, and the refresh
        // and search items would not be added.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; any other type
        // throws ClassCastException here, before any view exists.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the exact string "DARK" selects the dark layout; any other theme value gets the
        // light one.
        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
            // Inflated without a parent; the fragment machinery attaches the returned view to its
            // container.
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get moduleId
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Every later step reads this module object, so it must be found here, before the loader
        // or the menu uses it.
        account = appContext.forumStore.getForumModule(moduleId);

        // Looked up through the activity rather than through this fragment's view, so these ids
        // have to be unique in the whole activity hierarchy.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until LoadAccountTask.onPostExecute gives them content, so the
        // user never sees an empty card.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // start loading
        loadTask = new LoadAccountTask();
        // The first load starts once the views exist, because its pre-execute step looks up the
        // progress bar through getView().
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The menu resource supplies both the refresh and search items that are looked up below.
        menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            // Looked up here because its icon is set only in the search-visible branch; when
            // search is hidden it keeps the icon from the menu resource.
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            //search item
            searchItem = menu.findItem(R.id.menu_search);
            // Search is shown when the forum allows it or the user is signed in, and only inside
            // MainActivity; in every other case the item is hidden and no listeners are attached.
            if ((account.isSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);

                searchView = (SearchView) searchItem.getActionView();
    	    	// This inner try means a failure while configuring the search view is logged
    	    	// without skipping the icon choice below.
    	    	try {
	    	    	searchView.setIconifiedByDefault(true);
	            	searchView.setQueryHint(getString(R.string.search_hint));
	            	
	    			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
	        	    if (null != searchManager) {
	        	    	// Uses the searchable configuration of the host activity's component; if
	        	    	// the system search service is missing, the hint and listeners are still
	        	    	// set.
	        	    	SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
	        	        searchView.setSearchableInfo(info);
	        	    }
	            	
	        	    // Both listeners are this fragment, so a submit reaches onQueryTextSubmit.
	        	    searchView.setOnQueryTextListener(this);
	        	    searchView.setOnCloseListener(this);
    			} catch (Exception ex) {
	    	    	ErrorLogger.log(ex);
    			}

                // White icons are used when the contrast colour computed for the action bar
                // background is white, and black icons otherwise; Color.parseColor throws on a
                // malformed colour string, which the outer catch logs.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            // Any failure in menu setup is only logged, so the fragment still works without
            // search.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // A new load starts only when none has been created yet or the last one has finished;
            // taps during a running load are ignored.
            if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
            break;
        }

        // The event is still passed to the superclass for every item, including refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload; results with any other code are passed to the
        // superclass and nothing else happens.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // Returning false leaves each keystroke to the search view's default handling; nothing is
        // searched until submit.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // The query is not checked here, so whatever text the search view submits is forwarded
        // together with the module id.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);

        getActivity().startActivity(intent);
        // Collapses the search field after the search activity starts, so the query box is closed
        // when the user comes back.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the search view run its default close behaviour.
        return false;
    }

    /**
     * Runs the store's session clearing off the main thread after a confirmed sign-out.
     */
    private final class SessionClearTask extends BackgroundTask {
        private boolean cleared;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // Asks the store to end the session for this module before the cached values below are
            // dropped.
            cleared = appContext.forumStore.clearSession(moduleId);

            // Drop the cached session values
            appContext.forumStore.sessionId = null;
            // With both values null, the in-memory session is no longer available to later store
            // calls.
            appContext.forumStore.sessionKey = null;

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Loads what the cards need on a background thread, then rebuilds and shows both cards on the
     * main thread.
     */
    private final class LoadAccountTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            try {
                // getView() may be null if the fragment's view is gone; the resulting exception is
                // logged and the load still runs.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The Boolean result is not checked by onPostExecute, which rebuilds the cards from
            // whatever state account holds after the attempt.
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached while the load ran; getString and getActivity
            // calls in the card code need it attached.
            if (isAdded()) {
                // A new card object is built on every load, so its rows reflect the current
                // sign-in state and forum info.
                ForumAccountCard accountContent = new ForumAccountCard(appContext);
                accountContent.w();

                // The first load hands the card to the view with setCard; later loads pass the new
                // card to the existing view through a().
                if (accountCard.getCard() == null) {
                    accountCard.setCard(accountContent);
                } else {
                    accountCard.a(accountContent);
                }
                accountCard.setVisibility(View.VISIBLE);

                ForumBrowseCard forumContent = new ForumBrowseCard(appContext);
                forumContent.w();

                if (forumCard.getCard() == null) {
                    forumCard.setCard(forumContent);
                } else {
                    forumCard.a(forumContent);
                }
                forumCard.setVisibility(View.VISIBLE);


                try {
                    // Guards the fade-out against a view that was destroyed while the task ran.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        // An animation does not change the view's real visibility, so the listener
                        // hides the bar when the fade ends; without it the bar would reappear.
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new ProgressAnimationListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Fills in missing forum info and account info for the module, returning false if any step
         * throws.
         */
        private Boolean loadAccount() {
            try {
                // load forumInfo
                if (account.forumInfo == null) {
                    // Forum info is loaded only when it is not held yet, so refreshes after the
                    // first successful load skip this step.
                    appContext.forumStore.loadForumInfo(moduleId);
                }

                // Load account info
                if (account.user == null) {
                    // Restore session
                    if (!appContext.forumStore.isSessionValid()) {
                        // The stored session id and key for this account are restored into the
                        // store before account info is requested, so the request can use the saved
                        // session.
                        String sessionId = appContext.sessionManager.getSessionId(account);
                        String sessionKey = appContext.sessionManager.getSessionKey(account);
                        appContext.forumStore.restoreSession(sessionId, sessionKey);
                    }

                    // Reached only while account.user is null; after sign-out clears the user, the
                    // next load fetches account info again.
                    appContext.forumStore.loadAccountInfo(moduleId);
                }
            } catch (Exception ex) {
                // Any failure is logged and reported as false; onPostExecute still rebuilds the
                // cards.
                ErrorLogger.log(ex);
                return false;
            }

            return true;
        }
    }

    /**
     * Hides the progress bar once its fade-out finishes; the repeat and start callbacks do
     * nothing.
     */
    final class ProgressAnimationListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Account card: the header shows the user name or a generic title, and the rows are the
     * actions open to the current sign-in state.
     */
    public final class ForumAccountCard extends a_2 {

        /**
         * Replaced with a fresh list on each call to c(), so rows are never duplicated across
         * rebuilds.
         */
        private List<c_2> items;
        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // The name and avatar are used only when the user is signed in and has a non-empty
            // user name; for example, a signed-in user with an empty name gets the generic account
            // title and, since avatarUrl stays null, the default avatar.
            ForumAccountHeader header = new ForumAccountHeader(v);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }

            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // Rows are added in a fixed order; for example, a guest on a forum with signUpEnabled
            // "1" gets Sign in then Sign up, and a signed-in user with messages but no
            // conversations gets Messages, Profile, Sign out.
            items = new ArrayList<c_2>();

            // Sign in is offered to every guest, even before forum info has loaded.
            if (!account.isSignedIn()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up only when the forum allows it
            if (!account.isSignedIn() && account.forumInfo != null && account.forumInfo.signUpEnabled != null
                    && account.forumInfo.signUpEnabled.equals("1")) {
                // Sign up has the extra forum-info checks in the condition above, so it is missing
                // while forumInfo is null.
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Messages and conversations each depend on their own permission check, so either,
            // both or neither may appear.
            if (account.isSignedIn() && account.canUseMessages()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (account.isSignedIn() && account.canUseConversations()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            // Profile and sign-out rows appear for every signed-in user.
            if (account.isSignedIn()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }
            if (account.isSignedIn()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // A guest always gets at least the sign-in row, and a signed-in user at least profile
            // and sign-out, so the list is never empty.
            return items;
        }

        // Binds a child row
        @Override
        public final View a(c_2 child, View view) {
            // Rows are bound by id from the theme row layout chosen in d(), so both item layouts
            // must contain row_label, row_value and icon.
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            ForumAccountItem item = (ForumAccountItem) child;
            label.setText(item.label);
            // No row made in c() assigns value, so this column gets null text, which a TextView
            // shows as empty.
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Every row icon gets the same tint, with alpha 200 out of 255, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        // Row layout for the current theme
        @Override
        public final int d() {
            return appContext.metadata.theme.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Header bound to the shared header layout; it shows an avatar, either the user's or a
         * theme default, and the title text.
         */
        public final class ForumAccountHeader extends i {
            public String avatarUrl;

            public ForumAccountHeader(Context context) {
                // The account and browse headers use this same layout, so both read
                // card_header_ico and card_header_title.
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // Each lookup is null-checked, so a layout missing the avatar or title view simply
                // skips that part.
                if (view != null) {
                    SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatar != null) {
                        try {
                            // A null or empty URL picks the default avatar drawable that matches
                            // the theme; otherwise the URL is parsed and loaded into the view.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                                    avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
                                            .a(false).a(avatar.getController()).c());
                                } else {
                                    avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
                                            .a(false).a(avatar.getController()).c());
                                }
                            } else {
                                Uri uri = Uri.parse(avatarUrl);
                                avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(uri).a())
                                        .a(false).a(avatar.getController()).c());
                            }
                        } catch (Exception ex) {
                            // A failure loading the avatar is logged, and the title below is still
                            // set.
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // Shows the text that the card's a() stored in A: the user name or the
                        // account string.
                        title.setText(A);

                        // The same "DARK" test as the layout choice decides the title colour.
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One account-card row; the action string chosen in c() decides what a tap does.
         */
        public final class ForumAccountItem extends a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            /**
             * The click handler is registered in the constructor, so every row gets it as soon as
             * it is created.
             */
            public ForumAccountItem(b_2 parentCard) {
                super(parentCard);
                a(new d_2() {
                    @Override
                    public final void a(c_2 card) {
                        // The handler receives the clicked row and branches on its action with
                        // equals; every row built in c() sets action first.
                        ForumAccountItem item = (ForumAccountItem) card;

                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Signed-in state is checked again at tap time; the profile screen
                            // receives the user's name and id along with the module id.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(intent);
                            }
                        }else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, and sign-up
                            // below with 7, so the result reaches the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        }else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Only the Yes button has a listener; No passes null, so the dialog
                            // closes and nothing changes.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // Dropping the user means the next LoadAccountTask run
                                            // reloads account info, because loadAccount only
                                            // fetches it when user is null.
                                            account.user = null;
                                            // Clear session
                                            appContext.sessionManager.writeAccount(account, null);
                                            // The stored account and session are written as null,
                                            // so a later session restore has nothing saved for
                                            // this account.
                                            appContext.sessionManager.writeSession(account, null);
                                            // The store-side session clearing runs in the
                                            // background, after the stored values above are
                                            // already cleared.
                                            SessionClearTask clearTask = new SessionClearTask();
                                            clearTask.execute();

                                            // Only MainActivity has a navigation refresh; in any
                                            // other host the sign-out just clears state.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refreshNavigation();
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Browse card: a fixed "forum" title and rows for people and statistics.
     */
    public final class ForumBrowseCard extends a_2 {

        private List<c_2> items;
        public ForumBrowseCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // avatarUrl is not assigned here, so the browse header hides its icon instead of
            // loading one.
            ForumBrowseHeader header = new ForumBrowseHeader(v);
            header.A = getString(R.string.forum);

            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // For example, a guest with guestPeopleEnabled "0" gets only Statistics, while a
            // signed-in user whose forum info is loaded and people list is not hidden gets People
            // then Statistics.
            items = new ArrayList<c_2>();

            // People needs forum info, must not be hidden, and is open to guests only when the forum allows it
            if (account.forumInfo != null && !account.isPeopleHidden()
                    && (account.forumInfo.guestPeopleEnabled != null && account.forumInfo.guestPeopleEnabled.equals("1")
                    || account.isSignedIn())) {
                // People is added only under the condition above, so it stays absent until forum
                // info has loaded.
                ForumBrowseItem item = new ForumBrowseItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // STATISTICS
            ForumBrowseItem item = new ForumBrowseItem(this);
            // Statistics is added with no condition, so this card always has at least one row.
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        // Binds a child row
        @Override
        public final View a(c_2 child, View view) {
            // Same binding as the account card; value is never set for these rows, so that column
            // shows empty text.
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            ForumBrowseItem item = (ForumBrowseItem) child;
            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        // Row layout for the current theme
        @Override
        public final int d() {
            return appContext.metadata.theme.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Same layout as the account header, except that without a URL the icon view is hidden
         * instead of showing a default avatar.
         */
        public final class ForumBrowseHeader extends i {
            public String avatarUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatar != null) {
                        // Uses the same empty test as the account header; a null or empty URL
                        // takes this branch.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            avatar.setVisibility(View.GONE);
                        } else {
                            try {
                                Uri uri = Uri.parse(avatarUrl);
                                avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(uri).a())
                                        .a(false).a(avatar.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // Title colour follows the same "DARK" test as the account header.
                        title.setText(A);
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One browse-card row; a tap opens the statistics or people screen for this module, chosen
         * by its action string.
         */
        public final class ForumBrowseItem extends a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumBrowseItem(b_2 parentCard) {
                super(parentCard);
                a(new d_2() {
                    @Override
                    public final void a(c_2 card) {
                        ForumBrowseItem item = (ForumBrowseItem) card;

                        // Only "STATISTICS" and "PEOPLE" are handled; any other action does
                        // nothing when tapped.
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }

    }
}
