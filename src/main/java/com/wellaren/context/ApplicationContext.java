/*
 * Builds the three shared objects once, when the app process starts. ConfigManager comes first
 * because ForumCache is built from it, and a ConfigManager that can't read its resource stops the
 * start. Screens reach all three by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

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

    /**
     * The screens start each other from this context, outside an activity, where Android requires
     * a new task.
     */
    @Override
    public final void startActivity(Intent intent) {
        // The flag is added to the caller's own intent object, so an intent started here and
        // reused elsewhere keeps it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
