/*
 * Holds the six counts that getForumStatistics reads from the /statistics answer, as boxed Long so
 * that a missing count can be null.
 */
package com.wellaren.data.forum;

/**
 * The forum's figures as the server counted them; each is null when the server gives none.
 */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
