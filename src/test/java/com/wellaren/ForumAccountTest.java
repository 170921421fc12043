/*
 * Robolectric tests of the main account screen for module 1, run against the forum answers the
 * tests serve, whose flags serveWithFlags changes. Each test builds MainActivity and waits for its
 * first load to finish. The tests then check the rows the account and forum cards show for the
 * flags and stored credentials, the screens and extras that taps start, the menu's search and
 * refresh items and their icon colours, sign-in and sign-out, and the theme's dark layout.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.money.gov.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public final class ForumAccountTest extends ForumTest {

    /**
     * setup runs create, start and resume; the forum card turning visible marks the end of the
     * first load.
     */
    private MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static CardViewNative accountCard(Activity activity) {
        return activity.findViewById(R.id.card_account);
    }

    private static CardViewNative forumCard(Activity activity) {
        return activity.findViewById(R.id.card_forum);
    }

    /**
     * Returns the drawable resource id from which the card header's icon was created.
     */
    private static int iconRes(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.card_header_ico)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Row taps start their screens outside the activity, so those intents are read from the
     * application's record of started activities.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openingSignsInWithStoredCredentialsAfterShowingProgress() throws Exception {
        this.storeCredentials("alice", "wonderland");
        Gate gate = new Gate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(300); // the load, queued behind the gate, does not start
        // Running the main thread's queue shows the loading state: both cards gone and the
        // progress view visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, accountCard(activity).getVisibility());
        assertEquals(View.GONE, forumCard(activity).getVisibility());
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Once the load runs, it signs in with the stored credentials, which the account's user
        // name confirms.
        gate.open();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, accountCard(activity).getVisibility());
        assertEquals(View.VISIBLE, forumCard(activity).getVisibility());
        assertEquals("alice", this.app.forumCache.getAccount(1).user.userName);
    }

    @Test
    public void signedOutAccountCardOffersSignInAndSignUpWhenTheForumAllowsIt() throws Exception {
        MainActivity activity = this.open();
        assertTexts(accountCard(activity), "Account", "Sign in", "Sign up");
        assertEquals(R.drawable.default_avatar_light, iconRes(activity));

        // With signUpEnabled at 0 the Sign up row is left out; the default flags allow it.
        this.serveWithFlags("signUpEnabled", "0");
        activity = this.open();
        assertTexts(accountCard(activity), "Account", "Sign in");
    }

    @Test
    public void signedInAccountCardShowsTheUserAndTheEnabledRows() throws Exception {
        this.storeCredentials("alice", "wonderland");
        MainActivity activity = this.open();
        // Signed in, the header shows the user name in place of Account, and the default flags
        // enable Messages and Conversations.
        assertTexts(accountCard(activity), "alice", "Messages", "Conversations", "Profile", "Sign out");
        ImageView avatar = activity.findViewById(R.id.card_header_ico);
        // The avatar arrives after the card, so the test waits until the icon is a bitmap, then
        // checks that it is 64 pixels wide.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void signedInAccountCardLeavesOutDisabledMessagesAndConversations() throws Exception {
        this.serveWithFlags("messageEnabled", "0", "conversationEnabled", "0");
        this.storeCredentials("bob", "builder");
        assertTexts(accountCard(this.open()), "bob", "Profile", "Sign out");
    }

    @Test
    public void forumCardShowsPeopleAndStatistics() throws Exception {
        assertTexts(forumCard(this.open()), "Forum", "People", "Statistics");
    }

    @Test
    public void peopleRowFollowsTheForumsRules() throws Exception {
        // peopleDisabled at 1 hides People even from a signed-in user.
        this.serveWithFlags("peopleDisabled", "1");
        this.storeCredentials("alice", "wonderland");
        assertTexts(forumCard(this.open()), "Forum", "Statistics");

        // guestPeopleEnabled at 0 hides People only from guests: cleared cache credentials give
        // the guest view, and stored ones bring the row back.
        this.serveWithFlags("guestPeopleEnabled", "0");
        this.app.forumCache.setCredentials(null, null);
        assertTexts(forumCard(this.open()), "Forum", "Statistics");
        this.storeCredentials("alice", "wonderland");
        assertTexts(forumCard(this.open()), "Forum", "People", "Statistics");
    }

    @Test
    public void signedInRowsStartTheirScreens() throws Exception {
        this.storeCredentials("alice", "wonderland");
        MainActivity activity = this.open();
        // Each intent here also carries ARG_MODULE_ID 1, which assertStarted checks.
        tap(accountCard(activity), "Messages");
        assertStarted(ForumMessageActivity.class, nextStarted());
        tap(accountCard(activity), "Conversations");
        assertStarted(ForumConversationActivity.class, nextStarted());
        tap(forumCard(activity), "People");
        assertStarted(ForumPeopleActivity.class, nextStarted());
        tap(forumCard(activity), "Statistics");
        assertStarted(ForumStatisticsActivity.class, nextStarted());
        tap(accountCard(activity), "Profile");
        Intent profile = nextStarted();
        assertStarted(ForumProfileActivity.class, profile);
        // The profile intent adds the signed-in user's name and the id the server gave, here 1.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signedOutRowsStartSignInAndSignUpForAResult() throws Exception {
        MainActivity activity = this.open();
        tap(accountCard(activity), "Sign in");
        // Sign in uses request code 3 and Sign up uses 7, the codes on which MainActivity reloads.
        assertStartedForResult(ForumSignInActivity.class, 3, activity);
        tap(accountCard(activity), "Sign up");
        assertStartedForResult(ForumSignUpActivity.class, 7, activity);
    }

    private static void assertStartedForResult(Class<?> screen, int requestCode, Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertStarted(screen, started.intent);
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void signOutAsksThenClearsTheUserAndRefreshes() throws Exception {
        this.storeCredentials("alice", "wonderland");
        MainActivity activity = this.open();
        tap(accountCard(activity), "Sign out");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Sign out of this forum?", shadowOf(prompt).getMessage());
        // Cancelling the prompt changes nothing: the card and the stored user name stay.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        drain();
        assertTexts(accountCard(activity), "alice", "Messages", "Conversations", "Profile", "Sign out");
        assertEquals("alice", this.app.credentialStore.getUserName(this.app.forumCache.getAccount(1)));

        // This time the prompt is confirmed. The card then goes back to the signed-out rows, and
        // both stored credentials are gone.
        tap(accountCard(activity), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        waitFor(() -> texts(accountCard(activity)).contains("Sign in"));
        assertTexts(accountCard(activity), "Account", "Sign in", "Sign up");
        assertNull(this.app.credentialStore.getUserName(this.app.forumCache.getAccount(1)));
        assertNull(this.app.credentialStore.getPassword(this.app.forumCache.getAccount(1)));
        // The session that the sign-in opened is gone: nobody is online any more.
        assertEquals(Long.valueOf(0), this.app.forumCache.getForumStatistics(1).data.totalOnline);
    }

    @Test
    public void menuShowsSearchWhenAllowedWithIconsThatContrastWithTheActionBar() throws Exception {
        MainActivity activity = this.open();
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // #FFF8E1 is light, with a brightness of about 0.97, so the icons switch to their black
        // versions.
        this.app.config.theme.ActionBarBgColor = "#FFF8E1";
        menu = menu(activity);
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // An unparseable colour is expected to fail with IllegalArgumentException, logged through
        // ErrorReporter instead of thrown; the log is cleared first so that entry 0 is this one.
        this.app.config.theme.ActionBarBgColor = "not a colour";
        ShadowLog.clear();
        menu(activity);
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").get(0).throwable instanceof IllegalArgumentException);
    }

    @Test
    public void menuHidesSearchFromGuestsUnlessTheForumAllowsIt() throws Exception {
        this.serveWithFlags("guestSearchEnabled", "0");
        MainActivity activity = this.open();
        // With guest search off, search stays hidden until a user signs in and the screen reloads.
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
        this.storeCredentials("alice", "wonderland");
        activity.refresh();
        waitFor(() -> texts(accountCard(activity)).contains("alice"));
        assertTrue(menu(activity).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void searchStartsTheSearchScreenAndCollapses() throws Exception {
        MainActivity activity = this.open();
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        // setQuery with submit set to true acts as the user submitting tea.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("tea", true);
        // The search intent carries the query, and the search view is collapsed afterwards.
        Intent intent = nextStarted();
        assertStarted(ForumSearchActivity.class, intent);
        assertEquals("tea", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void refreshAndResult111Reload() throws Exception {
        MainActivity activity = this.open();
        this.storeCredentials("alice", "wonderland");
        // The refresh item reloads the screen, so credentials stored after opening now show as
        // alice.
        menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
        waitFor(() -> texts(accountCard(activity)).contains("alice"));

        // With the user and the cache's credentials cleared, bob can only appear through a new
        // load with the newly stored credentials, started by result code 111 on the fragment.
        this.app.forumCache.getAccount(1).user = null;
        this.app.forumCache.setCredentials(null, null);
        this.storeCredentials("bob", "builder");
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> texts(accountCard(activity)).contains("bob"));
    }

    @Test
    public void refreshNeverRunsTwoLoadsAtOnce() throws Exception {
        MainActivity activity = this.open();
        Menu menu = menu(activity);
        // Keeps the card now shown, so that a reload shows up as a new card object.
        a_2 shown = accountCard(activity).getCard();
        // Each refresh's load is held by its own gate, and the gates are opened one at a time.
        Gate first = new Gate();
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        Gate second = new Gate();
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        first.open();
        waitFor(() -> accountCard(activity).getCard() != shown);
        a_2 reloaded = accountCard(activity).getCard();
        // Opening the second gate must leave the reloaded card in place: the second refresh did
        // not run a load of its own.
        second.open();
        drain();
        assertEquals(reloaded, accountCard(activity).getCard());
    }

    @Test
    public void signInStoresTheCredentialsAndTheAccountCardShowsTheUser() throws Exception {
        MainActivity activity = this.open();
        tap(accountCard(activity), "Sign in");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("nonsense");
        // The wrong password is refused: the toast shows the server's message and the screen stays
        // open.
        signIn.findViewById(R.id.sign_in).performClick();
        drain();
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        ((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in).performClick();
        // The right password finishes the screen with RESULT_OK and stores the password for module
        // 1.
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("wonderland", this.app.credentialStore.getPassword(this.app.forumCache.getAccount(1)));

        // Delivering the result for the original intent gives MainActivity request code 3, so it
        // reloads.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(accountCard(activity)).contains("alice"));
        assertTexts(accountCard(activity), "alice", "Messages", "Conversations", "Profile", "Sign out");
    }

    @Test
    public void onlyDarkGivesTheDarkLayouts() throws Exception {
        // Only the exact text DARK selects the dark layout; Dark, which differs only in case,
        // gives the light background 0xFFEEEEEE and the light avatar.
        this.app.config.theme.PrimaryBgColor = "DARK";
        MainActivity activity = this.open();
        assertEquals(0xFF212121, background(accountCard(activity)));
        assertEquals(R.drawable.default_avatar_dark, iconRes(activity));
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title),
                ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());

        this.app.config.theme.PrimaryBgColor = "Dark";
        activity = this.open();
        assertEquals(0xFFEEEEEE, background(accountCard(activity)));
        assertEquals(R.drawable.default_avatar_light, iconRes(activity));
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every screen intent must carry module id 1, the module these tests load.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }
}
