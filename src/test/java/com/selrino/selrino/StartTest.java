/*
 * Runs the main screen against ApiServer with the device placed in Paris and checks what it shows:
 * the Discover feed reached from the launcher, the unread badge, search with its when filter and
 * its history, the results map, a favourite added from a feed card and a tag followed from a feed
 * menu. A typical test places the device, builds MainActivity, runs the recorded LocationService
 * by hand and waits for the feed to show the Paris items before acting. Views are found by walking
 * laid-out view trees, because RecyclerView children exist only after measure and layout. The map
 * is made usable by handing the map fragment's pending callbacks a GoogleMap backed by dynamic
 * proxies.
 */
package com.selrino.selrino;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.selrino.selrino.adapters.SearchPageAdapter;
import com.selrino.selrino.basic.LeftSided;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.User;
import com.selrino.selrino.datasources.Account;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.LocationService;
import com.selrino.selrino.utils.WebConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the start and the jobs of the main screen (Discover feed, search, history, map, favourites, "..." menu),
 * driven through the app against the API stand-in, the device in Paris.
 */
@RunWith(SelrinoTestRunner.class)
public class StartTest {

    /**
     * The device position, which the proxy map engine also reports as its camera target and as any
     * LatLng it is asked for.
     */
    private static final LatLng PARIS = new LatLng(48.8566, 2.3522);

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * MainActivity of the current test; closeMain destroys it unless the test has already done so
     * and set it to null.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void freshProcess() throws Exception {
        TestSupport.resetProcessState();
    }

    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    @Config(qualifiers = "nl")
    public void startShowsTheDiscoverFeedAroundTheDevice() {
        putDeviceInParis();
        // Starts from the package's launch intent so that LaunchActivity is the entry; the
        // MainActivity intent it starts is taken from Robolectric's record and built with that
        // same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        Intent main = nextStarted(MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        runLocationService();
        final TabFragment discover = discover();
        // The wait ends once an item near the device has loaded; after that, one concert must be
        // listed and another must be absent.
        TestSupport.waitUntil(() -> titles(discover).contains("Exposition Paris d'hier"));

        MainActivity activity = controller.get();
        assertEquals("Ontdekken", ((TextView) activity.findViewById(R.id.tab_discover)).getText().toString());
        assertEquals("Zoeken", ((TextView) activity.findViewById(R.id.tab_search)).getText().toString());
        assertTrue(sliderTitles(discover).contains("In de buurt"));
        assertTrue(titles(discover).contains("Concert jazz au Petit Bain"));
        assertFalse(titles(discover).contains("Concert rock à l'Ancienne Belgique"));
    }

    @Test
    public void unreadBadgeShowsOnTheFirstStart() {
        putDeviceInParis();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = controller.get().findViewById(R.id.header_notifications_badge);
        // The location service is run only after the badge view is taken; the badge must then turn
        // visible and read 4.
        runLocationService();

        TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void searchShowsTheItemsMatchingTheQueryThenTheWhenFilter() {
        MainActivity main = startInParis();
        TabFragment search = openSearchTab(main);

        typeSearch(main, "Festival");
        // The query alone gives an empty list with the no_result view shown; after tomorrow is
        // chosen in the when filter, the list holds exactly one festival and no_result is gone.
        assertEquals(Collections.emptyList(), titles(search));
        assertEquals(View.VISIBLE, search.getNo_result().getVisibility());

        pickWhen(main, "tomorrow");
        assertEquals(Collections.singletonList("Festival électro sur la Seine"), titles(search));
        assertEquals(View.GONE, search.getNo_result().getVisibility());
    }

    @Test
    public void pastSearchIsTakenAgainFromTheHistory() {
        MainActivity main = startInParis();
        TabFragment search = openSearchTab(main);
        typeSearch(main, "Concert");
        // Each search typed here lands in the history; picking Concert between the two searches is
        // part of the scenario.
        pickFromHistory(main, "Concert");
        typeSearch(main, "Festival");

        // Picking the past Concert search puts its query back in the bar, and pressing go reruns
        // it so that only the jazz concert is listed.
        pickFromHistory(main, "Concert");
        View bar = searchPage(main, true);
        assertEquals("Concert", ((TextView) bar.findViewById(R.id.search_bar)).getText().toString());
        bar.findViewById(R.id.go).performClick();
        TestSupport.waitUntil(() -> !main.isRefreshing());
        assertEquals(Collections.singletonList("Concert jazz au Petit Bain"), titles(search));
    }

    @Test
    public void searchBarHintsStopWhenTheScreenCloses() {
        MainActivity main = startInParis();
        openSearchTab(main);
        TextView bar = searchPage(main, true).findViewById(R.id.search_bar);
        // Advances the main looper's clock four seconds so that scheduled hint updates run at
        // least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(bar.getHint().toString().isEmpty());

        controller.pause().stop().destroy();
        // Nulled so that closeMain does not destroy it a second time.
        controller = null;
        // Another four seconds after destroy must leave the hint empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("", bar.getHint().toString());
    }

    @Test
    public void mapOfTheResultsListsTheSections() throws Exception {
        MainActivity main = startInParis();
        TabFragment search = openSearchTab(main);
        // The map must be ready before the map button is pressed; readyMap supplies the GoogleMap.
        readyMap(search);

        search.mapShowButton.performClick();
        // A laid-out and drawn frame lets started animations run before the container's visibility
        // is read.
        draw(main);
        assertEquals(View.VISIBLE, search.getMapContainer().getVisibility());
        Spinner sections = search.getView().findViewById(R.id.spinner_map_section);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            names.add((String) sections.getAdapter().getItem(i));
        }
        // Only the first four spinner entries have a fixed order; the other section names are only
        // checked for presence.
        assertEquals(Arrays.asList("All", "Events", "Concerts", "Exhibitions"), names.subList(0, 4));
        assertTrue(names.contains("Spots"));
        assertTrue(names.contains("Balades au bord de l'eau"));
        RecyclerView mapList = search.getView().findViewById(R.id.map_recycler_view);
        // The map list has one row for each title the search results yield through titles, that
        // is, distinct non-ad titles.
        assertEquals(titles(search).size(), mapList.getAdapter().getItemCount());
    }

    @Test
    public void favouriteAddedFromAFeedCardIsStoredOnTheServer() {
        login();
        MainActivity main = startInParis();
        // A 20000-pixel-tall layout makes the RecyclerView bind far down the feed, so the card is
        // found without scrolling.
        layout(main, 20000);

        View card = textView(discover().getView(), R.id.m_description, "Exposition Paris d'hier");
        // Climbs from the card's description to the nearest ancestor that also holds imgFav, then
        // clicks that icon; the server must then list 103 among the user's favourites.
        ancestorHolding(card, R.id.imgFav).findViewById(R.id.imgFav).performClick();

        Store.User user = ApiServer.getStore().user(Application.getInstance().getAccount().getUserToken());
        TestSupport.waitUntil(() -> user.favMirettes.contains(103));
    }

    @Test
    public void feedMenuFollowsATag() {
        login();
        Account account = Application.getInstance().getAccount();
        Store.User user = ApiServer.getStore().user(account.getUserToken());
        user.tags.add(2);
        // The tag is followed both on the server user and on the local account, so the menu's
        // first action is Unfollow.
        account.followTag(2);
        MainActivity main = startInParis();
        layout(main, 20000);
        // The dots of the row titled Jazz, reached by climbing from its a_title to the nearest
        // ancestor holding a_dots.
        View dots = ancestorHolding(textView(discover().getView(), R.id.a_title, "Jazz"), R.id.a_dots).findViewById(R.id.a_dots);

        dots.performClick();
        clickMenuItem("Unfollow \"Jazz\"");
        // Each menu action is confirmed twice: by the text of the latest toast and by the server
        // user's tags.
        TestSupport.waitUntil(() -> "You no longer follow Jazz".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.tags.isEmpty());

        dots.performClick();
        clickMenuItem("Follow \"Jazz\"");
        TestSupport.waitUntil(() -> "You are now following Jazz".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.tags.contains(2));
    }

    /* ---- the device, the start and the screens ---- */

    private void putDeviceInParis() {
        // Both location permissions are granted, then a GPS fix carrying the current time is
        // simulated at PARIS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(PARIS.latitude);
        location.setLongitude(PARIS.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    // Robolectric records the services an activity starts: runs the app's LocationService as the system would
    private void runLocationService() {
        Intent service;
        // Drains the whole record: each call removes one started service, and any service other
        // than LocationService is skipped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(LocationService.class.getName())) {
                Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
            }
        }
    }

    // MainActivity as LaunchActivity opens it, once its feeds show the items around the device
    private MainActivity startInParis() {
        putDeviceInParis();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        runLocationService();
        final MainActivity main = controller.get();
        // Also waits for refreshing to end, so the steps that follow start from a finished load.
        TestSupport.waitUntil(() -> titles(discover()).contains("Exposition Paris d'hier") && !main.isRefreshing());
        return main;
    }

    private TabFragment discover() {
        // The Discover tab is the fragment tagged discover in MainActivity's fragment manager.
        return (TabFragment) controller.get().getSupportFragmentManager().findFragmentByTag("discover");
    }

    private TabFragment openSearchTab(final MainActivity main) {
        main.findViewById(R.id.tab_search).performClick();
        TestSupport.waitUntil(() -> !main.isRefreshing());
        // Clicking the tab starts a load; the wait for it to end comes before the search fragment
        // is returned.
        return main.getSearchFragment();
    }

    // the search bar page (true) or the filters page (false) of the search tab
    private View searchPage(MainActivity main, boolean bar) {
        ViewPager pager = main.getSearchFragment().getSearchContainerView().findViewById(R.id.pager);
        SearchPageAdapter pages = (SearchPageAdapter) pager.getAdapter();
        // The bar is the pager's last page and the filters are its first page; with 2 pages, true
        // gives page 1 and false gives page 0.
        return pages.getView(bar ? pages.getCount() - 1 : 0);
    }

    private void typeSearch(final MainActivity main, String query) {
        View bar = searchPage(main, true);
        ((TextView) bar.findViewById(R.id.search_bar)).setText(query);
        // After the text is set and go is pressed, the wait for refreshing to end lets the
        // fragment's list hold the new results.
        bar.findViewById(R.id.go).performClick();
        TestSupport.waitUntil(() -> !main.isRefreshing());
    }

    // "when" filter of the filters page: FilterActivity, the option, validate, back to MainActivity
    private void pickWhen(final MainActivity main, String when) {
        searchPage(main, false).findViewById(R.id.when).performClick();
        Intent intent = nextStarted(FilterActivity.class);
        // FilterActivity is built from the intent MainActivity started.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        filter.findViewById(R.id.container).findViewWithTag(when).performClick();
        filter.findViewById(R.id.save).performClick();
        assertTrue(filter.isFinishing());
        // The request intent and the filter's result code and data are handed to MainActivity by
        // hand through receiveResult, then the reload is awaited.
        shadowOf(main).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        TestSupport.waitUntil(() -> !main.isRefreshing());
    }

    // the history list closes the search results: clicks the past search with this query
    private void pickFromHistory(MainActivity main, String query) {
        // Lays out at 20000 pixels so the history rows are bound; the row is found from its text3
        // label up to the ancestor holding its container, and idling lets the click's posted work
        // run.
        layout(main, 20000);
        ancestorHolding(textView(main.getSearchFragment().getView(), R.id.text3, query), R.id.container).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenuItem(String title) {
        // The menu is the latest PopupWindow Robolectric recorded; its rows sit under tracks, each
        // with a tv_title compared by exact text.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup items = popup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no row's title matched.
        throw new AssertionError("no menu item " + title);
    }

    private Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        // Consumes started activities in order until one targets the wanted class; any intents
        // recorded before it are dropped.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private void login() {
        final String[] answer = new String[1];
        Account account = Application.getInstance().getAccount();
        // Logs in through WebConnect with the crypt key, the current user token and fixed
        // credentials; the raw answer is stored in a one-element array so the callback lambda can
        // set it.
        new WebConnect((type, result) -> answer[0] = result)
                .execute("login", ApiUtils.cryptKey(), account.getUserToken(), "fr_FR", "camille@selrino.example", "secret123");
        TestSupport.waitUntil(() -> answer[0] != null);
        // The answer is parsed into a User by JsonParser.getAuth and handed to the account, which
        // then holds a logged-in token for the store lookups.
        account.loginUser(JsonParser.getAuth(new User(), answer[0]));
    }

    /* ---- what the feeds hold and show ---- */

    // titles of the events and places of the feed's sliders and cards, in order
    private static List<String> titles(TabFragment fragment) {
        List<String> titles = new ArrayList<>();
        // Flattens both row kinds: a MirettesArrayList slider adds all its items, a LeftSided card
        // adds its single mirette, and other rows add nothing.
        for (Object object : fragment.arrayList) {
            List<Object> items = new ArrayList<>();
            if (object instanceof MirettesArrayList) {
                items.addAll((MirettesArrayList<?>) object);
            } else if (object instanceof LeftSided) {
                items.add(((LeftSided) object).getMirette());
            }
            for (Object item : items) {
                // Items with a null title or a non-empty ad are left out, and a repeated title
                // keeps its first position; for example, a slider [A, B] followed by a card A
                // gives [A, B].
                if (item instanceof Mirette && ((Mirette) item).getTitle() != null && !titles.contains(((Mirette) item).getTitle())
                        && (((Mirette) item).getAd() == null || ((Mirette) item).getAd().isEmpty())) {
                    titles.add(((Mirette) item).getTitle());
                }
            }
        }
        return titles;
    }

    private static List<String> sliderTitles(TabFragment fragment) {
        List<String> titles = new ArrayList<>();
        // One entry per slider row, its getAtitle, in feed order; card rows add nothing.
        for (Object object : fragment.arrayList) {
            if (object instanceof MirettesArrayList) {
                titles.add(((MirettesArrayList<?>) object).getAtitle());
            }
        }
        return titles;
    }

    private static void layout(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        // Measures the whole window at exactly 1080 wide and the given height, lays it out, then
        // idles the main looper so posted work runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // one frame: starts the views' animations
    private static void draw(Activity activity) {
        layout(activity, 1920);
        // Draws into a 1080x1920 ARGB bitmap that is then discarded; only the drawing pass
        // matters.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, children in index order: returns the first TextView with that id and exactly
     * that text, or null when there is none.
     */
    private static View textView(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = textView(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View ancestorHolding(View view, int id) {
        // A null view means textView found nothing, so the failure is reported here.
        if (view == null) {
            throw new AssertionError("view not shown");
        }
        View ancestor = view;
        // findViewById also matches the view itself, so the climb stops at the first view,
        // counting from the start view, that holds id.
        while (ancestor.findViewById(id) == null) {
            ancestor = (View) ancestor.getParent();
        }
        return ancestor;
    }

    /* ---- the map ---- */

    // The served maps SDK makes its map through Google Play services, absent here: the map fragment keeps the
    // callbacks it was given. Hands them a GoogleMap over a map engine that draws nothing.
    private static void readyMap(TabFragment fragment) throws Exception {
        // Both factories get a proxy engine before any map code runs, so they can build
        // descriptors and camera updates.
        initialiseFactory(BitmapDescriptorFactory.class);
        initialiseFactory(CameraUpdateFactory.class);
        Fragment mapFragment = fragment.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) engine(IGoogleMapDelegate.class));
        // The callbacks are copied first, so onMapReady calls that change the pending list cannot
        // disturb the loop.
        for (OnMapReadyCallback callback : new ArrayList<>(pendingCallbacks(mapFragment))) {
            callback.onMapReady(map);
        }
    }

    // the factories' static setter of their engine (what MapsInitializer calls)
    private static void initialiseFactory(Class<?> factory) throws Exception {
        for (Method method : factory.getDeclaredMethods()) {
            // Calls every public static void method that takes a single interface parameter,
            // passing it a proxy of that interface.
            if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers()) && method.getReturnType() == void.class
                    && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInterface()) {
                method.invoke(null, engine(method.getParameterTypes()[0]));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<OnMapReadyCallback> pendingCallbacks(Fragment mapFragment) throws Exception {
        // Finds the DeferredLifecycleHelper field in the map fragment's superclass and returns the
        // first List field of that helper, taken as the callbacks waiting for a map.
        for (Field field : mapFragment.getClass().getSuperclass().getDeclaredFields()) {
            if (DeferredLifecycleHelper.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                Object helper = field.get(mapFragment);
                for (Field list : helper.getClass().getDeclaredFields()) {
                    if (List.class.isAssignableFrom(list.getType())) {
                        list.setAccessible(true);
                        return (List<OnMapReadyCallback>) list.get(helper);
                    }
                }
            }
        }
        // Reached when the superclass has no such helper field or the helper has no List field.
        throw new AssertionError("no pending map callbacks");
    }

    private static Object engine(Class<?> type) {
        // Answers each call on a proxy by its name or its return type.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> answer = method.getReturnType();
            switch (method.getName()) {
                case "equals":
                    // equals, hashCode and toString work by identity, so proxies behave in
                    // collections.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "map engine " + type.getSimpleName();
            }
            // Primitive returns get false or zero; void calls fall through to null.
            if (answer == boolean.class) {
                return false;
            } else if (answer == int.class) {
                return 0;
            } else if (answer == float.class) {
                return 0f;
            } else if (answer == double.class) {
                return 0d;
            } else if (answer == long.class) {
                return 0L;
            } else if (answer == CameraPosition.class) {
                // Camera target PARIS at zoom 12 with no tilt and no bearing.
                return new CameraPosition(PARIS, 12, 0, 0);
            } else if (answer == LatLng.class) {
                return PARIS;
            } else if (answer == VisibleRegion.class) {
                LatLngBounds bounds = new LatLngBounds(new LatLng(48.80, 2.25), new LatLng(48.91, 2.45));
                // The corners come from the bounds: near left south-west, near right (48.80,
                // 2.45), far left (48.91, 2.25), far right north-east.
                return new VisibleRegion(bounds.southwest, new LatLng(48.80, 2.45), new LatLng(48.91, 2.25), bounds.northeast, bounds);
            } else if (answer == IObjectWrapper.class) {
                return ObjectWrapper.wrap(new Point());
            } else if (answer.isInterface()) {
                // Any other interface return gets its own proxy, so calls chained on a returned
                // object are answered by the same rules.
                return engine(answer);
            }
            // Any other class, including void, gets null.
            return null;
        });
    }
}
