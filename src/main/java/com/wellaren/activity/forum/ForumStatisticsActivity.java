/*
 * Hosts a ForumStatisticsFragment and hands it the intent's extras unchanged, so the fragment gets
 * the same ARG_MODULE_ID the caller sent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics screen for the forum module in the intent's ARG_MODULE_ID.
 */
public final class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is reused, so none is added again.
        if (savedInstanceState == null) {
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(this.getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
