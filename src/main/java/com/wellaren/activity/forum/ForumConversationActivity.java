package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A screen of the larger app that the account screen only opens.
 */
public final class ForumConversationActivity extends Activity {
}
