/*
 * Holds the pending deep link as mutable state on one shared instance. handleDeeplink parses a
 * link into a type, an id or url and a referer, and proceedToDeeplink later turns that state into
 * a screen through a DeeplinkCompletionHandler. Routes are recognised by semicolon-separated regex
 * lists read from MyRemoteConfig under app_route_* keys. These are tested in a fixed order, so the
 * first matching branch wins. Tracker and short links are first resolved to another link and
 * parsed again. State persists until reset().
 */
package com.selrino.selrino.deeplink;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.selrino.selrino.Application;
import com.selrino.selrino.BusinessActivity;
import com.selrino.selrino.ChatRoomsActivity;
import com.selrino.selrino.DetailActivity;
import com.selrino.selrino.NewsActivity;
import com.selrino.selrino.NewsListActivity;
import com.selrino.selrino.NotificationsActivity;
import com.selrino.selrino.SettingsSupernotifsActivity;
import com.selrino.selrino.ShareActivity;
import com.selrino.selrino.WebActivity;
import com.selrino.selrino.datasources.DataManager;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.RefererType;
import com.selrino.selrino.enumerations.TabType;
import com.selrino.selrino.intefaces.DataManagerInterface;
import com.selrino.selrino.intefaces.DeeplinkCompletionHandler;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.Business;
import com.selrino.selrino.models.News;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.MyRemoteConfig;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class DeeplinkManager {

    private static final String TAG = "DeeplinkManager";

    /**
     * Created lazily by getInstance and never replaced afterwards, so every caller shares one
     * pending deeplink.
     */
    private static DeeplinkManager instance = null;

    /**
     * Null means nothing is pending: isDeeplinkShouldLogUser returns false and proceedToDeeplink
     * returns without calling the handler.
     */
    public DeeplinkType deeplinkType;
    /**
     * Not cleared when a new link is parsed, so a type that sets no id keeps the previous id until
     * reset(). Inspi ids carry an "_i" suffix that proceedToDeeplink strips.
     */
    public String id;
    public String url;
    /**
     * Only read by isDeeplinkShouldLogUser and cleared by reset(); nothing in this class sets it
     * to true.
     */
    public boolean deeplinkFromFavorite = false;
    /**
     * Passed to completeWithChangeTab for the DISCOVER, SEARCH and SEARCH_FILTERS types; set by
     * the two search branches of handleDeeplink.
     */
    public boolean needRefresh = false;
    /**
     * Copied into a final local before the detail request starts, so the reset that follows
     * dispatch does not change the value the callback sends.
     */
    public boolean goToOrganizer = false;
    public Referer referer = null;

    // PRIVATE CONSTRUCTOR
    private DeeplinkManager() {
        // Guards against a second instance if the constructor is reached while one already exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    // SINGLETON
    public static DeeplinkManager getInstance() {
        if (instance == null) {
            //if there is no instance available... create new one
            instance = new DeeplinkManager();
        }
        return instance;
    }

    /**
     * Returns true for every pending type except URL and SUPERNOTIFS, unless the link was flagged
     * as coming from a favorite.
     */
    public boolean isDeeplinkShouldLogUser() {
        if (deeplinkType == null) {
            return false;
        }
        if (deeplinkFromFavorite) {
            return false;
        }

        return !(deeplinkType == DeeplinkType.URL || deeplinkType == DeeplinkType.SUPERNOTIFS);
    }

    /**
     * HandleDeeplink
     *
     * @param link       the deeplink to parse
     * @param referer    where the deeplink comes from
     */
    public void handleDeeplink(String link, String referer) {
        // A plain link is never treated as a redirection, so an unrecognised link falls back to
        // DISCOVER instead of URL.
        handleDeeplink(link, referer, false);
    }

    /**
     * isRedirection is true only for the result of a short-link redirect. It makes an unmatched or
     * discover-matching link open as a URL instead of the discover tab.
     */
    public void handleDeeplink(String link, String referer, boolean isRedirection) {

        if (link != null) {

            Log.d(TAG, "parse link = " + link);

            // All eight id lookups run before any branch, each reading its config list and trying
            // every regex in it, even though at most one result is used.
            String searchIdFromLink = getIdFromPath("app_route_search_tag", link);
            String inspiThemeIdFromLink = getIdFromPath("app_route_inspi_theme", link);
            String newsIdFromLink = getIdFromPath("app_route_news", link);
            String miretteIdFromLink = getIdFromPath("app_route_mirette", link);
            String inspiIdFromLink = getIdFromPath("app_route_inspi", link);
            String organizerMiretteIdFromLink = getIdFromPath("app_route_organizer_mirette", link);
            String organizerInspiIdFromLink = getIdFromPath("app_route_organizer_inspi", link);
            String businessIdFromLink = getIdFromPath("app_route_business", link);

            // Links containing this host string skip all route matching and keep the previous type
            // and id, but still get a new referer below.
            if ( ! link.contains("shortlinks.example")) {

                // The url query parameter is parsed recursively, which sets the type. When that
                // call returns, the referer step below overwrites the referer it set. The original
                // link is then handed to SelrinoAPI regardless of whether unwrapping succeeded.
                if (this.isPath("app_route_tracker", link)) {

                    try {
                        HttpUrl httpurl = HttpUrl.parse(link);

                        if (httpurl != null) {
                            String trackedUrl = httpurl.queryParameter("url");

                            if (trackedUrl != null) {
                                handleDeeplink(trackedUrl, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SelrinoAPI api = new SelrinoAPI();
                    api.setUrl(link);
                    api.execute();

                } else if (this.isPath("app_route_tiny", link)) {

                    // Resolution is asynchronous, so this call sets no type. The redirect target
                    // is parsed later with isRedirection true, and a null or empty result leaves
                    // the state unchanged.
                    SelrinoAPI api = new SelrinoAPI().getRedirectUrl(link, new SelrinoAPIInterface() {
                        @Override
                        public void onFinish(String result) {
                            Log.i(TAG, "getRedirectUrl() result=" + result);

                            if (result != null && ! result.isEmpty()) {
                                handleDeeplink(result, null, true);
                            }
                        }
                    });
                    api.execute();

                } else if (this.isPath("app_route_search_filters", link)) {

                    deeplinkType = DeeplinkType.SEARCH_FILTERS;
                    // Replaces the current search with one built from the whole link, while the
                    // SEARCH branch below only changes the tag ids of the existing search.
                    Searches.current = new Search(link);
                    Searches.hasChangeFilters = true;
                    needRefresh = true;

                } else if (searchIdFromLink != null) {

                    deeplinkType = DeeplinkType.SEARCH;
                    Searches.current.tagIds = searchIdFromLink;
                    Searches.hasChangeFilters = true;
                    needRefresh = true;

                } else if (inspiThemeIdFromLink != null) {

                    deeplinkType = DeeplinkType.INSPITHEME;
                    id = inspiThemeIdFromLink;

                } else if (newsIdFromLink != null) {

                    deeplinkType = DeeplinkType.NEWS;
                    id = newsIdFromLink;

                } else if (isPath("app_route_news_list", link)) {

                    deeplinkType = DeeplinkType.NEWS_LIST;

                } else if (organizerMiretteIdFromLink != null) {

                    // The organizer routes are tested before the plain mirette and inspi routes,
                    // so a link matching both opens the organizer view.
                    deeplinkType = DeeplinkType.DETAIL;
                    id = organizerMiretteIdFromLink;
                    goToOrganizer = true;

                } else if (organizerInspiIdFromLink != null) {

                    deeplinkType = DeeplinkType.DETAIL;
                    // The "_i" suffix is the only marker that separates an inspi from a mirette
                    // once the type is DETAIL. For example, id 42 becomes "42_i".
                    id = organizerInspiIdFromLink + "_i";
                    goToOrganizer = true;

                } else if (miretteIdFromLink != null) {

                    deeplinkType = DeeplinkType.DETAIL;
                    id = miretteIdFromLink;

                } else if (inspiIdFromLink != null) {

                    deeplinkType = DeeplinkType.DETAIL;
                    id = inspiIdFromLink + "_i";

                } else if (businessIdFromLink != null) {

                    deeplinkType = DeeplinkType.BUSINESS;
                    id = businessIdFromLink;

                } else if (this.isPath("app_route_chatroom", link)) {

                    deeplinkType = DeeplinkType.CHATROOMS;

                } else if (this.isPath("app_route_supernotifs", link)) {

                    deeplinkType = DeeplinkType.SUPERNOTIFS;

                } else if (this.isPath("app_route_push", link)) {

                    deeplinkType = DeeplinkType.PUSH;

                } else if (this.isPath("app_route_supermatch", link)) {

                    deeplinkType = DeeplinkType.SUPERMATCH;

                } else if (this.isPath("app_route_share", link)) {

                    deeplinkType = DeeplinkType.SHARE;

                } else if (this.isPath("app_route_search", link)) {

                    deeplinkType = DeeplinkType.SEARCH;

                } else if (this.isPath("app_route_url", link)) {

                    url = link;
                    deeplinkType = DeeplinkType.URL;

                } else if (this.isPath("app_route_discover", link) && ! isRedirection) {

                    deeplinkType = DeeplinkType.DISCOVER;

                } else if (isRedirection) {

                    url = link;
                    deeplinkType = DeeplinkType.URL;

                } else {

                    // Any link that matches no route opens the discover tab; only the log records
                    // the unknown link.
                    deeplinkType = DeeplinkType.DISCOVER;
                    Log.e(TAG, "link unknown (" + link + ")");
                }

            }

            // A non-empty referer string marks the link as coming from a push notification;
            // otherwise the referer records a plain deeplink with no value.
            if (referer != null && ! referer.isEmpty()) {
                this.referer = new Referer(RefererType.PUSH, referer);
                Log.d(TAG, "referer " + this.referer);
            } else {
                this.referer = new Referer(RefererType.DEEPLINK, null);
            }

            Log.d(TAG, "Opening " + deeplinkType + " with id " + id + " - referer " + this.referer);

        }
        else {
            // A null link changes no state, so any earlier pending deeplink stays in place.
            Log.d(TAG, "Cannot parse deeplink: url is null");
        }

    }

    /**
     * Unlike SUPERNOTIFS, this type makes proceedToDeeplink do nothing at all when the user is
     * logged out.
     */
    public void handleDeeplinkSupernotif() {

        deeplinkType = DeeplinkType.SUPERNOTIFS_FROM_MENU;

    }

    /**
     * Sets only the type and id. A DETAIL link without the "_i" suffix is loaded as a mirette, and
     * the referer and goToOrganizer keep their earlier values.
     */
    public void handleDeeplink(String id) {

        if (id == null) {
            Log.d(TAG, "Cannot parse deeplink: id is null");
            return;
        }

        deeplinkType = DeeplinkType.DETAIL;
        this.id = id;
    }


    /**
     * Each type ends in one handler call, apart from SUPERNOTIFS_FROM_MENU when logged out, which
     * calls nothing. NEWS, DETAIL and INSPITHEME complete later from network callbacks, while the
     * reset at the end runs at once. Those callbacks therefore rely on the values captured before
     * dispatch rather than on the fields.
     */
    public void proceedToDeeplink(final Context context, final DeeplinkCompletionHandler handler, boolean resetAfter) {

        if (deeplinkType == null) {
            return;
        }

        Log.d(TAG, "Opening " + deeplinkType + " with id " + id + " - referer " + this.referer);

        // Captured so async callbacks still send the referer after reset() has cleared the field.
        final Referer ref = this.referer;
        Intent intent = null;
        // A local copy lets the SUPERMATCH case cancel the reset for this call only.
        boolean reset = resetAfter;

        switch (deeplinkType) {
            case DISCOVER:
                handler.completeWithChangeTab(TabType.DISCOVER, needRefresh);
                break;

            case SEARCH:
                handler.completeWithChangeTab(TabType.SEARCH, needRefresh);
                break;

            case SEARCH_FILTERS:
                handler.completeWithChangeTab(TabType.SEARCH, needRefresh);
                break;

            case NEWS:
                // The user location supplies the latitude and longitude parameters of the request,
                // so without it, or without an id, the handler gets an error instead.
                if (id != null && MyLocationManager.getUserLocation() != null) {
                    final String id = this.id;
                    WebConnect wsNews = new WebConnect(new WebConnectInterface() {
                        @Override
                        public void afterWebConnect(String comeFrom, String result) {
                            final News news = JsonParser.getNews(result);
                            if (news != null) {

                                // A custom news item opens its slug in the web view, without a
                                // referer; other items open the native news screen with all fields
                                // passed as extras.
                                if ( news.isCustomNews() ) {

                                    Intent i = new Intent(context.getApplicationContext(), WebActivity.class);
                                    i.putExtra("url", news.getSlug() );
                                    handler.completeWithIntent(i);

                                } else {

                                    Intent i = new Intent(context.getApplicationContext(), NewsActivity.class);
                                    i.putExtra("id", id);
                                    i.putExtra("mainTitle", news.getTitle());
                                    i.putExtra("title", news.getShortText());
                                    i.putExtra("text", news.getHtmlText());
                                    i.putExtra("img", news.getImageUrl());
                                    i.putExtra("slug", news.getSlug() );
                                    i.putExtra("copyright", news.getCopyright() );
                                    i.putExtra("videoUrl", news.getVideoUrl() );
                                    i.putExtra("buttonUrl", news.getButtonUrl() );
                                    i.putExtra("buttonName", news.getButtonName() );
                                    if (ref != null) {
                                        i.putExtra("referer", ref.toJson());
                                    }
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    handler.completeWithIntent(i);
                                }

                            } else {
                                Log.e(TAG, "Cannot open deeplink -> news is null");
                                handler.error();
                            }
                        }
                    });
                    wsNews.execute("news", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", MyLocationManager.getUserLocation().getLatitude() + "", MyLocationManager.getUserLocation().getLongitude() + "", id);
                } else {
                    Log.e(TAG, "Cannot open deeplink -> value not initialized");
                    handler.error();
                }
                break;

            case NEWS_LIST:
                intent = new Intent(context, NewsListActivity.class);
                handler.completeWithIntent(intent);
                break;

            case CHATROOMS:
                intent = new Intent(context, ChatRoomsActivity.class);
                handler.completeWithIntent(intent);
                break;

            case BUSINESS:
                intent = new Intent(context, BusinessActivity.class);
                // Only the id is known here, so the business screen gets a JSON object built from
                // the id and an empty second value.
                Business business = new Business(id, "");

                Gson gson = new Gson();
                String json = gson.toJson(business);
                intent.putExtra("business", json);
                handler.completeWithIntent(intent);
                break;

            case SUPERNOTIFS:
                // A logged-out user gets a translated dialog through the handler, which is also
                // told to log out, instead of the settings screen.
                if (Application.getInstance().getAccount().isLoggedIn()) {
                    intent = new Intent(context, SettingsSupernotifsActivity.class);
                    handler.completeWithIntent(intent);
                } else {
                    String title = Localize.translate("app_deeplink_supernotifs_not_logged_title");
                    String message = Localize.translate("app_deeplink_supernotifs_not_logged_message");
                    handler.showDialogAndLogout(title, message);
                }
                break;

            case SUPERNOTIFS_FROM_MENU:
                if (Application.getInstance().getAccount().isLoggedIn()) {
                    intent = new Intent(context, SettingsSupernotifsActivity.class);
                    handler.completeWithIntent(intent);
                }
                break;

            case SUPERMATCH:
                handler.completeOpenSupermatch();
                // the supermatch deeplink is never reset here
                reset = false;
                // The type and other fields stay pending after this call even when resetAfter is
                // true.
                break;

            case SHARE:
                intent = new Intent(context, ShareActivity.class);
                handler.completeWithIntent(intent);
                break;

            case PUSH:
                intent = new Intent(context, NotificationsActivity.class);
                if (ref != null) {
                    intent.putExtra("referer", ref.toJson());
                }
                handler.completeWithIntent(intent);
                break;

            case DETAIL:
                if (id != null && MyLocationManager.getUserLocation() != null) { // Get detail from server

                    // Any id containing "_i" is an inspi. replace removes every occurrence, so
                    // "42_i" is sent as "42" while the plain mirette branch sends the id
                    // unchanged.
                    if (id.contains("_i")) { // Inspi
                        String inspiId = id.replace("_i", "");
                        final boolean goToOrganizer = this.goToOrganizer;
                        WebConnect wsInspi = new WebConnect(new WebConnectInterface() {
                            @Override
                            public void afterWebConnect(String comeFrom, String result) {
                                Intent i = new Intent(context, DetailActivity.class);
                                i.putExtra("miretteJSON", result);
                                i.putExtra("isInspi", true);
                                i.putExtra("goToOrganizer", goToOrganizer);
                                if (ref != null) {
                                    i.putExtra("referer", ref.toJson());
                                }
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                handler.completeWithIntent(i);
                            }
                        });
                        wsInspi.execute("inspi", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", MyLocationManager.getUserLocation().getLatitude() + "", MyLocationManager.getUserLocation().getLongitude() + "", inspiId);

                    } else { // Mirette
                        final boolean goToOrganizer = this.goToOrganizer;
                        WebConnect wsMirette = new WebConnect(new WebConnectInterface() {
                            @Override
                            public void afterWebConnect(String comeFrom, String result) {
                                Intent i = new Intent(context, DetailActivity.class);
                                i.putExtra("miretteJSON", result);
                                i.putExtra("isInspi", false);
                                i.putExtra("goToOrganizer", goToOrganizer);
                                if (ref != null) {
                                    i.putExtra("referer", ref.toJson());
                                }
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                handler.completeWithIntent(i);
                            }
                        });
                        wsMirette.execute("mirette", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", MyLocationManager.getUserLocation().getLatitude() + "", MyLocationManager.getUserLocation().getLongitude() + "", id);
                    }
                } else {
                    Log.e(TAG, "Cannot open deeplink -> value not initialized");
                    handler.error();
                }
                break;

            case INSPITHEME:
                if (id != null && MyLocationManager.getUserLocation() != null) {
                    // The theme request and the intent it produces belong to DataManager; this
                    // wrapper only adds the referer before passing the result on.
                    DataManager.callAPIForInspiTheme(context, id, new DataManagerInterface() {
                        @Override
                        public void completeWithIntent(Intent intent) {
                            if (ref != null) {
                                intent.putExtra("referer", ref.toJson());
                            }
                            handler.completeWithIntent(intent);
                        }

                        @Override
                        public void error() {
                            handler.error();
                        }
                    });
                } else {
                    Log.e(TAG, "Cannot open deeplink -> value not initialized");
                    handler.error();
                }
                break;

            case URL:
                // Logged as a deeplink source before the web view opens with the url stored by
                // handleDeeplink.
                AnalyticsHelper.logEventShowWebview(Application.getInstance().getApplicationContext(), AnalyticsHelper.WebsiteSource.deeplink);

                intent = new Intent(context, WebActivity.class);
                if (ref != null) {
                    intent.putExtra("referer", ref.toJson());
                }
                intent.putExtra("url", url);
                handler.completeWithIntent(intent);
                break;

            default:
                // Reached by any type that has no case above; the handler gets an error.
                Log.e(TAG, "Open 'Pour toi' deeplink -> Unknown type");
                handler.error();
                break;
        }

        // Runs right after the switch, before any async request has finished.
        if (reset) {
            this.reset();
        }
    }

    /**
     * Restores every field to its initial value; the instance itself stays in place.
     */
    public void reset() {

        deeplinkFromFavorite = false;
        deeplinkType = null;
        id = null;
        url = null;
        needRefresh = false;
        referer = null;
        goToOrganizer = false;

    }

    //region PRIVATE METHODS

    private boolean isPathNotTranslated(String list, String link) {

        // Takes the regex list directly instead of a config key. Each entry is tried with find, so
        // a match anywhere in the link counts, and an entry that fails to compile is skipped.
        String[] paths = list.split(";");

        for (String pathString : paths) {
            try {
                Pattern pathRegex = Pattern.compile(pathString);
                Matcher matcher = pathRegex.matcher(link);
                if (matcher.find()) return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * True when any regex in the semicolon-separated list under the key finds a match anywhere in
     * the link. An entry that fails to compile is logged and skipped instead of ending the search.
     */
    private boolean isPath(String key, String link) {

        String pathList = MyRemoteConfig.getString(key);
        String[] paths = pathList.split(";");

        for (String pathString : paths) {
            try {
                Pattern pathRegex = Pattern.compile(pathString);
                Matcher matcher = pathRegex.matcher(link);
                if (matcher.find()) return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Finds the first pattern that matches, removes its "[0-9]+" token and deletes the remaining
     * fixed part from the matched text. Whatever is left must be a non-empty integer. For example,
     * pattern "/news/[0-9]+" on ".../news/42" matches "/news/42", the stripped pattern "/news/"
     * matches there, and "42" is returned. If no pattern qualifies, the result is null.
     */
    private String getIdFromPath(String key, String link) {

        String pathList = MyRemoteConfig.getString(key);
        String[] paths = pathList.split(";");

        for (String pathString : paths) {
            try {
                Pattern pathRegex = Pattern.compile(pathString);
                Matcher matcher = pathRegex.matcher(link);
                if (matcher.find()) {

                    String matchingString = matcher.group();
                    // Only the literal "[0-9]+" token is removed, so a pattern that writes its
                    // number part any other way leaves a remainder that fails the integer check.
                    pathString = pathString.replace("[0-9]+", "");

                    Pattern replaceRegex = Pattern.compile(pathString);
                    matcher = replaceRegex.matcher(matchingString);

                    if (matcher.find()) {
                        // replace removes every occurrence of the fixed text from the match, not
                        // only the first one.
                        matchingString = matchingString.replace(matcher.group(), "");
                        if (matchingString != null && !matchingString.isEmpty() && Utils.isInteger(matchingString)) {
                            return matchingString;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    //endregion

}
