/*
 * Filled by ForumStore.fill; boxed types let the members the server left out stay null rather than
 * 0.
 */
package com.wellaren.data.forum;

/** The forum's counts; null means the server did not send it. */
public final class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
