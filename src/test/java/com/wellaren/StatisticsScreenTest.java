/*
 * Tests the forum statistics screen. open() starts ForumStatisticsActivity for module 1 and waits
 * until either the statistics card or the empty view shows. Each test then checks the card's rows
 * or the refusal toast.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cooking.channel.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest extends ForumTesting {
    private ForumStatisticsActivity open() throws Exception {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void statisticsShowTheForumsCounts() throws Exception {
        // The server computes these from the data file. Active members are the distinct posters,
        // and Online is users online plus guests.
        assertEquals(Arrays.asList("Statistics", "Threads=4", "Posts=9", "Members=4", "Active members=3", "Online=6",
                "Guests online=4"), shown(open().findViewById(R.id.card_statistics_stats)));
    }

    @Test
    public void absentCountsAreSkippedAndCountsGrouped() throws Exception {
        // Statistics placed on the module before opening are shown instead of the server's counts.
        ForumStatistics statistics = new ForumStatistics();
        // Only totalPosts is set, so only that row appears, grouped with a comma: 12345 shows as
        // "12,345".
        statistics.totalPosts = 12345;
        app.metadata.forumModule.statistics = statistics;
        assertEquals(Arrays.asList("Statistics", "Posts=12,345"), shown(open().findViewById(R.id.card_statistics_stats)));
    }

    @Test
    public void aRefusalShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // Appending gone/ turns the request path into /gone/statistics. The server refuses it with
        // 404, and its message becomes the toast.
        app.metadata.forumModule.serverUrl = server.url() + "gone/";
        ForumStatisticsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("No such call: /gone/statistics", ShadowToast.getTextOfLatestToast());
    }
}
