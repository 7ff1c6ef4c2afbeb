/*
 * Checks deep-link routing by driving each activity by hand. A VIEW intent builds DeepLinkActivity
 * and the main looper is moved 500 ms. Each activity start that is queued next is then built in
 * turn until the wanted screen's intent turns up. nextScreen reads the shadow application's queue
 * of started activities inside TestSupport.waitUntil, consuming starts of other screens on the
 * way. Every MainActivity goes through startMain into mains so closeMainScreens can destroy those
 * still alive. One test answers the link host from a loopback HTTP server set as the JVM's proxy;
 * another puts an account straight into the API server's Store.
 */
package com.selrino.selrino;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.deeplink.DeepLinkActivity;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.enumerations.TabType;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;
import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deep links (issues 16 and 6): a link opens DeepLinkActivity, which routes it with the Remote Config defaults
 * (res/xml/remote_config_defaults.xml) and goes through LaunchActivity to MainActivity, which opens the screen.
 */
@RunWith(SelrinoTestRunner.class)
public class DeepLinkTest {

    /**
     * Every MainActivity controller built through startMain, kept so teardown can reach the ones a
     * test left alive.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        // The process state is reset first; the marks set after it are the state each test starts
        // from.
        TestSupport.resetProcessState();
        // popups already seen: the links open at once
        Once.markDone("popupGDPRSeenKey1");
        Once.markDone("popupSupernotifsSeenKe0");
    }

    @After
    public void closeMainScreens() {
        // a MainActivity left open keeps listening to the app's notifications
        for (ActivityController<MainActivity> main : mains) {
            // Some tests already destroy their main screens, so only the ones still alive are
            // taken through pause, stop and destroy.
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
    }

    @Test
    public void eachRouteOpensItsScreen() {
        // link, screen opened, extra of that screen, value it holds
        Object[][] routes = {
                {"selrino://mirette/101", DetailActivity.class, "miretteJSON", "\"id\":101,"},
                {"https://www.selrino.example/inspi/202", DetailActivity.class, "miretteJSON", "\"id\":202,"},
                {"selrino://organizer/mirette/103", DetailActivity.class, "goToOrganizer", "true"},
                {"selrino://news/2", NewsActivity.class, "mainTitle", "Nouveau : les Supernotifs"},
                {"selrino://news/2", NewsActivity.class, "id", "2"},
                {"selrino://business/1", BusinessActivity.class, "business", "\"id\":\"1\""},
                {"selrino://chatrooms", ChatRoomsActivity.class, null, null},
                {"selrino://supermatch", PopupActivity.class, "popupType", "supermatch"},
                {"https://www.example.org/agenda", WebActivity.class, "url", "https://www.example.org/agenda"},
        };
        // Each row runs the whole openLink chain and destroys its MainActivity before the next
        // row, so every link arrives with no main screen running and goes through LaunchActivity.
        // The extra is checked with contains on its String.valueOf form: a JSON extra is matched
        // on a fragment such as "id":101, and a row with no extra only checks that the screen
        // started.
        for (Object[] route : routes) {
            ActivityController<MainActivity> main = openLink((String) route[0]);
            Intent screen = nextScreen((Class<?>) route[1]);
            if (route[2] != null) {
                assertTrue(route[0] + " " + screen.getExtras(), String.valueOf(screen.getExtras().get((String) route[2])).contains((String) route[3]));
            }
            main.pause().stop().destroy();
        }
    }

    @Test
    public void searchTagLinkOpensSearchTab() {
        // Once the chain has run, the link must leave the search tab active, its container shown,
        // and the current search holding the tag id "3".
        MainActivity main = openLink("https://www.selrino.example/search/tag/3").get();
        assertEquals(TabType.SEARCH, MainActivity.currentActiveTab);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_search_container).getVisibility());
        assertEquals("3", Searches.current.tagIds);
    }

    @Test
    public void tinyLinkOpensWhereItRedirects() throws Exception {
        // the link shortener's host, reached as the network's HTTP proxy (the API stand-in stays direct: 127.*)
        HttpServer shortener = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A request sent through a proxy carries the absolute URL, so the whole URI is compared.
        // That exact short link gets a 301 to the agenda page; anything else gets 404. A length of
        // -1 sends no body.
        shortener.createContext("/", exchange -> {
            if (exchange.getRequestURI().toString().equals("http://selrino.example/s/Agenda7")) {
                exchange.getResponseHeaders().set("Location", "https://www.example.org/agenda");
                exchange.sendResponseHeaders(301, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        shortener.start();
        // The proxy properties last only while the link is resolved. They are cleared in finally
        // with the server stopped, so a failing step cannot leave later tests routed through a
        // closed port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shortener.getAddress().getPort()));
        try {
            Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://selrino.example/s/Agenda7"))).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent launch = nextScreen(LaunchActivity.class);
            // LaunchActivity is built only after the manager holds the resolved url, because its
            // start can be queued before the redirect has been followed.
            TestSupport.waitUntil(() -> DeeplinkManager.getInstance().url != null);
            Robolectric.buildActivity(LaunchActivity.class, launch).setup();
            startMain(nextScreen(MainActivity.class));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            shortener.stop(0);
        }
        // Checked after cleanup: the screen opened is the redirect's target, not the short link.
        assertEquals("https://www.example.org/agenda", nextScreen(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void linkWhileMainActivityRunsRestartsIt() {
        // With a MainActivity already running, DeepLinkActivity restarts MainActivity itself
        // rather than going through LaunchActivity. The flags are compared with equals, so the
        // restart must carry exactly NEW_TASK and CLEAR_TASK and nothing else.
        startMain(null);
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("selrino://business/2"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent restart = nextScreen(MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Building a fresh MainActivity from the restart intent plays the cleared task. The
        // earlier one stays in mains and is destroyed at teardown.
        startMain(restart);
        nextScreen(BusinessActivity.class);
    }

    @Test
    public void supernotifsLinkSignsInFirst() {
        Store.Account account = newAccount();
        openLink("selrino://supernotifs");
        // The supernotifs link first shows a dialog. Clicking its positive button and idling lets
        // the click's work queue LoginActivity before the queue is read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signing in with the account just added sends the app back to MainActivity. That
        // MainActivity then opens the supernotifs settings the link asked for.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextScreen(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(account.email);
        ((EditText) login.findViewById(R.id.password)).setText(account.password);
        login.findViewById(R.id.go).performClick();
        startMain(nextScreen(MainActivity.class));
        nextScreen(SettingsSupernotifsActivity.class);
    }

    /* ---- helpers ---- */

    private ActivityController<MainActivity> startMain(Intent intent) {
        // A null intent builds MainActivity as the launcher would; the controller is recorded
        // before returning so teardown covers it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(main);
        return main;
    }

    /** An account of the server, not yet signed in on this device. */
    private static Store.Account newAccount() {
        // The store is locked while the id is chosen and the account put, so no other code
        // synchronizing on the store adds an id in between. The id is at least 10000 and above
        // every id held: ids {3, 10004} give 10005, an empty store gives 10000.
        Store store = ApiServer.getStore();
        Store.Account account = new Store.Account();
        synchronized (store) {
            account.id = 10000;
            for (Integer id : store.accounts.keySet()) {
                account.id = Math.max(account.id, id + 1);
            }
            account.email = "t-more-" + account.id + "@selrino.example";
            account.password = "secret123";
            account.firstname = "Camille";
            store.accounts.put(account.id, account);
        }
        return account;
    }

    /** The link opened from outside: DeepLinkActivity, then LaunchActivity (MainActivity not running), then MainActivity. */
    private ActivityController<MainActivity> openLink(String link) {
        // No MainActivity may be alive here, or the link would restart it instead of queuing
        // LaunchActivity; eachRouteOpensItsScreen destroys each one for that reason.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // DeepLinkActivity waits 500 ms before reading the link
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // LaunchActivity is built from its queued start and in turn queues MainActivity, which
        // opens the linked screen.
        Robolectric.buildActivity(LaunchActivity.class, nextScreen(LaunchActivity.class)).setup();
        return startMain(nextScreen(MainActivity.class));
    }

    /** The next start of that screen, past the others (a welcome ad may open over the feed), waiting for the server's answer when the screen needs one. */
    private static Intent nextScreen(Class<?> type) {
        // A one-element array lets the lambda hand back the match. Each check drains the queue up
        // to the first start of the wanted class, so starts of other screens are consumed and
        // lost. A screen expected later must not have been queued before the one asked for.
        // Intents with no component, such as implicit ones, are passed over.
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> {
            for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }
}
