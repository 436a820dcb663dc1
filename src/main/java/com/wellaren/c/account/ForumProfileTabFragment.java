/*
 * Hosts a forum user's pages as three swipeable tabs: the profile, topics the user started, and
 * topics the user replied to. onViewCreated reads the module id, user name and user id from the
 * arguments, then styles a PagerSlidingTabStrip from the theme's action bar colour and binds it to
 * a ViewPager. ProfileTabsAdapter creates each page fragment and gives it the same module and user
 * arguments. Positions 1 and 2 get a ForumUserTopicsFragment in StartedBy or RepliedBy mode; every
 * other position gets a ForumProfileFragment.
 */
package com.wellaren.c.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.AppEnums;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.cooking.channel.R;

public final class ForumProfileTabFragment extends BaseFragment {
	protected ApplicationContext appContext;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private ProfileTabsAdapter pagerAdapter;
    private long moduleId;
    private String userName;
    private String userId;
    private ForumModule module;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        appContext = (ApplicationContext)getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}
			
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // If reading the arguments throws, for example because they are null, the error is logged;
        // the id stays 0, the name and id stay null, and the tabs are still built.
        try {
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            
            module = appContext.forumStore.getForumModule(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		
		tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);
		// The tab text uses the contrast colour of the same background, so the labels stay
		// readable on light and dark action bars.
		tabStrip.setBackgroundColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xFF96AA39);
		tabStrip.setIndicatorHeight(8);
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)));
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);
	
		pager = (ViewPager)view.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new ProfileTabsAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // The 4dp margin is converted to pixels with the display metrics; at density 2.0 it
        // becomes 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The tab strip takes its titles and count from the pager's adapter, so the adapter must
        // be set first.
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    public final class ProfileTabsAdapter extends FragmentPagerAdapter {

        /**
         * The array order fixes the positions: 0 profile, 1 started by, 2 replies. It is filled
         * when the adapter is constructed, and getCount returns its length, 3.
         */
        private final String[] titles = {
                getString(R.string.profile),
                getString(R.string.started_by),
                getString(R.string.replies)
            };
  	
        public ProfileTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Each call creates a new fragment. A null user name and id are passed through unchanged,
         * so the profile tab then shows the signed-in account.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment f;

            if (position == 1) {
                // The topics fragment is told to list the topics this user started.
                f = new ForumUserTopicsFragment();

    			Bundle b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                b.putSerializable("ARG_DISPLAY_MODE", AppEnums.TopicDisplayMode.StartedBy);
                f.setArguments(b);
    			f.setRetainInstance(true);
            } else if (position == 2) {
                // The same fragment type in RepliedBy mode lists the topics the user replied to.
                f = new ForumUserTopicsFragment();

    			Bundle b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                b.putSerializable("ARG_DISPLAY_MODE", AppEnums.TopicDisplayMode.RepliedBy);
                f.setArguments(b);
    			f.setRetainInstance(true);
            } else {
                // Position 0, and any other position, gets the profile page; it needs no display
                // mode.
                f = new ForumProfileFragment();

    			Bundle b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                f.setArguments(b);
    			f.setRetainInstance(true);
            }

            return f;
        }

    }
}
