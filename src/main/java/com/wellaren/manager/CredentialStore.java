/*
 * Keeps credentials per module in a private preferences file named forum_credentials. Keys are the
 * module id plus a field suffix, and the getters return null when nothing is stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * The user name and password stored per forum module in the app's shared preferences. A null
 * value removes the stored one.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        this.preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        // For module 1 the key is 1.userName; only the account's moduleId is used.
        return this.preferences.getString(account.moduleId + ".userName", null);
    }

    public String getPassword(ForumAccount account) {
        return this.preferences.getString(account.moduleId + ".password", null);
    }

    public void setUserName(ForumAccount account, String userName) {
        this.set(account.moduleId + ".userName", userName);
    }

    public void setPassword(ForumAccount account, String password) {
        this.set(account.moduleId + ".password", password);
    }

    private void set(String key, String value) {
        // Null removes the key, so the getter returns null again; an empty string is stored as it
        // is. apply changes the values in memory at once.
        if (value == null)
            this.preferences.edit().remove(key).apply();
        else
            this.preferences.edit().putString(key, value).apply();
    }
}
