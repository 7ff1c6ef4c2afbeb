/*
 * Tests the detail screen of mirettes and inspis, its actions and its chat against the in-process
 * API server. Helpers put accounts straight into the server's Store and sign in through
 * LoginActivity. A detail is opened either from a feed card or from an intent carrying only an id,
 * and load then waits for its title and for both spinners to hide. Choreographer frames are paused
 * in setUp, so waitFor moves the main looper one frame at each check; that is what lets layouts,
 * click follow-ups and server answers come through. Started activities are read from the shadow
 * application's queue, each getNextStartedActivity call consuming one entry.
 */
package com.selrino.selrino;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.CallStatsManager;
import com.selrino.selrino.datasources.ChatRoomManager;
import com.selrino.selrino.deeplink.DeepLinkActivity;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.viewholders.HorizontalViewHolder;
import com.stfalcon.chatkit.messages.MessageInput;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jonathanfinerty.once.Once;
import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10 (detail of a mirette or inspi and its actions) and issue 12 (chat of a mirette), against the API stand-in.
 */
@RunWith(SelrinoTestRunner.class)
public class DetailTest {

    /**
     * Static, so it keeps counting across the tests of one JVM: account ids and message suffixes
     * differ between tests, and newAccount still skips any id the store already holds.
     */
    private static final AtomicInteger nextId = new AtomicInteger(950000);

    /**
     * The API server's Store, taken again for each test in setUp.
     */
    private Store store;
    /**
     * Main screens built through startMain, destroyed in tearDown if still alive.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        store = ApiServer.getStore();
        Once.markDone("popupGDPRSeenKey1");
        // A link left in the manager by an earlier test in the same process would otherwise steer
        // the screens this test starts.
        DeeplinkManager.getInstance().reset();
        // frames (layout, animations) only when the test moves the clock (waitFor): the pulse animation of
        // a detail's keywords restarts without end and would keep the main looper busy
        ShadowChoreographer.setPaused(true);
        // the device is in Paris
        ScreensPart1Test.inParis();
    }

    @After
    public void tearDown() {
        // no main screen nor chat room listener left for the next tests
        for (ActivityController<MainActivity> main : mains) {
            // Only screens still alive are taken through the lifecycle, so a test that already
            // destroyed one does not break teardown.
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        // Detaching the chat room manager here leaves no listener from this test for the next.
        ChatRoomManager.getInstance().detach();
    }

    /* ---- opening a detail ---- */

    @Test
    public void miretteOpensFromAFeedCard() {
        // The feed must have finished refreshing and hold rows before a card can be searched for
        // and clicked.
        MainActivity main = startMain(null);
        TabFragment discover = (TabFragment) main.getSupportFragmentManager().findFragmentByTag("discover");
        waitFor(() -> !main.isRefreshing() && !discover.arrayList.isEmpty());
        clickFeedCard(main, discover, "101");

        DetailActivity detail = load(Robolectric.buildActivity(DetailActivity.class, nextStarted(DetailActivity.class))).get();
        View page = detail.findViewById(R.id.scrollView);
        assertEquals("Concert jazz au Petit Bain", text(page, R.id.title));
        // The date text is a leading no-break space followed by today's day and short month in US
        // form, such as "5 Mar".
        assertEquals("\u00a0" + new SimpleDateFormat("d MMM", Locale.US).format(new Date()), text(page, R.id.date));
        assertEquals("20H30-23H00", text(page, R.id.hour));
        assertEquals("15 €", text(page, R.id.price));
        RecyclerView similar = detail.findViewById(R.id.cardView);
        assertTrue(similar.getAdapter().getItemCount() > 0);
        // The empty footer must be visible once the page has loaded.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_footer).getVisibility());
    }

    @Test
    public void inspiOpensFromADeepLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("selrino://inspi/203"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // the link is read half a second after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(deepLink::isFinishing);

        // LaunchActivity (or MainActivity when it runs already) goes on to the detail
        Intent detailIntent = null;
        // Depending on whether a MainActivity is already running, the link reaches the detail
        // through LaunchActivity or MainActivity. Each of those is built as its start appears, and
        // the loop ends at the DetailActivity intent; any other queued start is consumed and
        // ignored.
        while (detailIntent == null) {
            Intent next = nextStartedOfAnyKind();
            String started = next.getComponent().getClassName();
            if (started.equals(DetailActivity.class.getName())) {
                detailIntent = next;
            } else if (started.equals(LaunchActivity.class.getName())) {
                Robolectric.buildActivity(LaunchActivity.class, next).setup();
            } else if (started.equals(MainActivity.class.getName())) {
                startMain(next);
            }
        }
        // The link marks the detail as an inspi; its title and address are then checked inside the
        // scroll view.
        assertTrue(detailIntent.getBooleanExtra("isInspi", false));
        DetailActivity detail = load(Robolectric.buildActivity(DetailActivity.class, detailIntent)).get();
        assertEquals("Le Comptoir des Halles", text(detail.findViewById(R.id.scrollView), R.id.title));
        assertEquals("Le Comptoir des Halles\n3 rue Berger,\n75001 Paris", text(detail.findViewById(R.id.scrollView), R.id.adress));
    }

    /* ---- favourites, tags ---- */

    @Test
    public void favouriteIsAddedThenRemoved() {
        // The server's favourite set is read once and checked again after each click, so the test
        // relies on the server changing this same set object.
        signIn();
        DetailActivity detail = openDetail("203_i").get();
        Set<Integer> favourites = serverUser().favInspis;
        assertEquals(Localize.translate("app_menu_favorites"), ((TextView) detail.findViewById(R.id.fav_text)).getText().toString());

        detail.findViewById(R.id.fav).performClick();
        waitFor(() -> favourites.contains(203));
        // The second click comes only after the loading view is gone, that is, after the add has
        // finished on screen.
        waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        detail.findViewById(R.id.fav).performClick();
        waitFor(() -> !favourites.contains(203));
        // Empty after the removal, since 203 was the only favourite of this new account.
        assertTrue(favourites.isEmpty());
    }

    @Test
    public void signedOutUserIsAskedToSignInInsteadOfAddingAFavourite() {
        // No sign-in here, so the favourite click must stop at the dialog.
        DetailActivity detail = openDetail("203_i").get();

        detail.findViewById(R.id.fav).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Localize.translate("app_account_se_connecter"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(serverUser().favInspis.isEmpty());
        // peek does not consume, so this checks that nothing at all was queued, a login screen
        // included.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void tagOfTheInspiIsFollowed() {
        // A new signed-in account starts with no followed tags, so after the click it must hold
        // exactly tag 19, on the server and in the local account.
        signIn();
        DetailActivity detail = openDetail("203_i").get();
        TextView follow = detail.findViewById(R.id.m_follow_2);

        follow.performClick();

        waitFor(() -> serverUser().tags.contains(19));
        assertEquals(Collections.singleton(19), serverUser().tags);
        // The button text changes to the upper-case unfollow label with a leading "- ".
        assertEquals("- " + Localize.translate("app_ne_plus_suivre").toUpperCase(), follow.getText().toString());
        assertTrue(Application.getInstance().getAccount().isFollowingTag(19));
    }

    /* ---- calendar, phone ---- */

    @Test
    public void miretteIsAddedToTheCalendar() {
        signIn();
        // The calendar permission is granted before the click, so the insert intent is started
        // directly rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        DetailActivity detail = openDetail("101").get();

        detail.findViewById(R.id.calendar).performClick();

        // Any started activity is taken here, because the calendar insert is an implicit intent
        // with no component.
        Intent insert = nextStarted(null);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Concert jazz au Petit Bain", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("7 Port de la Gare, 75013 Paris", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // today 20:30 - 23:00
        assertEquals(today(20, 30), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(today(23, 0), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void calendarIsNotOpenedWhenThePermissionIsDenied() {
        signIn();
        DetailActivity detail = openDetail("101").get();

        detail.findViewById(R.id.calendar).performClick();
        // Without the permission, the click requests it with request code 1111. Robolectric queues
        // the request as a started activity with ACTION_REQUEST_PERMISSIONS, and taking it off
        // here leaves the queue empty for the check after the denial.
        assertEquals(1111, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(null).getAction());
        // The denial is delivered by hand with the same request code; afterwards no activity may
        // start and a toast must have been shown.
        detail.onRequestPermissionsResult(1111, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneNumberIsShownThenCalledAndTheCallIsRecorded() throws Exception {
        ActivityController<DetailActivity> controller = openDetail("203_i");
        DetailActivity detail = controller.get();

        // The first click on the phone row reveals the number and the second one dials it, with
        // the number unchanged in the tel: URI.
        detail.findViewById(R.id.phone_cont).performClick();
        assertEquals("+33 1 42 36 00 00", text(detail, R.id.phone));
        detail.findViewById(R.id.phone_cont).performClick();
        Intent dial = nextStarted(null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+33 1 42 36 00 00"), dial.getData());
        // The detail is paused and stopped before a fresh CallStatsManager is built from the
        // application, and that manager must then list exactly one call for this inspi with called
        // set.
        controller.pause().stop();

        CallStatsManager calls = new CallStatsManager(RuntimeEnvironment.getApplication());
        assertEquals(1, calls.list.size());
        JSONObject call = calls.list.get(0).toParams();
        assertEquals("203", call.getString("id"));
        assertEquals("inspi", call.getString("element"));
        assertTrue(call.getBoolean("called"));
    }

    /* ---- business, organizer ---- */

    @Test
    public void businessOfTheMiretteOpens() {
        DetailActivity detail = openDetail("101").get();

        detail.findViewById(R.id.textview_business_open).performClick();

        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class, nextStarted(BusinessActivity.class)).setup().get();
        View page = business.findViewById(R.id.scrollView);
        // The business page fills in after its own load, so the texts are read only once its
        // loading view is gone.
        waitFor(() -> business.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("Le Petit Bain", text(page, R.id.title));
        assertTrue(text(page, R.id.m_description).startsWith("Péniche culturelle"));
        assertEquals("10-25 €", text(page, R.id.price));
    }

    @Test
    public void organizerOfTheMiretteOpens() {
        // The organizer test signs in first; the organizer screen gets the mirette's id and title
        // as extras.
        signIn();
        DetailActivity detail = openDetail("101").get();

        detail.findViewById(R.id.organizer_container).performClick();

        Intent organizer = nextStarted(OrganizerActivity.class);
        assertEquals("101", organizer.getStringExtra("id"));
        assertEquals("Concert jazz au Petit Bain", organizer.getStringExtra("title"));
    }

    /* ---- chat (issue 12) ---- */

    @Test
    public void chatMessagesAreSentAndTheRoomIsListed() {
        // the chat rooms of a new app process (the singleton outlives the app of an earlier test)
        ChatRoomManager.getInstance().detach();
        signIn();
        DetailActivity detail = openDetail("101").get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_chat).getVisibility());
        detail.findViewById(R.id.button_chat).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        // The room of mirette 101 may already hold messages from earlier tests. The counter makes
        // both texts unique, and only the last two shown are compared.
        String first = "Who else is coming? " + nextId.incrementAndGet();
        String second = "See you at the boat " + nextId.incrementAndGet();

        send(chat, first);
        send(chat, second);
        // The wait is for the second message, which is sent last; the order of the last two shown
        // is then checked.
        waitFor(() -> shownMessages(chat).contains(second));
        assertEquals(Arrays.asList(first, second), lastTwo(shownMessages(chat)));

        // The new account has chatted only in this room, so the rooms list must settle at exactly
        // one row, titled after the mirette.
        ChatRoomsActivity rooms = Robolectric.buildActivity(ChatRoomsActivity.class).setup().get();
        RecyclerView list = rooms.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Concert jazz au Petit Bain", text(list.getChildAt(0), R.id.title));
        list.getChildAt(0).performClick();
        // Reopening the room from the list must bring back both messages in the same order.
        ChatActivity reopened = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        waitFor(() -> shownMessages(reopened).contains(second));
        assertEquals(Arrays.asList(first, second), lastTwo(shownMessages(reopened)));
    }

    @Test
    public void chatIsClosedToSignedOutUsers() {
        DetailActivity detail = openDetail("101").get();
        // Signed out, the chat button is hidden. A ChatActivity started anyway with the room of a
        // Mirette built by hand must finish at once.
        assertEquals(View.GONE, detail.findViewById(R.id.button_chat).getVisibility());

        Mirette mirette = new Mirette();
        mirette.setId("101");
        mirette.setTitle("Concert jazz au Petit Bain");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("chatRoom", new Gson().toJson(mirette.getChatRoom()));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        assertTrue(chat.isFinishing());
    }

    /* ---- helpers ---- */

    /** Signs in (LoginActivity) with a new account of the stand-in. */
    private void signIn() {
        // The MainActivity start queued by the login is consumed at the end, so a later
        // nextStarted does not return it.
        String email = newAccount("secret99");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret99");
        login.findViewById(R.id.go).performClick();
        waitFor(login::isFinishing);
        assertTrue(Application.getInstance().getAccount().isLoggedIn());
        nextStarted(MainActivity.class);
    }

    /** The detail of a list mirette (id only), as the favourites list opens it: the detail loads it. */
    private static ActivityController<DetailActivity> openDetail(String id) {
        // Only the id is set on the Mirette. The detail gets it both as an extra and in the JSON,
        // and load waits for the rest to arrive from the server.
        Mirette mirette = new Mirette();
        mirette.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("miretteGSON", new Gson().toJson(mirette));
        return load(Robolectric.buildActivity(DetailActivity.class, intent));
    }

    private MainActivity startMain(Intent intent) {
        // Recorded in mains so tearDown destroys it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(main);
        return main.get();
    }

    /** Starts a detail and waits for its data and its similar items. */
    private static ActivityController<DetailActivity> load(ActivityController<DetailActivity> controller) {
        // The title is looked up inside the scroll view. The detail counts as loaded only when
        // that title has text and both the main and the similar-items spinners are gone.
        DetailActivity detail = controller.setup().get();
        TextView title = detail.findViewById(R.id.scrollView).findViewById(R.id.title);
        waitFor(() -> title.getText().length() > 0
                && detail.findViewById(R.id.loading).getVisibility() == View.GONE
                && detail.findViewById(R.id.progressSimilar).getVisibility() == View.GONE);
        return controller;
    }

    /** Clicks the card of a mirette in the first feed slider that has it. */
    private static void clickFeedCard(MainActivity main, TabFragment discover, String miretteId) {
        // Rows are scanned in order and only MirettesArrayList rows are searched. For the first
        // match the outer list is scrolled to its row and the inner slider to the card index,
        // waiting after each for the holder to be laid out, before item1 is clicked; a card at row
        // 2, index 4 needs both scrolls. If no row holds the id, the test fails.
        RecyclerView feed = main.findViewById(R.id.tab_discover_container).findViewById(R.id.mirettesList);
        for (int row = 0; row < discover.arrayList.size(); row++) {
            if (!(discover.arrayList.get(row) instanceof MirettesArrayList)) {
                continue;
            }
            MirettesArrayList<?> slider = (MirettesArrayList<?>) discover.arrayList.get(row);
            for (int index = 0; index < slider.size(); index++) {
                Object element = slider.get(index);
                if (element instanceof Mirette && miretteId.equals(((Mirette) element).getId())) {
                    // Effectively final copies, because the waitFor lambdas cannot read the loop
                    // variables.
                    int shownRow = row;
                    int shownIndex = index;
                    feed.scrollToPosition(row);
                    waitFor(() -> feed.findViewHolderForAdapterPosition(shownRow) != null);
                    RecyclerView cards = ((HorizontalViewHolder) feed.findViewHolderForAdapterPosition(row)).getItem();
                    cards.scrollToPosition(index);
                    waitFor(() -> cards.findViewHolderForAdapterPosition(shownIndex) != null);
                    cards.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.item1).performClick();
                    return;
                }
            }
        }
        fail("no feed card of " + miretteId);
    }

    /** The next started activity of this type (others, like the welcome ad, are passed); null: any type. */
    private static Intent nextStarted(Class<? extends Activity> type) {
        // Nothing is waited for here, unlike nextStartedOfAnyKind. Non-matching starts are
        // consumed, and an empty queue ends in an AssertionError naming the type.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type == null || (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))) {
                return intent;
            }
        }
        throw new AssertionError((type == null ? "no activity" : type.getSimpleName()) + " started");
    }

    private static Intent nextStartedOfAnyKind() {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first start found, of any kind.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * TestSupport.waitUntil with the clock moved by a frame at each turn: frames run the layout and the
     * animations, and messages wait behind the layout's sync barrier until its frame.
     */
    private static void waitFor(BooleanSupplier condition) {
        // Every check first moves the main looper by one frame delay. Because frames are paused,
        // this is the only way layout, animations and messages held behind a layout barrier get to
        // run.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return condition.getAsBoolean();
        });
    }

    private static long today(int hour, int minute) {
        // The given time today in the system zone, as epoch millis: (20, 30) gives today at 20:30
        // local time.
        return LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void send(ChatActivity chat, String message) {
        // The text is set on the input's edit field, and the click on the input's second child
        // sends it.
        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText(message);
        ((ViewGroup) input).getChildAt(1).performClick();
    }

    /** The texts of the messages on screen, top to bottom. */
    private static List<String> shownMessages(ChatActivity chat) {
        // Only attached rows are children, so messages scrolled out of view are not included.
        // Sorting by top gives the screen order whatever the child order.
        RecyclerView list = chat.findViewById(R.id.messagesList);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        rows.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(text(row, R.id.messageText));
        }
        return texts;
    }

    private static List<String> lastTwo(List<String> texts) {
        // The last two texts in screen order; fewer than two shown makes subList throw.
        return texts.subList(texts.size() - 2, texts.size());
    }

    /** The stand-in's data of this installation (favourites, tags...). */
    private Store.User serverUser() {
        // The server's record for this installation, found by the local account's user token.
        return store.user(Application.getInstance().getAccount().getUserToken());
    }

    /** An account of the stand-in that no other test uses; returns its email. */
    private String newAccount(String password) {
        // Ids are drawn from the shared counter until one is free in the store, all under the
        // store's lock. The email is built from that id, so it is unique as well.
        synchronized (store) {
            Store.Account a = new Store.Account();
            a.id = nextId.incrementAndGet();
            while (store.accounts.containsKey(a.id)) {
                a.id = nextId.incrementAndGet();
            }
            a.email = "detail" + a.id + "@selrino.example";
            a.password = password;
            a.firstname = "Dom";
            store.accounts.put(a.id, a);
            return a.email;
        }
    }
}
