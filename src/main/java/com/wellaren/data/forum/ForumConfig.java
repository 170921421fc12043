/*
 * Holds the six flags that loadConfig reads from the server's /config answer; a flag the answer
 * lacks stays null and counts as off.
 */
package com.wellaren.data.forum;

/**
 * The forum's config flags, as the server gives them: "1" on, anything else off.
 */
public final class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String messageEnabled;
    public String conversationEnabled;
    public String peopleDisabled;
}
