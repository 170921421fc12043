/*
 * Shows a forum module's account screen as two card lists: one for account actions such as sign
 * in, sign up, messages, profile and sign out, and one for forum links to people and statistics.
 * On creation, and again on refresh or a matching activity result, a load task fetches the module
 * config and signs in with stored credentials if no user is present. When that task finishes, both
 * cards are rebuilt from the shared account object. The options menu adds a search box that opens
 * the forum search screen, and a sign-out prompt clears the stored credentials and runs a sign-out
 * task. The menu, the task, the cards and the item click handlers all read and change the same
 * account, context and moduleId fields.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.manager.ForumCache;
import com.wellaren.util.AsyncTaskBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.money.gov.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners itself so the menu's search box reports submit and close
 * back here. Each instance serves the single forum module whose id arrives in the ARG_MODULE_ID
 * argument.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Application context cast to the app's own type. It supplies the theme config, the forum
     * cache and the credential store to this fragment and to all of its inner task and card
     * classes.
     */
    protected ApplicationContext context;
    /**
     * Stays null until the options menu is inflated, and onQueryTextSubmit collapses it, so
     * submitting a search depends on the menu having been built.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * Account for this module, taken from the forum cache in onActivityCreated. The load task, the
     * menu and every card builder read or change this same object.
     */
    private ForumAccount account;
    protected long moduleId;
    /**
     * Both card views are looked up once in onActivityCreated and kept hidden until the first load
     * finishes, so an empty card is never shown.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Most recently started load. The refresh menu action starts another only when this is null or
     * finished, so repeated taps do not stack loads.
     */
    private LoadAccountTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment would never receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        this.setHasOptionsMenu(true);

        // Set here so it is ready before onCreateView reads the theme from its config.
        this.context = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value, including a
        // different case such as "dark", falls back to the light one.
        if (this.context.config.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong yields 0 when the key is absent, so a missing argument silently selects
        // module id 0 instead of failing.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Read before the cards and the load task are set up, because both depend on it.
        this.account = this.context.forumCache.getAccount(this.moduleId);

        // Looked up through the activity's view tree rather than the fragment's own view.
        this.accountCard = getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);

        this.forumCard = getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);

        // Check log in
        this.loadTask = new LoadAccountTask();
        // Runs on every activity creation, so returning to the screen re-checks the config and the
        // sign-in state.
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            this.searchItem = menu.findItem(R.id.menu_search);

            // Search appears only when guests may search or the user is signed in, and only when
            // the host is MainActivity. The check uses the account state at the moment the menu is
            // built. For example, a signed-out user on a forum without guest search gets a hidden
            // search item.
            if ((this.account.isGuestSearchEnabled() || this.account.isSignedIn()) &&
                    this.getActivity() instanceof MainActivity) {
                this.searchItem.setVisible(true);
                this.searchView = (SearchView) this.searchItem.getActionView();
                // Configure the search info and add any event listeners
                try {
                    // Starts collapsed to an icon until tapped.
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(this.getString(R.string.search_hint));
                    // Get the SearchView and set the searchable configuration
                    SearchManager searchManager =
                            (SearchManager) this.context.getSystemService(Context.SEARCH_SERVICE);
                    // getSystemService may return null. In that case the view simply gets no
                    // searchable info, and the listeners are still attached below.
                    if (searchManager != null) {
                        // Assumes current activity is the searchable activity
                        SearchableInfo searchableInfo =
                                searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        // Uses the hosting activity's component as the searchable target.
                        searchView.setSearchableInfo(searchableInfo);
                    }

                    // Add any event listeners
                    searchView.setOnQueryTextListener(this);
                    // This fragment handles both submit and close events; see onQueryTextSubmit
                    // and onClose.
                    searchView.setOnCloseListener(this);

                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                // Chooses icon colours that stand out against the action bar. When ColorUtils
                // returns Color.WHITE as the contrast colour, both icons use the white variants;
                // any other result gives black. An unparsable colour string makes parseColor
                // throw, which the outer catch reports.
                if (ColorUtils.getContrastColor(Color.parseColor(this.context.config.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // The search icon is hidden; the refresh item keeps its default icon because the
                // colouring above is skipped.
                this.searchItem.setVisible(false);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // A new load starts only when none exists yet or the previous one has finished. A tap
            // while a load is still running is ignored.
            if (this.loadTask == null || this.loadTask.status == AsyncTaskBase.Status.FINISHED) {
                this.loadTask = new LoadAccountTask();
                this.loadTask.execute();
            }
        }
        // Always defers to super, so the refresh tap is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload; every other result code is passed to super and
        // otherwise ignored.
        if (requestCode == 111) {
            this.loadTask = new LoadAccountTask();
            this.loadTask.execute();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Passes both the module id and the raw query to the search screen.
        Intent intent = new Intent(this.context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        this.context.startActivity(intent);
        // Collapses the search box so it is closed when the user comes back.
        this.searchItem.collapseActionView();
        // Returning true marks the query as handled, so the SearchView does not run its own
        // default submit action.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // Nothing happens per keystroke. Returning false leaves the SearchView's default behaviour
        // in place.
        return false;
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView clear and collapse itself as usual.
        return false;
    }

    /**
     * Background load of the config and sign-in state. onPreExecute shows the spinner,
     * doInBackground calls loadAccount, and onPostExecute rebuilds both cards and fades the
     * spinner out.
     */
    private final class LoadAccountTask extends AsyncTaskBase {
        @Override
        protected final Object doInBackground() {
            // Check Log in
            return this.loadAccount();
        }

        /**
         * Loads the config only if it is missing, then signs in only if no user is attached yet.
         * When the cache has no credentials, it first copies the user name and password kept by
         * the credential store into the cache. Any exception is reported and turns the result into
         * false.
         */
        private Boolean loadAccount() {
            Boolean success = false;
            try {
                // Skipped on later runs once a config is present, so a refresh after sign-in does
                // not fetch the config again.
                if (account.config == null)
                    context.forumCache.loadConfig(moduleId);

                if (account.user == null) {
                    // Credentials already in the cache take priority over the stored ones.
                    if (!context.forumCache.hasCredentials()) {
                        String userName = context.credentialStore.getUserName(account);
                        String password = context.credentialStore.getPassword(account);
                        context.forumCache.setCredentials(userName, password);
                    }
                    context.forumCache.signIn(moduleId);
                }

                // Reached only if every call above completed without throwing.
                success = true;
            } catch (Exception e) {
                ErrorReporter.report(e);
            }

            return success;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView() can still be null at this point; the resulting exception is reported
                // rather than crashing.
                ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The task can outlive the fragment. Once the fragment is detached, no card is
            // touched.
            if (ForumAccountFragment.this.isAdded()) {
                // A fresh card is built on each run, so its items reflect the account state after
                // the load, whether or not the load succeeded.
                AccountCard accountCardContent = new AccountCard(ForumAccountFragment.this.context);
                accountCardContent.A();

                // On the first run the view has no card, so the content is set directly. Later
                // runs pass the new content through a instead.
                if (ForumAccountFragment.this.accountCard.getCard() == null)
                    ForumAccountFragment.this.accountCard.setCard(accountCardContent);
                else
                    ForumAccountFragment.this.accountCard.a(accountCardContent);
                ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

                ForumInfoCard forumInfoCardContent = new ForumInfoCard(ForumAccountFragment.this.context);
                forumInfoCardContent.A();

                if (ForumAccountFragment.this.forumCard.getCard() == null)
                    ForumAccountFragment.this.forumCard.setCard(forumInfoCardContent);
                else
                    ForumAccountFragment.this.forumCard.a(forumInfoCardContent);
                ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);

                try {
                    // Guards against the view being torn down between the isAdded check and this
                    // point.
                    if (ForumAccountFragment.this.getView() != null) {
                        ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
                        Animation fadeOutAnim = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                        // A finished animation restores the view's original state. The listener
                        // therefore sets the bar to GONE at the end, which keeps it from
                        // reappearing after the fade.
                        fadeOutAnim.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(fadeOutAnim);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }

    /**
     * Hides the given progress bar once its fade-out finishes; the start and repeat callbacks do
     * nothing.
     */
    final class HideProgressListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar _progressBar) {
            progressBar = _progressBar;
        }

        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Signs the module out through the forum cache, then removes the cached user name and
     * password.
     */
    private final class SignOutTask extends AsyncTaskBase {
        private boolean cleared = false;

        protected final Object doInBackground() {
            // Keeps the boolean returned by the cache's signOut.
            cleared = ForumAccountFragment.this.context.forumCache.signOut(ForumAccountFragment.this.moduleId);
            ForumCache forumCache = ForumAccountFragment.this.context.forumCache;
            // Cleared after signOut is called, so the sign-out still has the credentials available
            // while it runs.
            forumCache.userName = null;
            forumCache.password = null;
            return null;
        }

        protected final void onCancelled() {
        }

        protected final void onPreExecute() {
        }

        protected final void onPostExecute(Object result) {
            try {
                // Returns early when the fragment is detached; an attached fragment falls through
                // to the same end.
                if (!isAdded())
                    return;
            } catch (Exception e) {
                ErrorReporter.report(e);
                return;
            }
        }
    }

    /**
     * Forum section card. It holds an optional People item and an always-present Statistics item.
     */
    public final class ForumInfoCard extends a_2 {
        private List<a_2.c> cards;

        public ForumInfoCard(Context context) {
            super(context);
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<a_2.c> c() {
            // A new list is built on every call, so items follow the account state at that moment.
            this.cards = new ArrayList<a_2.c>();

            // People needs a loaded config and must not be disabled for the account. It then shows
            // when the guest flag is exactly "1" or when the user is signed in. For example, a
            // guest with the flag "0" or null sees no People item, while a signed-in user does.
            if (account.config != null && !account.isPeopleDisabled()
                    && ((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1"))
                    || account.isSignedIn())) {
                ForumInfoItem peopleItem = new ForumInfoItem(this);
                peopleItem.title = getString(R.string.people);
                peopleItem.action = "PEOPLE";
                peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
                this.cards.add(peopleItem);
            }

            // Added unconditionally, so this card always has at least one row.
            ForumInfoItem statisticsItem = new ForumInfoItem(this);
            statisticsItem.title = getString(R.string.statistics);
            statisticsItem.action = "STATISTICS";
            statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.cards.add(statisticsItem);

            return this.cards;
        }

        @Override
        public final int d() {
            // Row layout follows the same "DARK" versus anything-else rule as the fragment layout.
            if (context.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public final View a(a_2.c child, View view) {
            // The row layout must contain these three ids, or the calls below throw on null.
            TextView txtLabel = view.findViewById(R.id.row_label);
            TextView txtValue = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);

            ForumInfoItem item = (ForumInfoItem) child;
            txtLabel.setText(item.title);
            // No code in this card assigns value, so the value column gets a null string.
            txtValue.setText(item.value);

            icon.setImageResource(item.iconRes);
            // Every icon gets the same fixed ARGB tint whatever the theme, with an alpha of 200
            // out of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header title is always the generic forum string.
            ForumInfoHeader header = new ForumInfoHeader(this.m());
            header.a(getString(R.string.forum));
            return header;
        }

        public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public ForumInfoHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // Each lookup is null-checked, so a header layout that lacks the icon or the title
                // view still renders the part it has.
                if (view != null) {
                    SimpleDraweeView card_header_ico = view.findViewById(R.id.card_header_ico);
                    if (card_header_ico != null) {
                        // With no avatar URL the header icon is removed from the layout instead of
                        // showing an empty image.
                        if (TextUtils.isEmpty(this.avatarUrl)) {
                            card_header_ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // Builds an image controller for the parsed URL and reuses the
                                // icon's current controller. A failure is reported and leaves the
                                // icon as it was.
                                com.facebook.drawee.a.a.c controllerBuilder = com.facebook.drawee.a.a.a_2.a().a(
                                        ImageRequestBuilder.a(Uri.parse(this.avatarUrl)).a()
                                );
                                controllerBuilder.d = false;
                                card_header_ico.setController(controllerBuilder.a(card_header_ico.getController()).c());
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    }

                    TextView card_header_title = view.findViewById(R.id.card_header_title);
                    if (card_header_title != null) {
                        card_header_title.setText(this.A);
                        // Title colour uses the same "DARK" rule as the layouts.
                        if (context.config.theme.PrimaryBgColor.equals("DARK"))
                            card_header_title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        else
                            card_header_title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Row data for the forum card. Its click listener routes on the action string: STATISTICS
         * and PEOPLE each open their screen with the module id, and any other action is ignored.
         */
        public final class ForumInfoItem extends a_2.a_3 {
            public String title;
            public String value;
            public int iconRes;
            public String action;

            public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                this.a(new a_2.d() {
                    public final void a(a_2.c card) {
                        ForumInfoItem item = (ForumInfoItem) card;
                        // item.action must be non-null here, or equals throws. c() always sets it
                        // when the item is created.
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Account section card. Its rows and its header title depend on whether the user is signed in.
     */
    public final class AccountCard extends a_2 {
        private List<a_2.c> cards;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<a_2.c> c() {
            // Rows are added in a fixed order: sign in, sign up, messages, conversations, profile,
            // sign out. A signed-out user on a forum whose signUpEnabled is "1" gets [Sign in,
            // Sign up]. A signed-in user with messages on and conversations off gets [Messages,
            // Profile, Sign out].
            this.cards = new ArrayList<a_2.c>();

            if (!account.isSignedIn()) {
                AccountItem signInItem = new AccountItem(this);
                signInItem.title = getString(R.string.sign_in);
                signInItem.action = "SIGNIN";
                signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(signInItem);
            }

            // Sign up needs a loaded config whose signUpEnabled flag is exactly "1". A null config
            // or flag hides it.
            if (!account.isSignedIn() && (account.config != null && account.config.signUpEnabled != null
                    && account.config.signUpEnabled.equals("1"))) {
                AccountItem signUpItem = new AccountItem(this);
                signUpItem.title = getString(R.string.sign_up);
                signUpItem.action = "SIGNUP";
                signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(signUpItem);
            }

            // Messages and conversations are listed separately, each behind its own enabled check.
            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountItem messageItem = new AccountItem(this);
                messageItem.title = getString(R.string.messages);
                messageItem.action = "MESSAGE";
                messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
                this.cards.add(messageItem);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountItem conversationItem = new AccountItem(this);
                conversationItem.title = getString(R.string.conversations);
                conversationItem.action = "CONVERSATION";
                conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
                this.cards.add(conversationItem);
            }

            if (account.isSignedIn()) {
                AccountItem profileItem = new AccountItem(this);
                profileItem.title = getString(R.string.profile);
                profileItem.action = "PROFILE";
                profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                this.cards.add(profileItem);
            }

            if (account.isSignedIn()) {
                AccountItem signOutItem = new AccountItem(this);
                signOutItem.title = getString(R.string.sign_out);
                signOutItem.action = "SIGNOUT";
                signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.cards.add(signOutItem);
            }

            return this.cards;
        }

        @Override
        public final int d() {
            // Uses the same theme-dependent row layouts as the forum card.
            if (context.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public final View a(a_2.c child, View view) {
            TextView txtLabel = view.findViewById(R.id.row_label);
            TextView txtValue = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);

            AccountItem item = (AccountItem) child;
            txtLabel.setText(item.title);
            // As in the forum card, value is never assigned, so this column gets null.
            txtValue.setText(item.value);

            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            AccountHeader header = new AccountHeader(this.m());
            // Short-circuit evaluation means account.user is only dereferenced when signed in. An
            // empty user name also falls back to the generic account title.
            if (!account.isSignedIn() || TextUtils.isEmpty(account.user.userName)) {
                header.a(getString(R.string.account));
            } else {
                header.a(account.user.userName);
                // The avatar is only set alongside a real user name; otherwise avatarUrl stays
                // null and the default avatar is drawn.
                header.avatarUrl = account.user.avatarUrl;
            }
            return header;
        }

        public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView card_header_ico = view.findViewById(R.id.card_header_ico);
                    if (card_header_ico != null) {
                        try {
                            // With no avatar URL, a theme-matched default avatar drawable is shown
                            // instead of hiding the icon as the forum header does.
                            if (TextUtils.isEmpty(this.avatarUrl)) {
                                com.facebook.drawee.a.a.c controllerBuilder;
                                if (context.config.theme.PrimaryBgColor.equals("DARK"))
                                    controllerBuilder = com.facebook.drawee.a.a.a_2.a().a(
                                            ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a()
                                    );
                                else
                                    controllerBuilder = com.facebook.drawee.a.a.a_2.a().a(
                                            ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a()
                                    );

                                controllerBuilder.d = false;
                                card_header_ico.setController(controllerBuilder.a(card_header_ico.getController()).c());
                            } else {
                                // A remote avatar goes through the same controller setup as the
                                // forum header. A failure in either branch is reported and leaves
                                // the icon unchanged.
                                com.facebook.drawee.a.a.c controllerBuilder = com.facebook.drawee.a.a.a_2.a().a(
                                        ImageRequestBuilder.a(Uri.parse(this.avatarUrl)).a()
                                );
                                controllerBuilder.d = false;
                                card_header_ico.setController(controllerBuilder.a(card_header_ico.getController()).c());
                            }
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                        }
                    }

                    TextView card_header_title = view.findViewById(R.id.card_header_title);
                    if (card_header_title != null) {
                        card_header_title.setText(this.A);
                        if (context.config.theme.PrimaryBgColor.equals("DARK"))
                            card_header_title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        else
                            card_header_title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Row data for the account card. Each action string in the click listener maps to one
         * screen, all of them given the module id.
         */
        public final class AccountItem extends a_2.a_3 {
            public String title;
            public String value;
            public int iconRes;
            public String action;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                this.a(new a_2.d() {
                    public final void a(a_2.c card) {
                        AccountItem item = (AccountItem) card;
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Profile is checked again at click time, because the user may have
                            // signed out after the card was built. It passes the user's name and
                            // id along.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                context.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started from the activity, so the result is delivered to the host
                            // activity's onActivityResult with request code 3.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign up is also started from the activity, here with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Asks for confirmation first; choosing No just dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int id) {
                                            // Drops the user from the shared account and blanks
                                            // the stored user name and password. Because the
                                            // stored values are blank, a later load has no stored
                                            // credentials to copy in.
                                            account.user = null;
                                            context.credentialStore.setUserName(account, null);
                                            context.credentialStore.setPassword(account, null);
                                            // The sign-out task runs on its own, and refresh is
                                            // called right away without waiting for it. The cast
                                            // requires the host activity to be MainActivity.
                                            new SignOutTask().execute();

                                            ((MainActivity) getActivity()).refresh();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }
}
