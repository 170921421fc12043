package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.util.AsyncTaskBase;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in forum server, started on a free port of this
 * machine, with the app's config pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
    static final Path RECORDS = Path.of("stubs/server/forumserver/forum-data.txt");

    protected ApplicationContext app;
    protected ForumServer server;
    private final List<ForumServer> servers = new ArrayList<>();

    @Before
    public final void startServer() throws Exception {
        this.app = (ApplicationContext) RuntimeEnvironment.getApplication();
        this.server = this.serve(RECORDS, 1);
    }

    @After
    public final void stopServers() {
        for (ForumServer started : this.servers)
            started.stop();
    }

    /** Starts a server with these records for this forum module and makes it the main screen's. */
    protected final ForumServer serve(Path records, long moduleId) throws Exception {
        ForumServer started = new ForumServer(0, records);
        this.servers.add(started);
        this.app.config.forumServers.put(moduleId, started.url());
        this.app.config.forumModuleId = moduleId;
        return started;
    }

    /** A server with the shipped records, the given config flags (name, value, ...) changed, for a new module. */
    protected final void serveWithFlags(String... flags) throws Exception {
        List<String> lines = new ArrayList<>(Files.readAllLines(RECORDS));
        for (int i = 0; i < flags.length; i += 2)
            lines.add("flag|" + flags[i] + "|" + flags[i + 1]);
        Path records = Files.createTempFile("forum-data", ".txt");
        Files.write(records, lines);
        this.serve(records, this.servers.size() + 1);
    }

    protected final void storeCredentials(String userName, String password) {
        ForumAccount account = this.app.forumCache.getAccount(this.app.config.forumModuleId);
        this.app.credentialStore.setUserName(account, userName);
        this.app.credentialStore.setPassword(account, password);
    }

    /** Runs the UI thread until the condition holds; background tasks run on their own. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until every task started so far has finished, the UI part included. */
    static void drain() throws InterruptedException {
        Gate last = new Gate();
        last.open();
        waitFor(() -> last.status == AsyncTaskBase.Status.FINISHED);
    }

    /** A task that holds back the tasks started after it until it is opened. */
    static final class Gate extends AsyncTaskBase {
        private final CountDownLatch latch = new CountDownLatch(1);

        Gate() {
            this.execute();
        }

        void open() {
            this.latch.countDown();
        }

        @Override
        protected Object doInBackground() {
            try {
                this.latch.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    /** The texts shown in a view, in order, empty ones left out. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static void assertTexts(View view, String... expected) {
        assertEquals(List.of(expected), texts(view));
    }

    /** Taps the card's row that shows this label. */
    static void tap(ViewGroup card, String label) {
        for (int i = 0; i < card.getChildCount(); i++)
            if (texts(card.getChildAt(i)).contains(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no row " + label + " in " + texts(card));
    }

    /** The colour of the screen that holds this card: the layout's theme. */
    static int background(View card) {
        return ((ColorDrawable) ((View) card.getParent()).getBackground()).getColor();
    }

    /** The action bar's menu, prepared again as the system does after an invalidation. */
    static Menu menu(android.app.Activity activity) throws InterruptedException {
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }
}
