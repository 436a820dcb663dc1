/*
 * Filled by ForumStore.getUserProfile: fill sets the boxed and Date fields from the reply, and
 * statistics, a List that fill skips, is then built from the reply's statistics array.
 */
package com.wellaren.data.forum;

import com.wellaren.data.StatisticsEntry;

import java.util.Date;
import java.util.List;

/** A forum user's profile; null means the server did not send it. */
public final class ForumUserProfile {
    public String displayName;
    public String avatarUrl;
    public Boolean online;
    public Date lastActivity;
    public Date registerDate;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    /** The forum's extra entries of the profile. */
    public List<StatisticsEntry> statistics;
}
