/*
 * Holds one module's account as ForumCache fills it: the module id and server address are fixed at
 * creation, while session, config, user and statistics are set by requests.
 */
package com.wellaren.data.forum;

/**
 * One forum module's state: its server, its session there, the forum's config, the signed-in
 * user and the last statistics loaded.
 */
public final class ForumAccount {
    public final long moduleId;
    public final String serverUrl;
    public String session;
    public ForumConfig config;
    public ForumUser user;
    public ForumStatistics statistics;

    public ForumAccount(long moduleId, String serverUrl) {
        this.moduleId = moduleId;
        this.serverUrl = serverUrl;
    }

    /**
     * Only the user decides this; a session alone does not count as signed in.
     */
    public boolean isSignedIn() {
        return this.user != null;
    }

    public boolean isGuestSearchEnabled() {
        // Before the config is loaded every flag reads as off, so isPeopleDisabled is false at
        // that point and people are not hidden.
        return this.config != null && "1".equals(this.config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return this.config != null && "1".equals(this.config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return this.config != null && "1".equals(this.config.conversationEnabled);
    }

    public boolean isPeopleDisabled() {
        return this.config != null && "1".equals(this.config.peopleDisabled);
    }
}
