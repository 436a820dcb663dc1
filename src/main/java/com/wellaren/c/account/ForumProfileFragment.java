/*
 * Loads one forum user's profile and shows it as a card with a header and label/value rows, or an
 * empty view when nothing can be shown. Once the activity exists, the module id and an optional
 * user name and id are read from the arguments, and a ProfileLoadTask is started. Its loadProfile
 * fetches either the named user's profile or, when no user is named, the signed-in account's
 * profile. onPostExecute turns the result into StatisticsEntry rows and hands them to an
 * InfoCardAdapter, which builds a HeaderCard and one RowCard per row. The refresh item, a result
 * for request code 111 and a search submission either start a new load or open
 * ForumSearchActivity.
 */
package com.wellaren.c.account;

import android.content.Context;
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
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsEntry;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumUserProfile;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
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
import java.util.TimeZone;

public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate and read by onCreateView, the task and the card classes, so onCreate must
     * run before any of them.
     */
    protected ApplicationContext appContext;
    private CardViewNative statsCard;
    private TextView emptyView;
    /**
     * Read from the arguments and used as the key for every forumStore call; it is also forwarded
     * to the search screen.
     */
    protected long moduleId;
    private ForumModule module;
    /**
     * Holds the most recent load; the refresh item checks its status so that two loads never
     * overlap from that menu.
     */
    private ProfileLoadTask profileTask;
    /**
     * userName and userId stay null unless their argument keys are present; when both are null,
     * the signed-in account's profile is shown.
     */
    private String userName;
    private String userId;
    /**
     * Assigned by onPostExecute before the adapter is built, because the adapter's header reads
     * the display name and avatar from it.
     */
    private ForumUserProfile userProfile;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
		this.setHasOptionsMenu(true);
        appContext = (ApplicationContext)getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// Only the exact string "DARK" selects the dark layout; every other value gets the light
		// one.
		if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_profile_light, null);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Bundle.getLong returns 0 when the key is absent, so a missing id becomes module 0.
        moduleId = args.getLong("ARG_MODULE_ID");
        if (args.containsKey("ARG_USER_NAME")) {
            userName = args.getString("ARG_USER_NAME");
        }
        if (args.containsKey("ARG_USER_ID")) {
            userId = args.getString("ARG_USER_ID");
        }

        module = appContext.forumStore.getForumModule(moduleId);

        // Both views are found through the activity and hidden until the first load decides which
        // one to show.
        statsCard = (CardViewNative)getActivity().findViewById(R.id.card_profile_stats);
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView)getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        
		profileTask = new ProfileLoadTask();
		profileTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_profile_option_menu, menu);
		
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			// The icon colour follows the contrast colour of the action bar background: white when
			// the contrast is white, black otherwise. An unparseable colour string makes
			// Color.parseColor throw, which is logged and leaves the icon from the menu XML.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Reload only when no load is still running
				if (profileTask == null || profileTask.status == BackgroundTask.TaskStatus.FINISHED) {
                    profileTask = new ProfileLoadTask();
                    profileTask.execute();
				}
			break;
		}
		// The superclass result is returned even when refresh was handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for request 111 reloads the profile, whether or not a load is already
		// running.
		if (requestCode == 111) {
            profileTask = new ProfileLoadTask();
            profileTask.execute();
		}
	}
	
    @Override
    public boolean onClose() {
        // Returning false leaves the SearchView to do its default close handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query and the module id go to ForumSearchActivity; returning true tells the
        // SearchView that the submit was handled.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    
    /**
     * Runs one profile load: onPreExecute shows the progress bar, doInBackground returns
     * loadProfile's result, and onPostExecute fills or empties the card before fading the bar out.
     */
    private final class ProfileLoadTask extends BackgroundTask {

        @Override
		protected void onCancelled() {
		}

        @Override
		protected void onPostExecute(Object result) {
        	ServiceResult serviceResult = (ServiceResult)result;
            // Once the fragment is detached, getString and the views can no longer be used, so the
            // result is dropped.
            if (!isAdded()) {
                return;
            }

            // A null result comes from an exception in loadProfile or from no signed-in user. A
            // toast is shown only when the store supplied a non-empty message.
            if (serviceResult == null || !serviceResult.success || serviceResult.data == null) {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                }
            } else {
                userProfile = (ForumUserProfile)serviceResult.data;

                // Rows are added in a fixed order: online, last activity, register date, posts,
                // following, followers, then the extra statistics. Each is added only when its
                // field is non-null. For example, a profile with only postCount 42 gives one row
                // with the post count label and "42".
                List<StatisticsEntry> rows = new ArrayList<StatisticsEntry>();

                if (userProfile.online != null) {
                	StatisticsEntry row = new StatisticsEntry();
                    row.label = getString(R.string.online);
                    // The Boolean is shown as the localized yes or no string.
                    row.value = userProfile.online ? getString(R.string.yes) : getString(R.string.no);
                    rows.add(row);
                }
                if (userProfile.lastActivity != null) {
                	StatisticsEntry row = new StatisticsEntry();
                    row.label = getString(R.string.last_activity);
                    // Both dates are formatted in the device's default time zone.
                    row.value = DateUtils.formatDate(appContext, userProfile.lastActivity, TimeZone.getDefault());
                    rows.add(row);
                }
                if (userProfile.registerDate != null) {
                	StatisticsEntry row = new StatisticsEntry();
                    row.label = getString(R.string.register_on);
                    row.value = DateUtils.formatDate(appContext, userProfile.registerDate, TimeZone.getDefault());
                    rows.add(row);
                }
                if (userProfile.postCount != null) {
                	StatisticsEntry row = new StatisticsEntry();
                    row.label = getString(R.string.post_count);
                    row.value = userProfile.postCount.toString();
                    rows.add(row);
                }
                if (userProfile.followingCount != null) {
                	StatisticsEntry row = new StatisticsEntry();
                    row.label = getString(R.string.following_count);
                    row.value = userProfile.followingCount.toString();
                    rows.add(row);
                }
                if (userProfile.followerCount != null) {
                	StatisticsEntry row = new StatisticsEntry();
                    row.label = getString(R.string.follower_count);
                    row.value = userProfile.followerCount.toString();
                    rows.add(row);
                }

                if (userProfile.statistics != null) {
                	for (StatisticsEntry statisticRow : userProfile.statistics) {
                		// An extra entry is copied into a new row only when both its label and its
                		// value are non-empty, so blank entries are skipped.
                		if (!TextUtils.isEmpty(statisticRow.label) && !TextUtils.isEmpty(statisticRow.value)) {
	                    	StatisticsEntry row = new StatisticsEntry();
	                        row.label = statisticRow.label;
	                        row.value = statisticRow.value;
	                        rows.add(row);
                		}
                	}
                }

                // A successful load with zero rows still shows the empty view.
                if (rows.size() > 0) {
                	InfoCardAdapter adapter = new InfoCardAdapter(appContext);
                	adapter.rows = rows;
                	adapter.w();
                	// On the first load the card view has no card yet, so setCard is used; later
                	// loads take the other branch.
                	if (statsCard.getCard() == null) {
                		statsCard.setCard(adapter);
                	} else {
                		statsCard.a(adapter);
                	}
                	statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                	statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            try {
                // getView is null once the view is destroyed, and then the fade is skipped. Any
                // exception while animating is logged rather than thrown.
                if (getView() != null) {
                    ProgressBar progressbar = (ProgressBar)getView().findViewById(R.id.progress);

                    // Fade out the progress bar
                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The animation alone does not hide the bar, so the listener sets it to GONE
                    // when the fade ends.
                    animation.setAnimationListener(new HideProgressListener(progressbar));
                    progressbar.startAnimation(animation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // If getView is null this throws; the exception is caught and logged, and the load
                // continues without a visible bar.
                ProgressBar progressbar = (ProgressBar)getView().findViewById(R.id.progress);
                progressbar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            
        }

		@Override
		protected Object doInBackground() {
			return this.loadProfile();
		}
		
        /**
         * Returns null when any step throws, or when no user is named and the module is not signed
         * in.
         */
        private ServiceResult<ForumUserProfile> loadProfile() {
        	ServiceResult<ForumUserProfile> result = null;
            try {
            	// The forum info is loaded once, before the first profile request for the
            	// module.
            	if (module.forumInfo == null) {
            		// Skipped when the module already has its forum info, so only the first load
            		// pays for this request.
            		appContext.forumStore.loadForumInfo(moduleId);
            	}
            	// With no target user, the stored session is handed to the store only if it
            	// holds none yet. Login follows.
            	if (userName == null && userId == null) {
                	// The session restore and the account-info load run only while module.user is
                	// null; once it is set, later loads go straight to the sign-in check.
                	if (module.user == null) {
                		if (!appContext.forumStore.isSessionValid()) {
                            String sessionId = appContext.sessionManager.getSessionId(module);
                            String sessionKey = appContext.sessionManager.getSessionKey(module);
                            appContext.forumStore.restoreSession(sessionId, sessionKey);
                		}
                		appContext.forumStore.loadAccountInfo(moduleId);
                	}
            		// If the module is still not signed in after loading account info, result
            		// stays null and the empty view is shown.
            		if (module.isSignedIn()) {
            			result = appContext.forumStore.getUserProfile(moduleId, module.user.userName, module.user.userId);
            		}
            	} else {
            		// Either the name or the id may be null here; both are passed as given.
            		result = appContext.forumStore.getUserProfile(moduleId, userName, userId);
            	}
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return result;
        }		
    }
    	
    /**
     * Holds the progress bar that is hidden when the fade-out animation ends.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    
    /**
     * Supplies the profile card: a returns the header, c returns one RowCard per entry in rows,
     * a(card, view) fills a row view, and d picks the row layout for the theme.
     */
    public final class InfoCardAdapter extends a_2 {

    	/**
    	 * Assigned by onPostExecute right after construction; c iterates it to build the rows.
    	 */
    	List<StatisticsEntry> rows;
    	private List<c_2> cardList;
    	
		public InfoCardAdapter(Context context) {
			super(context);
		}
		
        @Override
        protected i a() {
            HeaderCard header = new HeaderCard(v);
            // The title falls back to the generic info string when there is no profile or its
            // display name is empty.
            if (userProfile != null &&!TextUtils.isEmpty(userProfile.displayName)) {
            	header.A = userProfile.displayName;
            } else {
                header.A = ForumProfileFragment.this.getString(R.string.info);
            }
            
            if (userProfile != null && !TextUtils.isEmpty(userProfile.avatarUrl)) {
            	header.avatarUrl = userProfile.avatarUrl;
            } else {
            	// A null URL makes HeaderCard show the bundled default avatar.
            	header.avatarUrl = null;
            }
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c_2> c() {
            // The list is rebuilt on every call, and each row gets the same list icon.
            cardList = new ArrayList<c_2>();
            for (StatisticsEntry entry : rows) {
            	RowCard row = new RowCard(this);
                row.label = entry.label;
                row.value = entry.value;
                row.icon = R.drawable.ic_view_list_grey600_18dp;
                cardList.add(row);
            }
            return cardList;
        }
        
		@Override
		public View a(final c_2 card, View convertView) {
			TextView lblText = (TextView)convertView.findViewById(R.id.row_label);
			TextView valueText = (TextView)convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			
			RowCard rowCard = (RowCard)card;
			lblText.setText(rowCard.label);
            // Values longer than 20 characters are cut to their first 19 characters plus "...";
            // for example, a 25-character value is shown as 22 characters. Tapping the row shows
            // the full value.
            if (rowCard.value.length() > 20) {
            	valueText.setText(rowCard.value.substring(0, 19) + "...");
            } else {
            	valueText.setText(rowCard.value);
            }
            icon.setImageResource(rowCard.icon);
            // Every row icon gets the same fixed tint, with alpha 200.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
		}

	    /**
	     * Carries one row's label, value and icon resource id. The click listener set in the
	     * constructor shows the full, untruncated value in a long toast.
	     */
	    public final class RowCard extends a_3 {

	    	public String label;
	    	public String value;
	    	public int icon;

			public RowCard(b_2 parentCard) {
				super(parentCard);
	            a(new d_2() {
	                @Override
	                public void a(c_2 card) {
	                	RowCard rowCard = (RowCard)card;
	                    Toast.makeText(appContext, rowCard.value, Toast.LENGTH_LONG).show();
	                }
	            });
			}
	    	
	    	
	    }
        
		
        @Override
        public int d() {
        	// The row layout follows the same "DARK" test as the fragment's own layout.
        	if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
	     	   return R.layout.forum_profile_cardwithlist_item_dark;
	        } else {
	     	   return R.layout.forum_profile_cardwithlist_item_light;
	        }
        }
        
        /**
         * Uses the header_info layout; a(View) loads the avatar into the SimpleDraweeView and sets
         * the title text and colour.
         */
        public final class HeaderCard extends i {

        	public String avatarUrl;
        	
			public HeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
	        }

			@Override
			public void a(View view) {
				// Each lookup is null-checked, so a layout without the icon or title view simply
				// skips that part.
				if (view!=null){
					SimpleDraweeView ico = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
					if (ico!=null) {
						try {
							// An empty avatar URL loads the theme's bundled default avatar
							// drawable; otherwise the URL is parsed and loaded. A failure is
							// logged and leaves the icon as it was.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
			                		ico.setController(com.facebook.drawee.a.a.a_2.a.b()
		            					.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
		            					.a(false)
		    		    				.a(ico.getController())
		    		    				.c());
			            		} else {
			                		ico.setController(com.facebook.drawee.a.a.a_2.a.b()
		            					.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
		            					.a(false)
		    		    				.a(ico.getController())
		    		    				.c());
			            		}
							} else {
								ico.setController(com.facebook.drawee.a.a.a_2.a.b()
		            					.a(Uri.parse(avatarUrl))
		            					.a(false)
		    		    				.a(ico.getController())
		    		    				.c());
							}
						} catch(Exception ex) {
							ErrorLogger.log(ex);
						}
			        }
					TextView tv = (TextView)view.findViewById(R.id.card_header_title);
					if (tv!=null) {
						// This is the text InfoCardAdapter.a stored in the header: the display
						// name or the info fallback.
						tv.setText(A);
		        		if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
		            		// The title colour comes from the theme's title colour resource.
		            		tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		            	} else {
		            		tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		            	}
			        }				
				}
			}
        }        
    }    
}
