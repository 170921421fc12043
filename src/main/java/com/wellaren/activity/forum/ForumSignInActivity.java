/*
 * Each tap on the sign-in button starts a SignInTask with the typed text. On the worker thread the
 * task puts that text into the shared ForumCache and calls its signIn. Back on the UI thread it
 * reads the account that signIn filled and saves the same text in the CredentialStore under that
 * account. A thrown failure is logged and yields null, which shows nothing and leaves the screen
 * open.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.money.gov.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.manager.ForumCache.ServiceResult;
import com.wellaren.util.AsyncTaskBase;

/**
 * Signs in on the forum module in ARG_MODULE_ID. On success the credentials are stored and the
 * screen returns RESULT_OK; a refused sign-in shows the server's message and stays.
 */
public final class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext context;
    private long moduleId;
    private EditText userNameText;
    private EditText passwordText;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forum_sign_in);
        this.context = (ApplicationContext) this.getApplicationContext();
        // A missing extra gives module 0, and the cache then makes an account for module 0.
        this.moduleId = this.getIntent().getLongExtra("ARG_MODULE_ID", 0);
        this.userNameText = this.findViewById(R.id.user_name);
        this.passwordText = this.findViewById(R.id.password);
        this.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Every tap starts its own task with the text as it is at that moment; tasks run
                // one after another, so repeated taps send repeated sign-ins.
                new SignInTask(ForumSignInActivity.this.userNameText.getText().toString(),
                        ForumSignInActivity.this.passwordText.getText().toString()).execute();
            }
        });
    }

    private final class SignInTask extends AsyncTaskBase {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected final Object doInBackground() {
            try {
                // signIn sends the cache's own user name and password, so they must be set first;
                // they stay set on the cache even when the sign-in is refused.
                ForumSignInActivity.this.context.forumCache.setCredentials(this.userName, this.password);
                return ForumSignInActivity.this.context.forumCache.signIn(ForumSignInActivity.this.moduleId);
            } catch (Exception e) {
                ErrorReporter.report(e);
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A null result means doInBackground caught an exception; a refusal with an empty
            // message is also silent.
            ServiceResult<?> answer = (ServiceResult<?>) result;
            if (answer != null && answer.success) {
                ForumAccount account = ForumSignInActivity.this.context.forumCache.getAccount(ForumSignInActivity.this.moduleId);
                ForumSignInActivity.this.context.credentialStore.setUserName(account, this.userName);
                ForumSignInActivity.this.context.credentialStore.setPassword(account, this.password);
                ForumSignInActivity.this.setResult(RESULT_OK);
                ForumSignInActivity.this.finish();
            } else if (answer != null && !TextUtils.isEmpty(answer.message)) {
                Toast.makeText(ForumSignInActivity.this, answer.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
