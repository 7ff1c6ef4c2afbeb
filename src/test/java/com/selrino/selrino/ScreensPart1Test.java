/*
 * Drives whole screens under Robolectric against the local ApiServer. Each test resets process
 * state, seeds the Store user or the device place, opens an activity, waits with
 * TestSupport.waitUntil for background loads, then reads views, started intents and the Store.
 * Activities do not start by themselves: nextStarted pulls intents from the shadow application,
 * the test builds the next activity from that intent, and filter results are handed back with
 * receiveResult. Each MainActivity opened through launchMain goes into the static mains list,
 * which closeMains tears down after every test once its loads have finished. Views are measured
 * and laid out by hand at a fixed width so lists create their rows.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.basic.FeedActionButton;
import com.selrino.selrino.basic.LeftSided;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.SliderType;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.models.WelcomeAds;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.views.CustomDialogFragment;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import jonathanfinerty.once.Once;

import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 14: favourites, notifications, news, "see all", themes and the search filters; issue 20: what the main screen
 * opens (feed action cards, menu, themes picker). Against the API stand-in.
 */
@RunWith(SelrinoTestRunner.class)
public class ScreensPart1Test {

    /**
     * Titles of the server's sample events, compared against the texts that the lists show.
     */
    private static final String JAZZ = "Concert jazz au Petit Bain";
    private static final String EXPO = "Exposition Paris d'hier";
    private static final String ROCK = "Nuit du rock (édition passée)";
    private static final String ORSAY = "Musée d'Orsay";

    /**
     * Static so that the static helpers can register controllers; closeMains empties it after each
     * test.
     */
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test so that state left by an earlier test does not leak into this one.
        TestSupport.resetProcessState();
    }

    @After
    public void closeMainScreens() {
        closeMains();
    }

    /* ---- Favourites ---- */

    @Test
    public void favouritesListsMirettesAndInspisByFilter() {
        // Favourites are seeded straight into the server Store before the screen loads them.
        Store.User user = serverUser();
        user.favMirettes.addAll(Arrays.asList(101, 103));
        user.favInspis.add(202);
        // The Store flags mirette 101 under the key "m101" as a supermatch, which the matches
        // filter keeps.
        user.supermatch.put("m101", true);
        // Waits for three rows: two mirettes and one inspi.
        FavActivity activity = openFavourites(3);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Spinner filter = activity.findViewById(R.id.filter).findViewById(R.id.spinner);

        // Sorted, because the default order is not what this test checks.
        assertEquals(Arrays.asList(JAZZ, EXPO, ORSAY), sorted(titles(list)));
        // Filter positions traced: 1 keeps the mirettes, 2 the inspi, 3 only the supermatch, whose
        // label is then shown in the filter's text.
        select(filter, 1);
        assertEquals(Arrays.asList(JAZZ, EXPO), sorted(titles(list)));
        select(filter, 2);
        assertEquals(Arrays.asList(ORSAY), titles(list));
        select(filter, 3);
        assertEquals(Arrays.asList(JAZZ), titles(list));
        assertEquals(Localize.translate("app_favorite_filter_matches"), ((TextView) activity.findViewById(R.id.filter).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void favouritesOrderAndExpiredSwitch() {
        // Sets the user's position so that the distance ordering has an origin.
        MyLocationManager.currentUserLocation = location(48.8566, 2.3522);
        // Three favourites are seeded but only two rows are awaited; the third, the past rock
        // night, stays hidden until the expired switch is used.
        serverUser().favMirettes.addAll(Arrays.asList(101, 103, 108));
        FavActivity activity = openFavourites(2);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Spinner order = activity.findViewById(R.id.orderby).findViewById(R.id.spinner);

        // Order positions 3 and 2 put the same two events in opposite orders.
        select(order, 3);
        assertEquals(Arrays.asList(JAZZ, EXPO), titles(list));
        select(order, 2);
        assertEquals(Arrays.asList(EXPO, JAZZ), titles(list));

        View expired = activity.findViewById(R.id.expired);
        assertEquals(View.VISIBLE, expired.getVisibility());
        // Tapping the switch reloads the list with the past event included and turns the label
        // into the "hide expired" text.
        expired.performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList(JAZZ, EXPO, ROCK), sorted(titles(list)));
        assertEquals(Localize.translate("app_favorite_hide_expired"), ((TextView) expired.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void favouriteRemovedBySwipe() {
        serverUser().favMirettes.add(101);
        serverUser().favInspis.add(202);
        FavActivity activity = openFavourites(2);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The row index is found by title, since the order of the two favourites is not fixed;
        // titles also lays out the rows for the swipe.
        int position = titles(list).indexOf(ORSAY);

        // The swipe asks for a confirmation dialog; only its positive button removes the inspi on
        // the server.
        swipeLeft(list, list.getChildAt(position));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> serverUser().favInspis.isEmpty());

        assertEquals(Arrays.asList(JAZZ), titles(list));
        // The mirette favourite is untouched on the server.
        assertEquals(Arrays.asList(101), new ArrayList<>(serverUser().favMirettes));
    }

    @Test
    public void favouritesEmptyShowsNoneMessage() {
        // No favourites are seeded, so the empty message must appear once loading ends.
        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        TextView noResult = activity.findViewById(R.id.no_result);
        TestSupport.waitUntil(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(Localize.translate("app_favorite_none"), noResult.getText().toString());
    }


    /* ---- Notifications ---- */

    @Test
    public void notificationOpenedIsMarkedReadAndOpensItsEvent() {
        // A known place is loaded before the notifications list opens.
        inParis();
        NotificationsActivity activity = openNotifications();
        ListView list = activity.findViewById(R.id.list);
        // A tall layout makes all six rows exist as children, so getChildAt reaches every
        // position.
        layout(list, 3000);
        View child = list.getChildAt(1);
        // Row 1 starts with its unread badge shown.
        assertEquals(View.VISIBLE, child.findViewById(R.id.badge).getVisibility());

        shadowOf(list).performItemClick(1);
        // The Store records the read as "1:11", the pair of ids of that child notification.
        TestSupport.waitUntil(() -> serverUser().readPushes.contains("1:11"));
        Intent detail = nextStarted(DetailActivity.class);

        assertTrue(detail.getStringExtra("miretteJSON").contains("Festival électro sur la Seine"));
        // Laid out again so the rebound rows show the new read state; row 2, another notification,
        // stays unread.
        layout(list, 3000);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.badge).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void notificationsReadAll() {
        inParis();
        NotificationsActivity activity = openNotifications();
        TextView readAll = activity.findViewById(R.id.readAll);
        assertEquals(Localize.translate("app_notifications_mark_all"), readAll.getText().toString());

        readAll.performClick();
        // The mark-all button hides itself once the server has answered.
        TestSupport.waitUntil(() -> readAll.getVisibility() == View.GONE);

        // All six notifications are now recorded as read on the server.
        assertEquals(6, serverUser().readPushes.size());
        ListView list = activity.findViewById(R.id.list);
        layout(list, 3000);
        // Badges are checked only on rows 1, 2, 3 and 5.
        for (int i : new int[]{1, 2, 3, 5}) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.badge).getVisibility());
        }
    }

    @Test
    public void notificationsStopLoadingWhileThePlaceIsUnknown() {
        // No place is loaded here; the test passes only if the refresh indicator still stops.
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void unreadCounterShowsOnMainBadge() {
        ActivityController<MainActivity> main = startMain();
        TextView badge = main.get().findViewById(R.id.header_notifications_badge);
        // The server starts with four unread notifications for this user.
        TestSupport.waitUntil(() -> "4".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Marks one read straight in the Store; pause then resume makes the main screen fetch the
        // counter again, so it drops to 3.
        serverUser().readPushes.add("3:31");
        main.pause().resume();
        TestSupport.waitUntil(() -> "3".contentEquals(badge.getText()));
    }

    /* ---- News ---- */

    @Test
    public void newsListOpensTheArticle() {
        RecyclerView rows = newsRows();
        // The three news come in the order the server sends them.
        assertEquals(Arrays.asList("Les terrasses rouvrent", "Nouveau : les Supernotifs", "Notre sélection de la semaine"), titles(rows));

        rows.getChildAt(0).performClick();
        // The article screen is built from the intent that the tap started.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, nextStarted(NewsActivity.class)).setup().get();

        assertEquals("Nos adresses préférées pour profiter du soleil.", ((TextView) news.findViewById(R.id.title)).getText().toString());
        // The body is compared trimmed, so surrounding whitespace from rendering the text does not
        // count.
        assertEquals("Le printemps est là : voici nos terrasses favorites.", ((TextView) news.findViewById(R.id.text)).getText().toString().trim());
        assertEquals(View.VISIBLE, news.findViewById(R.id.copyright).getVisibility());
    }

    @Test
    public void newsRowTakenByANewsWithoutPictureDropsThePicture() {
        RecyclerView rows = newsRows();
        // With no view cache, a row scrolled off goes straight back to the recycled pool and is
        // rebound for the next position.
        rows.setItemViewCacheSize(0);
        // Height 1 lays out only one row, so a single row view is reused as the list scrolls.
        layout(rows, 1);
        View row = rows.getChildAt(0);
        assertNotNull(((SimpleDraweeView) row.findViewById(R.id.image)).getController());

        // one row at a time: a news without picture takes the first one's row
        for (int position = 1; position < 3; position++) {
            rows.scrollToPosition(position);
            layout(rows, 1);
        }
        // The same view object now shows position 2, the news without a picture, and its image
        // controller was cleared rather than keeping the first news' picture.
        assertSame(row, rows.getLayoutManager().findViewByPosition(2));
        assertNull(((SimpleDraweeView) row.findViewById(R.id.image)).getController());
    }

    @Test
    public void customNewsOpensAsWebPage() {
        RecyclerView rows = newsRows();
        layout(rows, 3000);

        // The third row is a custom news, which opens in a web page with its url as an extra.
        rows.getChildAt(2).performClick();
        Intent web = nextStarted(WebActivity.class);

        assertEquals("https://selrino.example/news/4", web.getStringExtra("url"));
    }

    @Test
    public void newsWithoutPictureOpens() {
        // Only a title and an HTML text are given, with no picture extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("title", "Les terrasses rouvrent").putExtra("text", "<p>Le printemps est là.</p>");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();

        assertEquals("Les terrasses rouvrent", ((TextView) news.findViewById(R.id.title)).getText().toString());
    }


    /* ---- "See all" ---- */

    @Test
    public void seeAllOfASearchSliderListsItsItems() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.tab_search).performClick();
        TabFragment search = tab(main, "search");
        // The search tab loads on its first display; the test waits until the refresh ends and
        // rows exist.
        TestSupport.waitUntil(() -> !main.isRefreshing() && !search.arrayList.isEmpty());
        View slider = row(search, o -> o instanceof MirettesArrayList && ((MirettesArrayList) o).getSliderType() == SliderType.MIRETTE_SLIDER);
        String title = ((TextView) slider.findViewById(R.id.a_title)).getText().toString();

        // Tapping the slider's title opens the full list, which must show the same title.
        slider.findViewById(R.id.a_title).performClick();
        SliderActivity all = Robolectric.buildActivity(SliderActivity.class, nextStarted(SliderActivity.class)).setup().get();

        assertEquals(title, ((TextView) all.findViewById(R.id.title)).getText().toString());
        // A tall layout makes the list build its item rows, so their texts can be collected.
        assertTrue(texts(all.findViewById(R.id.recyclerView), 3000).contains(JAZZ));
    }

    @Test
    public void seeAllBackToThePreviousSectionFromASectionTitle() {
        MainActivity main = startMain().get();
        for (Object row : tab(main, "discover").arrayList) {
            if (row instanceof MirettesArrayList && ((MirettesArrayList) row).getSliderType() == SliderType.NEARBY_SLIDER) {
                // openMore is called directly for the nearby slider instead of tapping a view.
                main.openMore((MirettesArrayList) row);
            }
        }
        SliderActivity all = Robolectric.buildActivity(SliderActivity.class, nextStarted(SliderActivity.class)).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        int first = 0;
        // Finds the first two rows of the item type that the list uses for section titles.
        while (list.getAdapter().getItemViewType(first) != 2) {
            first++;
        }
        int second = first + 1;
        while (list.getAdapter().getItemViewType(second) != 2) {
            second++;
        }

        // the list scrolled until the second section's title is the top row: the button goes back to the first section
        grid.scrollToPositionWithOffset(second, 40);
        // Idling lets the jump apply, with the second title 40 px below the top; the 40 px smooth
        // scroll then brings it exactly to the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollBy(0, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        all.findViewById(R.id.gotoPrev).performClick();
        // Two seconds of idle let the scroll back to the previous section finish before the first
        // visible row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(first, grid.findFirstVisibleItemPosition());
    }

    @Test
    public void seeAllOfAnInspirationThemeLoadsTheTheme() {
        MainActivity main = startMain().get();
        // The left-sided card is found by its action value.
        View card = row(tab(main, "discover"), o -> o instanceof LeftSided && ((LeftSided) o).getaAction() == 999);

        // Tapping its more link starts the list screen with the theme's slug as an extra.
        card.findViewById(R.id.a_more1).performClick();
        Intent intent = nextStarted(SliderActivity.class);
        SliderActivity theme = Robolectric.buildActivity(SliderActivity.class, intent).setup().get();

        assertEquals("https://selrino.example/inspi/theme/1", intent.getStringExtra("slug"));
        assertTrue(texts(theme.findViewById(R.id.recyclerView), 3000).contains("Canal Saint-Martin"));
        assertEquals(View.VISIBLE, theme.findViewById(R.id.share).getVisibility());
    }


    /* ---- Themes ---- */

    @Test
    public void themesSavedWhenFiveArePicked() {
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        // Taps the first five themes of the grid, in order.
        List<Integer> picked = pickThemes(activity, 5);

        activity.findViewById(R.id.save).performClick();
        // Advances the main looper 600 ms so that posted work runs before waiting for the screen
        // to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitUntil(activity::isFinishing);

        // The picked ids, in order, are stored both on the server and in the local account.
        assertEquals(picked, new ArrayList<>(serverUser().tags));
        assertEquals(picked, Application.getInstance().getAccount().getTagsList());
    }

    @Test
    public void themesBelowMinimumAreNotSaved() {
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        pickThemes(activity, 4);

        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The refusal is shown in a dialog fragment, the first fragment of the screen, with the
        // minimum-count text.
        CustomDialogFragment dialog = (CustomDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(Localize.translate("app_tags_minimum"), ((TextView) dialog.getView().findViewById(R.id.text)).getText().toString());
        assertFalse(activity.isFinishing());
        // With four picks nothing reaches the server and the screen stays open.
        assertTrue(serverUser().tags.isEmpty());
    }


    /* ---- Search filters ---- */

    @Test
    public void whenFilterWithCalendarRangeReloadsTheSearch() {
        MainActivity main = startMain().get();
        TabFragment search = openSearchTab(main);
        // Each filter screen is started for a result from the main screen.
        IntentForResult when = openFilter(main, search, R.id.when);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, when.intent).setup().get();

        // The option tagged "specificdate" starts the calendar for a result.
        filter.findViewById(R.id.container).findViewWithTag("specificdate").performClick();
        IntentForResult pick = shadowOf(filter).getNextStartedActivityForResult();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick.intent).setup().get();
        // Picks a two-day range: a week from today, then the day after.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 7);
        tapDay(calendar, day);
        day.add(Calendar.DAY_OF_YEAR, 1);
        tapDay(calendar, day);
        calendar.findViewById(R.id.save).performClick();
        // The calendar's result is handed to the filter by hand, since Robolectric does not pass
        // results between activities that the test built.
        shadowOf(filter).receiveResult(pick.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        filter.findViewById(R.id.save).performClick();
        returnResult(main, when, filter);

        // Only the two events inside the chosen range remain in the search results.
        assertEquals(Arrays.asList(EXPO, "Soirée humour au Café-Théâtre"), searchResults(main, search));
        assertEquals("specificdate", Searches.current.when);
        assertEquals(Localize.translate("app_filter_date_precise"), description(search, R.id.when));
    }

    @Test
    public void whereFilterReloadsTheSearch() {
        MainActivity main = startMain().get();
        TabFragment search = openSearchTab(main);
        IntentForResult where = openFilter(main, search, R.id.where);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, where.intent).setup().get();

        // Picks the area option tagged "1", which leaves one result and is stored as the current
        // area.
        filter.findViewById(R.id.container).findViewWithTag("1").performClick();
        returnResult(main, where, filter);

        assertEquals(Arrays.asList(EXPO), searchResults(main, search));
        assertEquals("1", Searches.current.area);
    }

    @Test
    public void searchHistoryHighlightsTheTypedWord() {
        // The history entry is added before the main screen opens, so the search bar can suggest
        // it.
        Application.getInstance().getAccount().addSearchBarHistory("Fête de la musique");
        MainActivity main = startMain().get();
        AutoCompleteTextView bar = openSearchTab(main).getSearchContainerView().findViewById(R.id.search_bar);

        bar.requestFocus();
        bar.setText("musique");
        // Typing filters the history; the test waits for the adapter to offer the suggestion.
        TestSupport.waitUntil(() -> bar.getAdapter().getCount() > 0);

        Spanned shown = (Spanned) ((TextView) bar.getAdapter().getView(0, null, (ViewGroup) bar.getParent())).getText();
        // The first bold span must cover exactly the typed word inside the suggestion.
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals("Fête de la musique", shown.toString());
        assertEquals("musique", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
    }

    @Test
    public void tagsFilterReloadsTheSearch() {
        MainActivity main = startMain().get();
        TabFragment search = openSearchTab(main);
        IntentForResult what = openFilter(main, search, R.id.what);
        FilterTagsActivity filter = Robolectric.buildActivity(FilterTagsActivity.class, what.intent).setup().get();

        ListView tags = filter.findViewById(R.id.list);
        // A very tall layout makes every tag row a child, so the loop reaches the Jazz row.
        layout(tags, 20000);
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView tag = tags.getChildAt(i).findViewById(R.id.tag_title);
            if (tag.getText().toString().equals("Jazz")) {
                tag.performClick();
            }
        }
        filter.findViewById(R.id.save).performClick();
        returnResult(main, what, filter);

        assertEquals(Arrays.asList(JAZZ), searchResults(main, search));
        // Picking Jazz stores its tag id as the current tag filter and leaves only the jazz
        // concert.
        assertEquals("2", Searches.current.tagIds);
    }

    /* ---- What the main screen opens (issue 20): feed action cards, menu, themes picker ---- */

    @Test
    public void feedEndsWithTheLoginCardWhenSignedOut() {
        MainActivity main = startMain().get();
        TextView button = actionCard(tab(main, "discover"), FeedActionButton.Type.LOGIN);
        assertEquals(Localize.translate("app_account_se_connecter"), button.getText().toString());

        button.performClick();
        // Signing in clears the task: the login screen starts with FLAG_ACTIVITY_CLEAR_TASK and
        // the main screen finishes.
        assertTrue((nextStarted(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedEndsWithThePreferencesCardWhenSignedIn() {
        TestSupport.login();
        // Following a tag keeps this signed-in account from being sent to the themes picker first,
        // as the test below shows happens without tags.
        Application.getInstance().getAccount().followTag(2);
        MainActivity main = startMain().get();
        TextView button = actionCard(tab(main, "discover"), FeedActionButton.Type.PREFERENCES);
        assertEquals(Localize.translate("app_personalize_my_preferences"), button.getText().toString());

        button.performClick();
        nextStarted(SettingsPreferencesActivity.class);
    }

    @Test
    public void menuOpensEachScreen() {
        MainActivity main = startMain().get();
        String[] keys = {"app_menu_my_account", "app_menu_my_preferences", "app_menu_supernotifs", "app_menu_share_w_friends", "app_menu_contact_help"};
        // signed out, "My account" is the login
        Class<?>[] screens = {LoginActivity.class, SettingsPreferencesActivity.class, SettingsSupernotifsActivity.class, ShareActivity.class, ContactHelpActivity.class};

        for (int i = 0; i < keys.length; i++) {
            // The menu is reopened in each round, and its rows are read from the latest popup
            // window.
            main.findViewById(R.id.header_menu).performClick();
            ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < items.getChildCount(); j++) {
                titles.add(((TextView) items.getChildAt(j).findViewById(R.id.tv_title)).getText().toString());
            }
            assertEquals(Localize.translate(keys[i]), titles.get(i));
            // Each time the menu has five rows; row i must carry key i and open screen i.
            assertEquals(keys.length, titles.size());
            items.getChildAt(i).performClick();
            nextStarted(screens[i]);
        }
    }

    @Test
    public void signedInAccountWithoutTagsPicksThemesFirst() {
        TestSupport.login();
        // The main screen is launched without waiting for its feed, since the themes picker opens
        // first.
        launchMain();
        Intent themes = nextStarted(ThemesActivity.class);

        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class, themes).setup().get();
        // Closing the picker does not finish it: this account must pick themes.
        activity.findViewById(R.id.close).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tagsFollowedOnTheServerSkipTheThemesPicker() {
        TestSupport.login();
        serverUser().tags.addAll(Arrays.asList(2, 3));
        launchMain();

        // The account's tags are filled from the server's list, in the server's order.
        TestSupport.waitUntil(() -> !Application.getInstance().getAccount().getTagsList().isEmpty());
        assertEquals(Arrays.asList(2, 3), Application.getInstance().getAccount().getTagsList());
        Intent started;
        // Drains every intent started so far; none may be the themes picker.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent().getClassName().equals(ThemesActivity.class.getName()));
        }
    }

    /* ---- helpers ---- */

    /** The button of the feed's last row, an action card of that type. */
    private static TextView actionCard(TabFragment discover, FeedActionButton.Type type) {
        // The action card must be the feed's last row and of the expected type.
        Object last = discover.arrayList.get(discover.arrayList.size() - 1);
        assertTrue(last instanceof FeedActionButton);
        assertEquals(type, ((FeedActionButton) last).getType());
        return row(discover, o -> o == last).findViewById(R.id.preferences_button).findViewById(R.id.text);
    }

    /** A main screen left open keeps listening to the app's notifications (closed once its loads answered). */
    static void closeMains() {
        for (ActivityController<MainActivity> main : mains) {
            // Waits for pending loads first, so that no answer reaches a destroyed screen.
            TestSupport.waitUntil(() -> !main.get().isRefreshing());
            // The state is read once before any change, so a resumed screen goes through pause,
            // stop and destroy in that order, and a created one is only destroyed.
            Lifecycle.State state = main.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                main.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                main.stop();
            }
            if (state.isAtLeast(Lifecycle.State.CREATED)) {
                main.destroy();
            }
        }
        mains.clear();
    }

    /** The news list in Paris, once its three news are loaded. */
    private static RecyclerView newsRows() {
        inParis();
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits until the adapter holds all three news before returning.
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        return rows;
    }

    static Store.User serverUser() {
        // The server's Store user is keyed by the local account's token, so it follows whoever is
        // signed in.
        return ApiServer.getStore().user(Application.getInstance().getAccount().getUserToken());
    }

    static void inParis() {
        inPlace("48.8566", "2.3522", "Paris", "France", "FR");
    }

    /** The device's place, loaded as the current search. */
    static void inPlace(String x, String y, String cityName, String countryName, String countryIso) {
        Search place = new Search();
        place.x = x;
        place.y = y;
        place.cityName = cityName;
        place.countryName = countryName;
        place.countryIso = countryIso;
        // loadSearch sets this place as the device's current search, which the screens read for
        // their location.
        MyLocationManager.loadSearch(place);
    }

    /** The main screen in Paris, once the feed is shown (privacy popup accepted and welcome ad seen before). */
    static ActivityController<MainActivity> startMain() {
        inParis();
        return startMainHere();
    }

    /** The main screen where the device is, once the feed is shown (privacy popup accepted and welcome ad seen before). */
    static ActivityController<MainActivity> startMainHere() {
        Once.markDone("popupGDPRSeenKey1");
        Once.markDone(WelcomeAds.welcomeTimerOnceKey);
        ActivityController<MainActivity> main = launchMain();
        // Returns only after the first load ends, so callers find the feed already filled.
        TestSupport.waitUntil(() -> !main.get().isRefreshing());
        return main;
    }

    /** The main screen, closed after the test. */
    static ActivityController<MainActivity> launchMain() {
        // setup runs create, start and resume; the controller is recorded so closeMains can tear
        // it down.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(main);
        return main;
    }

    private static NotificationsActivity openNotifications() {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Six notifications are expected from the server for the Paris place.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 6);
        return activity;
    }

    /** The next activity of that type the app starts (answers of background calls included). */
    static Intent nextStarted(Class<?> type) {
        final Intent[] started = new Intent[1];
        TestSupport.waitUntil(() -> {
            // Each poll consumes one started intent, so intents for other screens are discarded
            // until one matches.
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && started[0].getComponent().getClassName().equals(type.getName());
        });
        return started[0];
    }

    static TabFragment tab(MainActivity main, String tag) {
        return (TabFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The view of the first row of the tab that matches, scrolled into sight. */
    static View row(TabFragment tab, Predicate<Object> matches) {
        int position = 0;
        // Linear scan of the tab's data; if no row matches, get throws at the end of the list.
        while (!matches.test(tab.arrayList.get(position))) {
            position++;
        }
        // Scrolls first, then lays out at phone height so that the row's view holder exists.
        tab.listview.scrollToPosition(position);
        layout(tab.listview, 1920);
        return tab.listview.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Texts of the visible text views under the view, laid out at that height. */
    static List<String> texts(View view, int height) {
        layout(view, height);
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the first themes of the grid; returns their ids. */
    private static List<Integer> pickThemes(ThemesActivity activity, int count) {
        GridView grid = activity.findViewById(R.id.gridView);
        layout(grid, 3000);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Clicks with the child view, its position and its id, as a real tap would; the
            // Theme's text id is turned into an Integer.
            grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            ids.add(Integer.valueOf(((Theme) grid.getItemAtPosition(i)).getId()));
        }
        return ids;
    }

    private static TabFragment openSearchTab(MainActivity main) {
        main.findViewById(R.id.tab_search).performClick();
        TabFragment search = tab(main, "search");
        // Switching tabs starts a search load; the tab is returned once it has rows.
        TestSupport.waitUntil(() -> !main.isRefreshing() && !search.arrayList.isEmpty());
        return search;
    }

    /** Taps the when / where / what filter of the search tab: the activity it starts for a result. */
    private static IntentForResult openFilter(MainActivity main, TabFragment search, int filterId) {
        search.getSearchContainerView().findViewById(filterId).performClick();
        // The tap starts the filter screen for a result, read from the main screen's shadow.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Gives the result of the finished filter screen back to the main screen and waits for the search to reload. */
    private static void returnResult(MainActivity main, IntentForResult started, Activity filter) {
        // The filter must have finished itself before its result is passed on.
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The result triggers a new search; returns once it has loaded.
        TestSupport.waitUntil(() -> !main.isRefreshing());
    }

    /** Titles of the mirettes in the sliders of the search results. */
    private static List<String> searchResults(MainActivity main, TabFragment search) {
        List<String> titles = new ArrayList<>();
        for (Object row : search.arrayList) {
            // Only mirette sliders count; other rows of the results are ignored.
            if (row instanceof MirettesArrayList && ((MirettesArrayList) row).getSliderType() == SliderType.MIRETTE_SLIDER) {
                for (Object element : (MirettesArrayList) row) {
                    titles.add(((Mirette) element).getTitle());
                }
            }
        }
        // Sorted so the comparison does not depend on the server's order.
        return sorted(titles);
    }

    private static String description(TabFragment search, int filterId) {
        View filter = search.getSearchContainerView().findViewById(filterId);
        return ((TextView) filter.findViewById(R.id.filter_description)).getText().toString();
    }

    /** Taps the day in the calendar (one month view per row, from the current month). */
    private static void tapDay(CalendarActivity calendar, Calendar day) {
        ListView months = calendar.findViewById(R.id.calendar_view);
        // A tall layout makes several month views children of the list.
        layout(months, 6000);
        Calendar today = Calendar.getInstance();
        // The month's child index counts months from the current one: today in December and the
        // day in January of the next year give (1) × 12 + 0 − 11 = 1, the second child.
        int month = (day.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - today.get(Calendar.MONTH);
        findCell(months.getChildAt(month), String.valueOf(day.get(Calendar.DAY_OF_MONTH))).performClick();
    }

    private static View findCell(View view, String dayOfMonth) {
        if (view instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) view;
            // isCurrentMonth skips spill-over days of the next or previous month that show the
            // same number.
            return cell.isCurrentMonth() && cell.getDayOfMonthTextView().getText().toString().equals(dayOfMonth) ? cell : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = findCell(((ViewGroup) view).getChildAt(i), dayOfMonth);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static FavActivity openFavourites(int count) {
        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the adapter holds the expected number of favourites.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == count);
        return activity;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Waits until the spinner reports the new position, so the list has been filtered or
        // reordered.
        TestSupport.waitUntil(() -> spinner.getSelectedItemPosition() == position);
    }

    /** Titles of the rows the list shows, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        // Lays out first; only rows that fit in the 3000 px height are children and are read.
        layout(list, 3000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the caller's list keeps its order.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    static void layout(View view, int height) {
        // Exact 1080 px width and the given height, so the view and its children get measured
        // sizes and positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** A finger dragged from the middle of the row to the left edge of the list. */
    private static void swipeLeft(RecyclerView list, View row) {
        // Vertical middle of the row, kept for every event of the gesture.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1000, y, 0));
        // Ten moves, 10 ms apart, of 95 px each: x goes from 1000 to 1000 − 10 × 95 = 50, where
        // the finger lifts.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 1000 - step * 95, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 50, y, 0));
        // One second of idle lets the swipe animation and the confirmation dialog finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
