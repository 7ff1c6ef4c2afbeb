/*
 * Checks, under Robolectric, how JsonParser turns feed, search, push notification, story,
 * inspiration and organizer JSON into app objects. It then drives the network clients WebConnect
 * and SelrinoAPI against the local ApiServer and inspects its Store, and tests the cached
 * translation and search-history files and small Utils rules. The webConnect and selrinoApi
 * helpers capture the asynchronous callback result in one-element arrays and block on
 * TestSupport.waitUntil until it fires. The cache tests set when the Once library last did a key,
 * through markDone or by backdating its preferences in writtenDaysAgo, to choose between keeping
 * and refreshing a file. Some assertions read static state such as Searches.current, which parsing
 * sets as a side effect.
 */
package com.selrino.selrino;

import android.content.Context;

import com.selrino.selrino.basic.Intro;
import com.selrino.selrino.basic.LeftSided;
import com.selrino.selrino.basic.Media;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.Story;
import com.selrino.selrino.basic.StorySlider;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.User;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.MediaType;
import com.selrino.selrino.enumerations.Method;
import com.selrino.selrino.enumerations.SliderType;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.models.Supernotif;
import com.selrino.selrino.models.organizer.OrganizerItem;
import com.selrino.selrino.models.organizer.OrganizerItemParking;
import com.selrino.selrino.models.organizer.OrganizerItemTravel;
import com.selrino.selrino.notifications.ChildPushNotification;
import com.selrino.selrino.notifications.ParentPushNotification;
import com.selrino.selrino.notifications.PushNotification;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.Translations;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;
import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 3: the parsing rules of the feed, the push notifications and the stories, with JSON like the API stand-in's.
 * Issue 4: WebConnect and SelrinoAPI against the API stand-in, the cached JSON files (JSONIOHelper) and the Utils
 * rules the jobs rest on.
 */
@RunWith(SelrinoTestRunner.class)
public class ParsingAndUtilsTest {

    /**
     * Application context from Robolectric; its files directory holds the JSON copies that the
     * cache tests write and read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /* ---- issue 3: parsing ---- */

    @Test
    public void feedParsesItsSlidersAndCards() {
        // Entries are keyed "1" to "7" with a gap; the expected four rows show that the first
        // header, the two sliders and the sponsored card each make a row, while the hologram entry
        // and the second header add none.
        ArrayList<Object> feed = JsonParser.getContent(true, "{\"discover\":{"
                + "\"1\":{\"type\":\"header\"},"
                + "\"2\":{\"type\":\"nearbySlider\",\"title\":\"Around you\",\"elements\":["
                + "{\"type\":\"mirette\",\"element\":{\"id\":101,\"title\":\"Concert jazz au Petit Bain\",\"showDate\":true,"
                + "\"startDate\":\"2026-12-11\",\"endDate\":\"2026-12-11\",\"startTime\":\"20:30:00\",\"price\":\"15\",\"category\":{\"id\":1,\"name\":\"Concerts\"}}},"
                + "{\"type\":\"mirette\",\"element\":{\"id\":102,\"title\":\"Festival électro sur la Seine\",\"startDate\":\"2026-12-11\",\"endDate\":\"2026-12-13\"}},"
                + "{\"type\":\"inspi\",\"element\":{\"id\":203,\"title\":\"Le Comptoir des Halles\",\"showDate\":false}},"
                + "{\"type\":\"seeMore\"}]},"
                + "\"3\":{\"type\":\"tagSlider\",\"title\":\"jazz\",\"tag\":{\"id\":2,\"name\":\"jazz\"},\"elements\":["
                + "{\"type\":\"mirette\",\"element\":{\"id\":101,\"title\":\"Concert jazz au Petit Bain\"}},{\"type\":\"seeMore\"}]},"
                + "\"4\":{\"type\":\"sponsoredMirette\",\"preTitle\":\"Sponsored\",\"title\":\"Festival électro sur la Seine\",\"element\":"
                + "{\"id\":102,\"title\":\"Festival électro sur la Seine\",\"business\":{\"id\":1,\"name\":\"Le Petit Bain\"}}},"
                + "\"5\":{\"type\":\"hologram\"},"
                + "\"7\":{\"type\":\"header\"}}}");

        assertEquals(4, feed.size());
        assertTrue(feed.get(0) instanceof Intro);
        MirettesArrayList<?> nearby = (MirettesArrayList<?>) feed.get(1);
        assertEquals(SliderType.NEARBY_SLIDER, nearby.getSliderType());
        assertEquals(110, nearby.getaAction());
        // The nearby slider keeps its elements in JSON order, so index 0 is the concert, 1 the
        // festival and 2 the inspi.
        Mirette concert = (Mirette) nearby.get(0), festival = (Mirette) nearby.get(1), spot = (Mirette) nearby.get(2);
        assertEquals("101", concert.getId());
        // A one-day event leaves from empty and puts its weekday in to; the festival that runs
        // over three days gets its start weekday in from and its end weekday in to.
        assertEquals("", concert.getFrom());
        assertEquals("FRI.", concert.getTo());
        // The raw price "15" is shown with the euro sign appended after a space.
        assertEquals("15 €", concert.getPrice());
        assertEquals("FRI.", festival.getFrom());
        assertEquals("SUN.", festival.getTo());
        // An inspi keeps its numeric id with "_i" appended, while mirette ids stay bare numbers.
        assertEquals("203_i", spot.getId());
        // The seeMore entry is not dropped: it becomes a Mirette flagged as a "see more" tile at
        // the end of the slider.
        assertTrue(((Mirette) nearby.get(3)).isSeeMore());
        MirettesArrayList<?> tag = (MirettesArrayList<?>) feed.get(2);
        assertEquals(2, tag.getaAction());
        // For a tag slider, the id comes from the nested tag and the lowercase tag title is shown
        // capitalised.
        assertEquals("2", tag.getaId());
        assertEquals("Jazz", tag.getAtitle());
        assertTrue(tag.isAdotsOnTop());
        LeftSided sponsored = (LeftSided) feed.get(3);
        assertEquals(3, sponsored.getaAction());
        // The sponsored card's id and title come from the nested business, not from the mirette it
        // wraps.
        assertEquals("1", sponsored.getaId());
        assertEquals("Le Petit Bain", sponsored.getAtitle());
        assertEquals("102", sponsored.getMirette().getId());
    }

    @Test
    public void searchAnswerKeepsItsParamsAndEndsWithTheHistory() {
        // The search answer has one title row and a params block; the second row the test expects
        // is the Search history entry appended at the end.
        ArrayList<Object> results = JsonParser.getContent(false, "{\"search\":{\"1\":{\"type\":\"title\",\"title\":\"No results\"}},"
                + "\"params\":{\"area\":\"25\",\"cities\":[{\"cityName\":\"Paris\",\"countryName\":\"France\",\"countryIso\":\"FR\",\"x\":48.8566,\"y\":2.3522}]}}");

        assertEquals(2, results.size());
        assertTrue(results.get(1) instanceof Search);
        // Parsing the params also writes static search state: the area goes into Searches.current
        // and the cities into Searches.suggestedCities.
        assertEquals("25", Searches.current.searchBarArea);
        assertEquals("Paris", Searches.suggestedCities.get(0).cityName);
        // An error body with a code and message yields null rather than an empty list; so does a
        // discover block with no entries.
        assertNull(JsonParser.getContent(true, "{\"code\":401,\"message\":\"Invalid access token\"}"));
        assertNull(JsonParser.getContent(false, "{\"discover\":{}}"));
    }

    @Test
    public void pushNotificationsOfEachLevel() {
        // Five notifications go in: a parent, a child, one at grandchild level, one with no level
        // and a parent with no pushId. Only the first two are expected back, so an unknown or
        // missing level and a missing pushId each drop the entry.
        ArrayList<PushNotification> notifications = JsonParser.getPushNotifications("{\"notifications\":["
                + "{\"level\":\"parent\",\"type\":\"weekend\",\"pushId\":1,\"title\":\"Ce week-end à Paris\",\"subtitle\":\"Nos coups de cœur\","
                + "\"content\":\"3 sorties sélectionnées pour vous\",\"url\":\"selrino://search\",\"pictureUrl\":\"http://127.0.0.1/images/push1.png\","
                + "\"read\":false,\"position\":0,\"date\":\"2026-12-10 10:00:00\"},"
                + "{\"level\":\"child\",\"type\":\"mirette\",\"pushId\":1,\"childId\":1,\"pushInterId\":11,\"read\":true,\"url\":\"selrino://mirette/102\","
                + "\"title\":\"Festival électro sur la Seine\",\"subtitle\":\"Quai de la Gare\",\"startDate\":\"2026-12-11\",\"startTime\":\"18:00\","
                + "\"placeName\":\"Quai de la Gare\",\"eventDate\":\"2026-12-11\",\"position\":1},"
                + "{\"level\":\"grandchild\",\"type\":\"mirette\",\"pushId\":1,\"title\":\"?\",\"read\":false,\"position\":2},"
                + "{\"type\":\"news\",\"pushId\":2,\"title\":\"Nouvelles adresses à Bruxelles\",\"read\":false,\"position\":3},"
                + "{\"level\":\"parent\",\"type\":\"news\",\"title\":\"no push id\",\"read\":false,\"position\":4}]}");

        assertEquals(2, notifications.size());
        ParentPushNotification parent = (ParentPushNotification) notifications.get(0);
        assertEquals(Integer.valueOf(1), parent.getPushId());
        assertEquals("Ce week-end à Paris", parent.getTitle());
        assertEquals("selrino://search", parent.getUrl());
        assertFalse(parent.isRead());
        // The date string with seconds is parsed into a Date; formatting it back to minutes checks
        // the parse.
        assertEquals("2026-12-10 10:00", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(parent.getDate()));
        ChildPushNotification child = (ChildPushNotification) notifications.get(1);
        // The child keeps its own pushInterId, start time, place and read flag, apart from the
        // parent's.
        assertEquals(Integer.valueOf(11), child.getPushInterId());
        assertEquals("18:00", child.getStartTime());
        assertEquals("Quai de la Gare", child.getPlaceName());
        assertTrue(child.isRead());
    }

    @Test
    public void storyKeepsItsShowableMedias() {
        // The first story has a photo, a hologram and a video; the second has only a gif; the
        // second slider has no stories. One slider with one story of two medias is expected, so
        // the hologram and gif medias are dropped, a story left without medias is dropped, and so
        // is an empty slider.
        ArrayList<Object> feed = JsonParser.getContent(true, "{\"discover\":{\"1\":{\"type\":\"story\",\"stories\":["
                + "{\"author\":\"Selrino Paris\",\"pictureUrl\":\"http://127.0.0.1/images/story_paris.png\",\"medias\":["
                + "{\"id\":1,\"type\":\"photo\",\"url\":\"http://127.0.0.1/images/story1_1.png\",\"duration\":5000,\"date\":\"2026-12-10 09:00:00\","
                + "\"title\":\"Ce soir : jazz sur la Seine\",\"titleColor\":\"#FFFFFF\",\"slug\":\"selrino://mirette/101\",\"buttonName\":\"Voir\"},"
                + "{\"id\":2,\"type\":\"hologram\",\"url\":\"http://127.0.0.1/images/story1_2.png\"},"
                + "{\"id\":3,\"type\":\"video\",\"url\":\"http://127.0.0.1/videos/story1_3.mp4\",\"title\":null}]},"
                + "{\"author\":\"Selrino Bruxelles\",\"medias\":[{\"id\":4,\"type\":\"gif\",\"url\":\"x\"}]}]},"
                + "\"2\":{\"type\":\"story\",\"stories\":[]}}}");

        assertEquals(1, feed.size());
        List<Story> stories = ((StorySlider) feed.get(0)).getStories();
        assertEquals(1, stories.size());
        assertEquals("Selrino Paris", stories.get(0).getAuthor());
        List<Media> medias = stories.get(0).getMedias();
        assertEquals(2, medias.size());
        assertEquals(MediaType.PHOTO, medias.get(0).getType());
        assertEquals(5000, medias.get(0).getDuration());
        assertEquals("selrino://mirette/101", medias.get(0).getSlug());
        assertEquals("2026-12-10 09:00", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(medias.get(0).getDate()));
        assertEquals(MediaType.VIDEO, medias.get(1).getType());
        // An explicit JSON null title stays null instead of becoming a text.
        assertNull(medias.get(1).getTitle());
    }

    @Test
    public void inspisWithAdsKeepAnEmptyTheme() {
        // A theme entry and an ad block of mirettes go in with the first argument false; only one
        // row is expected back.
        ArrayList<Object> inspis = JsonParser.getInspis(false, "{\"1\":{\"type\":\"theme\",\"title\":\"Brunchs\"},"
                + "\"2\":{\"type\":\"adMirettes\",\"elements\":[{\"element\":{\"id\":9,\"pictureUrl\":\"http://127.0.0.1/images/ad.png\"}}]}}");

        assertEquals(1, inspis.size());
    }

    @Test
    public void organizerDistancesUnderAKilometreOrUnknown() throws Exception {
        // The travel distance is in kilometres: 0.4 is under one kilometre, so it is shown in
        // metres, 0.4 × 1000 = 400, after the translated app_at word.
        OrganizerItemTravel travel = (OrganizerItemTravel) OrganizerItem.parse(new JSONObject(
                "{\"type\":\"travel\",\"elements\":[{\"distance\":0.4,\"transport\":\"walk\",\"time\":300}]}"));
        OrganizerItemParking parking = (OrganizerItemParking) OrganizerItem.parse(new JSONObject(
                "{\"type\":\"parking\",\"elements\":[{\"name\":\"Bercy\",\"status\":\"open\",\"x\":48.83,\"y\":2.37,\"distance\":\"\"}]}"));

        assertEquals(Localize.translate("app_at") + " 400m", travel.getElements().get(0).getDistance());
        // An empty parking distance stays empty, with no prefix.
        assertEquals("", parking.getElements().get(0).getDistance());
    }

    @Test
    public void supernotifParamsCarryTheTagsAsAnArray() throws Exception {
        Supernotif supernotif = new Supernotif(1, 2, true, "Jazz", "Paris", "France", "Paris, France", 48.8566, 2.3522, 25, new ArrayList<>(Arrays.asList(3, 7)));

        // The tag ids [3, 7] must serialise as a real JSON array, which getJSONArray reads back,
        // not as a quoted text.
        assertEquals("[3,7]", new JSONObject(supernotif.toParams().toString()).getJSONArray("tags").toString());
    }

    /* ---- issue 4: the API clients against the stand-in ---- */

    @Test
    public void webConnectWithoutTheBodyArgumentStillAnswers() {
        // The helper's arguments are the endpoint name, the crypt key, the user token, then the
        // values that endpoint takes.
        String token = Application.getInstance().getAccount().getUserToken();
        // Each call passes fewer values than the endpoint's full form; a non-null answer shows
        // that WebConnect still sent the request and ran its callback with a body.
        assertNotNull(webConnect("resetPassword", ApiUtils.cryptKey(), token, ApiUtils.generateInstallationId(), "fr_FR"));
        assertNotNull(webConnect("addMirettesfavs", ApiUtils.cryptKey(), token, "fr_FR", "1"));
        assertNotNull(webConnect("adduserinspifavs", ApiUtils.cryptKey(), token, "fr_FR", "1"));
    }

    @Test
    public void requestsLogNeitherPasswordNorAccessToken() {
        // Clears the captured logs so only the entries written during this login are inspected.
        ShadowLog.clear();
        TestSupport.login();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SelrinoAPI");
        assertFalse(logs.isEmpty());
        for (ShadowLog.LogItem log : logs) {
            // No entry under the SelrinoAPI tag may contain the test password or the crypt key; a
            // failure reports the offending log text.
            assertFalse(log.msg, log.msg.contains("secret123") || log.msg.contains(ApiUtils.cryptKey()));
        }
    }

    @Test
    public void webConnectGetsANewsAndPutsAFavourite() {
        String token = Application.getInstance().getAccount().getUserToken();
        String news = webConnect("news", ApiUtils.cryptKey(), token, "fr_FR", "48.8566", "2.3522", "1");
        assertEquals("Les terrasses rouvrent", JsonParser.getNews(news).getTitle());

        // Mirette ids go as one comma-separated value; the server Store is then read directly to
        // check that both ids were stored, in order.
        String added = webConnect("addMirettesfavs", ApiUtils.cryptKey(), token, "fr_FR", "1", "101,103");
        assertTrue(JsonParser.isStatusOK(added));
        assertEquals(Arrays.asList(101, 103), new ArrayList<>(ApiServer.getStore().user(token).favMirettes));
    }

    @Test
    public void selrinoApiPutsThenDeletesAKeyword() {
        // The Store user is fetched once and kept; the contains checks below see the server's
        // later changes through this same object.
        Store.User user = ApiServer.getStore().user(Application.getInstance().getAccount().getUserToken());
        // PUT adds keyword 3 to the user's keywords and DELETE removes it again, each answering
        // with an OK status.
        assertTrue(JsonParser.isStatusOK(selrinoApi(new SelrinoAPI(), Method.PUT, 3)));
        assertTrue(user.keywords.contains(3));

        assertTrue(JsonParser.isStatusOK(selrinoApi(new SelrinoAPI(), Method.DELETE, 3)));
        assertFalse(user.keywords.contains(3));
    }

    @Test
    public void refusedAnswersCarryTheServersMessage() throws Exception {
        String token = Application.getInstance().getAccount().getUserToken();
        // A login with a wrong password: getAuth gives no user back and getError returns the
        // server's message.
        String wrongPassword = webConnect("login", ApiUtils.cryptKey(), token, "fr_FR", "camille@selrino.example", "secret124");
        assertNull(JsonParser.getAuth(new User(), wrongPassword));
        assertEquals("Wrong password", JsonParser.getError(wrongPassword));

        // A crypt key that the server rejects answers with the access-token error message.
        String wrongKey = webConnect("tags", "0000", token, "fr_FR");
        assertEquals("Invalid access token", JsonParser.getError(wrongKey));

        int closedPort;
        // Port 0 asks the system for a free port; closing the socket leaves nothing listening
        // there, so SelrinoAPI.call meets a refused connection and returns null.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(SelrinoAPI.call("http://127.0.0.1:" + closedPort + "/news", Method.GET, null));
    }

    /* ---- issue 4: cached JSON files ---- */

    @Test
    public void translationsStartFromTheSeedThenKeepTheServersCopy() {
        File copy = new File(app.getFilesDir(), "translations_nl.json");
        // With no copy on disk, loading Dutch serves the bundled seed values at once, and the
        // server copy is not yet written when LoadTranslations returns.
        Localize.getInstance().LoadTranslations(app, "nl");
        assertEquals("Ontdekken", Localize.translate("app_tab_discover"));
        assertFalse(copy.exists());

        // The copy appears later from a background download, which also marks the Once key as done
        // so it counts as fresh for one day.
        TestSupport.waitUntil(copy::exists);
        assertTrue(Once.beenDone(TimeUnit.DAYS, 1, "JSONIOHelper_translations_nl.json"));
    }

    @Test
    public void expiredCopyIsRefreshedFreshCopyIsKept() throws Exception {
        // The French copy is written with a marker value and marked done now, so it counts as
        // fresh.
        File fresh = write("translations_fr.json", "{\"app_tab_discover\":\"Vieux\"}");
        Once.markDone("JSONIOHelper_translations_fr.json");
        write("translations_nl.json", "{\"app_tab_discover\":\"Oud\"}");
        // The Dutch copy is backdated two days, past the one-day window, so it counts as expired.
        writtenDaysAgo("JSONIOHelper_translations_nl.json", 2);

        Translations french = new Translations("fr", app);
        Localize.getInstance().LoadTranslations(app, "nl");
        // Both languages first load their disk copies, whether fresh or expired.
        assertEquals("Vieux", french.getData().get("app_tab_discover"));
        assertEquals("Oud", Localize.translate("app_tab_discover"));

        // Only the expired Dutch copy is refreshed in the background; the French data and its file
        // keep the marker value afterwards.
        TestSupport.waitUntil(() -> "Ontdekken".equals(Localize.translate("app_tab_discover")));
        assertEquals("Vieux", french.getData().get("app_tab_discover"));
        assertEquals("{\"app_tab_discover\":\"Vieux\"}", new String(Files.readAllBytes(fresh.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void searchHistoryKeepsTheTenNewestOfEachKind() {
        Searches searches = Application.getInstance().searches;
        long now = System.currentTimeMillis();
        // Twelve plain searches one minute apart: q11 is the newest, one minute old, and q0 the
        // oldest, twelve minutes old. A favourite thirty days old is added after them.
        for (int i = 0; i < 12; i++) {
            searches.history.add(search("q" + i, false, now - (12 - i) * 60000L));
        }
        searches.history.add(search("favourite", true, now - TimeUnit.DAYS.toMillis(30)));
        searches.save();

        List<String> queries = new ArrayList<>();
        // A new Searches reads back what save wrote. The expected list keeps the ten newest plain
        // searches, newest first, dropping q0 and q1, then the old favourite, so the limit of ten
        // applies to each kind separately.
        for (Search search : new Searches(app).history) {
            queries.add(search.query);
        }
        assertEquals(Arrays.asList("q11", "q10", "q9", "q8", "q7", "q6", "q5", "q4", "q3", "q2", "favourite"), queries);
    }

    /* ---- issue 4: Utils rules ---- */

    @Test
    public void emailAndQueryDistanceRules() {
        // Surrounding spaces are accepted; a domain without a dot, a missing @ and null are
        // rejected.
        assertTrue(Utils.validate(" camille@selrino.example "));
        assertFalse(Utils.validate("camille@selrino"));
        assertFalse(Utils.validate("camille selrino.example"));
        assertFalse(Utils.validate(null));
        // The number before "km" is read with or without a space and in either case; there is no
        // distance without km or for null.
        assertEquals(Integer.valueOf(20), Utils.getDistanceFrom("concert jazz 20 km"));
        assertEquals(Integer.valueOf(5), Utils.getDistanceFrom("expo 5KM"));
        assertNull(Utils.getDistanceFrom("concert jazz"));
        assertNull(Utils.getDistanceFrom(null));
    }

    @Test
    public void duplicatesAndTimeAgoRules() {
        ArrayList<String> history = new ArrayList<>(Arrays.asList("jazz", "expo", "jazz", "rock", "expo"));
        // Duplicates are removed in place, keeping each first occurrence in its original order.
        Utils.removeDuplicates(history);
        assertEquals(Arrays.asList("jazz", "expo", "rock"), history);
        // Five minutes back gives the English "minutes ago" wording; a null date gives an empty
        // text.
        assertEquals("5 minutes ago", Utils.getDateAgo(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5))));
        assertEquals("", Utils.getDateAgo(null));
    }

    /* ---- helpers ---- */

    private static String webConnect(String... params) {
        // One-element arrays let the callback lambda store its result, because captured locals
        // must be effectively final.
        final String[] answer = new String[1];
        final boolean[] done = new boolean[1];
        new WebConnect((type, result) -> {
            answer[0] = result;
            done[0] = true;
        }).execute(params);
        // Blocks until the callback has run on its own thread or the main looper.
        TestSupport.waitUntil(() -> done[0]);
        return answer[0];
    }

    private static String selrinoApi(SelrinoAPI api, Method method, int keywordId) {
        final String[] answer = new String[1];
        final boolean[] done = new boolean[1];
        // setKeyword takes the callback, the keyword id and the HTTP method, and returns the task
        // that execute starts.
        api.setKeyword(result -> {
            answer[0] = result;
            done[0] = true;
        }, keywordId, method).execute();
        TestSupport.waitUntil(() -> done[0]);
        return answer[0];
    }

    private File write(String name, String json) throws Exception {
        // Writes into the app files directory, replacing any earlier content of that file.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    // Once keeps when each key was done in its preferences: backdates a key, then reloads them
    private void writtenDaysAgo(String onceKey, int days) {
        // Once reads the time a key was done as a millisecond count stored as text; commit writes
        // at once, so the value is there before initialise rereads the preferences.
        app.getSharedPreferences("PersistedMapTagLastSeenMap", Context.MODE_PRIVATE).edit()
                .putString(onceKey, "" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))).commit();
        Once.initialise(app);
    }

    /**
     * Builds a history entry with just a query, a favourite flag and a date, the fields the
     * history test varies.
     */
    private static Search search(String query, boolean favourite, long date) {
        Search search = new Search();
        search.query = query;
        search.isFavorite = favourite;
        search.date = new Date(date);
        return search;
    }
}
