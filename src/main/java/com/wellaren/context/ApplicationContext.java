package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumCache;

/**
 * The app's Application: it holds the config, the forum cache and the credential store that the
 * screens share.
 */
public final class ApplicationContext extends Application {
    public ConfigManager config;
    public ForumCache forumCache;
    public CredentialStore credentialStore;

    @Override
    public final void onCreate() {
        super.onCreate();
        this.config = new ConfigManager(this);
        this.forumCache = new ForumCache(this.config);
        this.credentialStore = new CredentialStore(this);
    }
}
