package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.money.gov.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import com.sun.net.httpserver.HttpServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ForumStatisticsTest extends ForumTest {

    private ForumStatisticsActivity open(long moduleId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumStatisticsActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    private static CardViewNative card(ForumStatisticsActivity activity) {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private static boolean showsEmpty(ForumStatisticsActivity activity) {
        return card(activity).getVisibility() == View.GONE && activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
    }

    /** A forum server, for module 9, that answers every request with this JSON. */
    private void answering(String json) throws Exception {
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        this.app.config.forumServers.put(9L, "http://localhost:" + fake.getAddress().getPort());
    }

    @Test
    public void openingShowsTheFiguresTheServerCounted() throws Exception {
        ForumStatisticsActivity activity = this.open(1);
        assertEquals(View.VISIBLE, card(activity).getVisibility());
        // 3 threads, 5 posts, 3 members of whom 2 posted; the screen's own guest session is online.
        assertTexts(card(activity), "Statistics", "Threads", "3", "Posts", "5", "Members", "3",
                "Active members", "2", "Online", "1", "Guests online", "1");
    }

    @Test
    public void refusedFailedAndEmptyLoadsShowTheEmptyView() throws Exception {
        this.serveWithFlags("guestStatisticsEnabled", "0");
        assertEquals(true, showsEmpty(this.open(2)));
        assertEquals("Sign in to see the forum's statistics.", ShadowToast.getTextOfLatestToast());

        this.server.stop();
        ShadowToast.reset();
        assertEquals(true, showsEmpty(this.open(1)));
        assertNull(ShadowToast.getLatestToast());

        this.answering("{\"success\":true}");
        assertEquals(true, showsEmpty(this.open(9)));
    }

    @Test
    public void longValuesAreCutAndATapToastsThemWhole() throws Exception {
        this.answering("{\"success\":true,\"totalPosts\":1234567,\"totalMembers\":1234567890123456789}");
        ForumStatisticsActivity activity = this.open(9);
        assertTexts(card(activity), "Statistics", "Posts", "1,234,567", "Members", "1,234,567,890,123,4...");
        tap(card(activity), "Members");
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadWithIconsThatContrastWithTheActionBar() throws Exception {
        ForumStatisticsActivity activity = this.open(1);
        Menu menu = menu(activity);
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        new URL(this.server.url() + "/config").openStream().close(); // another guest comes online
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        waitFor(() -> texts(card(activity)).get(12).equals("2"));

        new URL(this.server.url() + "/config").openStream().close();
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
        waitFor(() -> texts(card(activity)).get(12).equals("3"));

        this.app.config.theme.ActionBarBgColor = "#FFF8E1";
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void onlyDarkGivesTheDarkLayouts() throws Exception {
        this.app.config.theme.PrimaryBgColor = "DARK";
        ForumStatisticsActivity activity = this.open(1);
        assertEquals(0xFF212121, background(card(activity)));
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title),
                ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        this.app.config.theme.PrimaryBgColor = "dark";
        assertEquals(0xFFEEEEEE, background(card(this.open(1))));
    }
}
