/*
 * Holds one forum's settings and the state that ForumStore loads into it; the flag methods read
 * forumInfo and treat any value other than "1" as no.
 */
package com.wellaren.data.forum;

/**
 * A forum of the app, at its server's URL, with what was loaded from it: its info, the signed-in user and its
 * statistics.
 */
public final class ForumModule {
    /** The forum's flags, where "1" means yes. */
    public static final class ForumInfo {
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String searchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String peopleHidden;
    }

    public static final class ForumUser {
        public String userId;
        public String userName;
        public String avatarUrl;
    }

    public long id;
    public String serverUrl;
    /**
     * Null until ForumStore.loadForumInfo succeeds; meanwhile every flag method answers false.
     */
    public ForumInfo forumInfo;
    /** The signed-in user, or null. */
    public ForumUser user;
    /**
     * Null until ForumStore.fetchStatistics succeeds; while it stays null, getStatistics reports
     * failure.
     */
    public ForumStatistics statistics;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isSearchEnabled() {
        // An exact match, so values such as "true" or " 1" count as disabled.
        return forumInfo != null && "1".equals(forumInfo.searchEnabled);
    }

    public boolean canUseMessages() {
        return forumInfo != null && "1".equals(forumInfo.messagesEnabled);
    }

    public boolean canUseConversations() {
        return forumInfo != null && "1".equals(forumInfo.conversationsEnabled);
    }

    public boolean isPeopleHidden() {
        return forumInfo != null && "1".equals(forumInfo.peopleHidden);
    }
}
