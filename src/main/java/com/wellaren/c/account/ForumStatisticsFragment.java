/*
 * Shows a forum module's statistics as a card list. When the activity is created, a background
 * task fetches the module's statistics from the application's forum store and turns the result
 * into labeled, number-formatted rows inside a card with a header. The card and an empty-text view
 * are switched so that only one of them is visible. A progress bar is shown before each load and
 * fades out afterwards. Reloads come from the refresh menu item, which only acts when no load is
 * running, and from an activity result with request code 111. The theme's dark or light background
 * setting picks the layouts and title colors throughout.
 */
package com.wellaren.c.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.data.StatisticsEntry;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.cooking.channel.R;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	protected ApplicationContext context;
	protected long moduleId;
	private ForumModule module;
	private CardViewNative cardView;
	private TextView emptyView;
	/**
	 * Holds the last load that was started, so refresh can check its status and avoid starting a
	 * second load while one is still running.
	 */
	private LoadStatisticsTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast assumes the application object is an ApplicationContext. Its theme metadata and
		// forum store are used throughout the fragment and its inner classes.
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Any value other than exactly "DARK" falls back to the light layout.
		if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get module id
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// The module must be resolved before the task starts, because the background load reads
		// its statistics field.
		module = context.forumStore.getForumModule(moduleId);

		cardView = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// The card and the empty text both stay hidden until the first load finishes, so only the
		// progress bar shows meanwhile.
		cardView.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Set Custom Menu Icon
		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			// A white contrast color means the white icon is used. A color string that cannot be
			// parsed throws, is logged, and leaves the menu's own icon in place.
			if (ColorUtils.getContrastColor(Color.parseColor(context.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Taps while a load is still running are ignored.
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Unlike refresh, this starts a new load for any result code and does not check whether a
		// load is already running.
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	/**
	 * Hides the progress bar once its fade-out ends. A view animation does not change visibility
	 * by itself, so without this the bar would show again after fading.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the progress bar before the work, loads in the background, then fills or empties the
	 * card when done. Its status field is read by the refresh handler.
	 */
	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground() {
			// Returns a ServiceResult, or null on any error, which onPostExecute casts back.
			return loadStatistics();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object taskResult) {
			ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) taskResult;
			// Once the fragment is detached, getString and the views can no longer be used, so the
			// result is dropped and the progress bar is left as it is.
			if (!isAdded()) {
				return;
			}
			if (result != null && result.success && result.data != null) {
				// Uses the default locale's grouping, so in an English locale 12345 becomes
				// "12,345".
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticsEntry> rows = new ArrayList<StatisticsEntry>();
				// Only non-null counts become rows, in a fixed order. A result whose counts are
				// all null shows the empty text, just like a failed load.
				if (result.data.totalThreads != null) {
					StatisticsEntry row = new StatisticsEntry();
					row.label = getString(R.string.total_threads);
					row.value = formatter.format(result.data.totalThreads);
					rows.add(row);
				}
				if (result.data.totalPosts != null) {
					StatisticsEntry row = new StatisticsEntry();
					row.label = getString(R.string.total_posts);
					row.value = formatter.format(result.data.totalPosts);
					rows.add(row);
				}
				if (result.data.totalMembers != null) {
					StatisticsEntry row = new StatisticsEntry();
					row.label = getString(R.string.total_members);
					row.value = formatter.format(result.data.totalMembers);
					rows.add(row);
				}
				if (result.data.activeMembers != null) {
					StatisticsEntry row = new StatisticsEntry();
					row.label = getString(R.string.active_members);
					row.value = formatter.format(result.data.activeMembers);
					rows.add(row);
				}
				if (result.data.totalOnline != null) {
					StatisticsEntry row = new StatisticsEntry();
					row.label = getString(R.string.total_online);
					row.value = formatter.format(result.data.totalOnline);
					rows.add(row);
				}
				if (result.data.guestOnline != null) {
					StatisticsEntry row = new StatisticsEntry();
					row.label = getString(R.string.guest_online);
					row.value = formatter.format(result.data.guestOnline);
					rows.add(row);
				}

				if (rows.size() > 0) {
					// A new card is built on every load from the collected rows.
					StatisticsListCard card = new StatisticsListCard(context);
					card.rows = rows;
					card.w();
					// The first load sets the card on the view. Later loads pass the new card to
					// the view's a method instead.
					if (cardView.getCard() == null) {
						cardView.setCard(card);
					} else {
						cardView.a(card);
					}
					cardView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					cardView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				cardView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// A null result from an exception shows only the empty text. A failed result also
				// shows a toast, but only when its message is non-empty.
				if (result != null && result.message != null && result.message.length() > 0) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				}
			}
			try {
				// Runs after both branches, so the bar fades whenever the view still exists.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new FadeOutListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		private ServiceResult<ForumStatistics> loadStatistics() {
			try {
				// Fetch the statistics first if the module has none yet
				if (module.statistics == null) {
					context.forumStore.fetchStatistics(moduleId);
				}
				return context.forumStore.getStatistics(moduleId);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return null;
		}
	}

	/**
	 * rows must be set before c() runs, because c() iterates it directly. onPostExecute sets it
	 * right after constructing the card.
	 */
	public final class StatisticsListCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		List<StatisticsEntry> rows;
		private List<c_2> cards;

		public StatisticsListCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			// The header's title is the localized statistics label.
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c_2> c() {
			cards = new ArrayList<c_2>();
			// Each entry becomes one clickable row item, and every row uses the same list icon.
			for (StatisticsEntry row : rows) {
				StatisticsRowItem rowItem = new StatisticsRowItem(this);
				rowItem.label = row.label;
				rowItem.value = row.value;
				rowItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cards.add(rowItem);
			}

			return cards;
		}

		@Override
		public final int d() {
			// Picks the row layout by theme, in the same way onCreateView picks the page layout.
			if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class StatisticsRowItem extends a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// Tapping a row shows its full value in a toast, which matters because the list
				// may shorten long values.
				a(new d_2() {
					@Override
					public final void a(c_2 cardBase) {
						StatisticsRowItem row = (StatisticsRowItem) cardBase;
						Toast.makeText(context, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public final View a(c_2 cardBase, View v) {
			TextView label = (TextView) v.findViewById(R.id.row_label);
			TextView value = (TextView) v.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) v.findViewById(R.id.icon);
			StatisticsRowItem row = (StatisticsRowItem) cardBase;
			label.setText(row.label);
			// Values longer than 20 characters are cut: a 25-character value shows its first 19
			// characters followed by "...".
			if (row.value.length() > 20) {
				value.setText(row.value.substring(0, 19) + "...");
			} else {
				value.setText(row.value);
			}
			imageView.setImageResource(row.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return v;
		}

		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				// There is nothing to bind without a view.
				if (view == null) {
					return;
				}

				SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (imageView != null) {
					// An empty or null image URL hides the icon. A failure while building the
					// image controller is logged and leaves the icon as it was.
					if (!TextUtils.isEmpty(imageUrl)) {
						try {
							imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
									.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
									.a(false)
									.a(imageView.getController())
									.c());
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					} else {
						imageView.setVisibility(View.GONE);
					}
				}
				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				if (title != null) {
					// The title text is the string that the list card's a() stored in A.
					title.setText(A);
					if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}
	}
}
