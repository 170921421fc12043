/*
 * Hosts the forum account screen with no layout of its own: refresh puts a new
 * ForumAccountFragment, given the config's forum module id as ARG_MODULE_ID, into the window's
 * content frame. A result from sign-in or sign-up calls refresh again, so the screen reloads with
 * the account's new state.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the forum module that the app's config names.
 */
public final class MainActivity extends AppCompatActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already in the content frame,
        // so a new one is added only on first creation.
        if (savedInstanceState == null)
            this.refresh();
    }

    /**
     * Reloads the account screen: a new fragment, whose first load builds fresh cards.
     */
    public final void refresh() {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) this.getApplicationContext()).config.forumModuleId);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign in (3) and sign up (7) are started from the account screen for this activity.
        if (requestCode == 3 || requestCode == 7)
            this.refresh();
    }
}
