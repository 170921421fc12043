/*
 * Holds the member fields read from a successful /signin answer; avatarUrl may be null.
 */
package com.wellaren.data.forum;

/**
 * The member signed in on a forum.
 */
public final class ForumUser {
    public String userName;
    public String userId;
    public String avatarUrl;
}
