/*
 * Hosts two TabFragment lists, Discover and Search, under a header with account, chat,
 * notification and favorite entries, and drives their loading. The first network load waits until
 * both fragments call tabFragmentReady and a resume then sees the count reach two. loadContent can
 * first copy the device location into the shared search. It then sends "wall" and "content"
 * WebConnect requests, and each answer goes through showContent into a fragment's arrayList. On
 * every resume the activity sends stored stats and shows a first-run popup or else a pending
 * deeplink.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.gson.Gson;
import com.selrino.selrino.basic.FeedActionButton;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.Stats;
import com.selrino.selrino.database.StatsDB;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.datasources.Account;
import com.selrino.selrino.datasources.AudioManager;
import com.selrino.selrino.datasources.CallStatsManager;
import com.selrino.selrino.datasources.ChatRoomManager;
import com.selrino.selrino.datasources.DataManager;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.enumerations.GPSState;
import com.selrino.selrino.enumerations.OverlayType;
import com.selrino.selrino.enumerations.TabType;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.DataManagerInterface;
import com.selrino.selrino.intefaces.DeeplinkCompletionHandler;
import com.selrino.selrino.intefaces.LoadTagsInterface;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.notifications.NotificationManager;
import com.selrino.selrino.tooltip.HintStep;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.LocationService;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.NotificationCenter;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.views.ActionItem;
import com.selrino.selrino.views.QuickAction;
import com.selrino.selrino.views.SearchContainerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jonathanfinerty.once.Once;

import jp.wasabeef.blurry.Blurry;

/**
 * Main screen: the Discover and Search tabs under a header
 */
public class MainActivity extends AppCompatActivity implements DeeplinkCompletionHandler {

    private static final String TAG = "MainActivity";

    /**
     * Request code of the supermatch popup. An OK result for it opens the supermatch screen in
     * onActivityResult.
     */
    private static final int REQUEST_POPUP_SUPERMATCH = 10;
    /**
     * Once keys for the two map hints. showHint marks a key done when its hint is shown, so each
     * hint appears a single time.
     */
    private static final String kMapShowHintKey = "MapShowHintStepsAlreadyShownKey";
    private static final String kMapSectionHintKey = "MapSectionHintStepsAlreadyShownKey";

    /**
     * Weak reference to the latest MainActivity, so holding it does not keep a closed screen
     * alive. onDestroy clears it only when it still points to that instance.
     */
    public static WeakReference<Activity> mActivityRef;
    /**
     * Static tab state that only showTab writes. getCurrentFragment, onScrollChanged, showHint and
     * updateFavoritesButton read it.
     */
    public static TabType currentActiveTab = TabType.DISCOVER;
    /**
     * Checked by showPopups before the supernotif popup opens. No code here sets it.
     */
    public static boolean popupSupernotifAlreadyOpen = false;
    /**
     * True between onResume and onPause. showHint needs it so a hint is never shown on a hidden
     * screen.
     */
    private static boolean activityVisible = false;

    /**
     * True means the search tab must load the next time showTab shows it. The search answer in
     * loadContent sets it back to false.
     */
    public boolean loadSearchFirstTime = true;
    /**
     * Reset to false when a filter screen returns through onActivityResult.
     */
    public boolean filterOpened = false;

    private TabFragment discoverFragment;
    private TabFragment searchFragment;
    private View discoverContainer;
    private View searchContainer;

    private ViewGroup mainContainer;
    private View header;
    private View shadow;
    private View overlay;
    private TextView locationField;
    private ImageView locationIcon;
    private TextView favoritesButton;
    private TextView notificationsBadge;
    private TextView chatButton;
    private TextView chatBadge;
    private TextView accountButton;
    private TextView tabDiscover;
    private TextView tabSearch;

    /**
     * Counts tabFragmentReady calls. onResume starts the first load only when the count equals
     * exactly 2.
     */
    private int fragmentsReady = 0;
    /**
     * Stays true until the first load starts. While it is true, showTab never loads the search tab
     * and onLocationChanged does not reload.
     */
    private boolean firstLoad = true;
    /**
     * The two loading flags are true while that tab's request is in flight. isRefreshing reports
     * either one, and showTab skips a search load while searchLoading is set.
     */
    private boolean discoverLoading = false;
    private boolean searchLoading = false;
    /**
     * Pixels the header is moved up, kept between 0 and the header's height by setHeaderOffset.
     */
    private int headerOffset = 0;
    private int lastScroll = 0;
    /**
     * False when the current tab's list holds at most one item. The header then stays fully shown
     * while scrolling.
     */
    private boolean heightCanChange = true;
    /**
     * Lets onLocationChanged act only on the first device location it receives.
     */
    private boolean deviceLocated = false;

    /**
     * The Mirette id and star icon that setStarRefresh queues. The next onResume repaints the icon
     * from the account's favorites.
     */
    private String starRefreshMiretteId;
    private ImageView starRefreshImageView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set on every creation, so the reference always points to the newest instance.
        mActivityRef = new WeakReference<Activity>(this);

        mainContainer = findViewById(R.id.main_container);
        header = findViewById(R.id.main_header);
        shadow = findViewById(R.id.main_shadow);
        overlay = findViewById(R.id.main_overlay);
        locationField = findViewById(R.id.header_location);
        locationIcon = findViewById(R.id.header_location_icon);
        favoritesButton = findViewById(R.id.header_favorites);
        notificationsBadge = findViewById(R.id.header_notifications_badge);
        chatButton = findViewById(R.id.header_chat);
        chatBadge = findViewById(R.id.header_chat_badge);
        accountButton = findViewById(R.id.header_account);
        tabDiscover = findViewById(R.id.tab_discover);
        tabSearch = findViewById(R.id.tab_search);
        discoverContainer = findViewById(R.id.tab_discover_container);
        searchContainer = findViewById(R.id.tab_search_container);

        favoritesButton.setText(Localize.translate("app_menu_favorites"));
        ((TextView) findViewById(R.id.header_notifications)).setText(Localize.translate("app_notifications"));
        chatButton.setText(Localize.translate("app_menu_chat"));
        tabDiscover.setText(Localize.translate("app_tab_discover"));
        tabSearch.setText(Localize.translate("app_tab_search"));

        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), FavActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });
        findViewById(R.id.header_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NotificationsActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ChatRoomsActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account button opens account settings when signed in and the login screen
                // otherwise. The menu's first item reuses this choice through performClick.
                if (Application.getInstance().getAccount().isLoggedIn()) {
                    startActivity(new Intent(getApplicationContext(), SettingsAccountActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });
        findViewById(R.id.header_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(v);
            }
        });
        tabDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TabType.DISCOVER);
            }
        });
        tabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TabType.SEARCH);
            }
        });

        // After re-creation the FragmentManager restores the tagged fragments, so they are reused.
        // New ones are created and added only when either tag is not found.
        FragmentManager fragmentManager = getSupportFragmentManager();
        discoverFragment = (TabFragment) fragmentManager.findFragmentByTag("discover");
        searchFragment = (TabFragment) fragmentManager.findFragmentByTag("search");
        if (discoverFragment == null || searchFragment == null) {
            discoverFragment = new TabFragment();
            searchFragment = new TabFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.tab_discover_container, discoverFragment, "discover")
                    .add(R.id.tab_search_container, searchFragment, "search")
                    .commit();
        }
        // Tab type and position are set on new and restored fragments alike.
        discoverFragment.setTabType(TabType.DISCOVER);
        discoverFragment.setPosition(TabType.DISCOVER.getTabIndex());
        searchFragment.setTabType(TabType.SEARCH);
        searchFragment.setPosition(TabType.SEARCH.getTabIndex());

        // no location known yet: the default location of the search (Luxembourg)
        if (!MyLocationManager.isUserLocationSet()) {
            Searches.current.getLocationParams();
            MyLocationManager.loadSearch(Searches.current);
        }

        // The runnable is a field so that onDestroy can unregister the same instance under the
        // same notification name.
        NotificationCenter.defaultCenter().addFunctionForNotification("onLocationChanged", onLocationChanged);
        startService(new Intent(getApplicationContext(), LocationService.class));
        ChatRoomManager.getInstance().fetchChatRooms();

        // Discover is shown first. This call never loads the search because firstLoad is still
        // true.
        showTab(TabType.DISCOVER);
        updateHeaderLocationField();
        updateLocationIcon();
        updateUsername();
        updateBadge();
        openThemesIfNoTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        AudioManager.getInstance().onResume();

        // The first resume that finds both fragments ready loads only Discover. Search loads when
        // its tab is first shown: showTab sees firstLoad false, loadSearchFirstTime true and no
        // search in flight, then calls loadContent(false, true). If the fragments are not ready
        // yet, a later resume runs this block.
        if (firstLoad && fragmentsReady == 2) {
            firstLoad = false;
            discoverFragment.updateSearchBarContainerVisibility();
            searchFragment.updateSearchBarContainerVisibility();
            loadContent(true, false);
        }

        if (starRefreshImageView != null) {
            // A null result means the account holds no entry for that id, and the icon is left as
            // it is. Either way the pending refresh is cleared, so it runs once.
            Boolean favorite = Application.getInstance().getAccount().getFavorites().get(starRefreshMiretteId);
            if (favorite != null) {
                starRefreshImageView.setImageResource(favorite ? R.drawable.star_fill : R.drawable.star_empty);
            }
            starRefreshImageView = null;
            starRefreshMiretteId = null;
        }

        updateUsername();
        NotificationManager.getInstance().updateUnreadCounter(this, null);
        sendStats();

        // Popups take priority. The deeplink is handled only on a resume that opened no popup.
        if (!showPopups()) {
            DeeplinkManager.getInstance().proceedToDeeplink(this, this, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        AudioManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops location notifications from reaching a destroyed screen.
        NotificationCenter.defaultCenter().removeFunctionForNotification("onLocationChanged", onLocationChanged);
        if (mActivityRef != null && mActivityRef.get() == this) {
            mActivityRef = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The blur is removed and the map's blur image hidden whatever the result. Only RESULT_OK
        // rebuilds the filters and reloads the search, and Discover reloads too when
        // locationChangeNeedReloadAll is set.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            // FilterActivity (when / where) and FilterTagsActivity
            filterOpened = false;
            Blurry.delete(getBlurred());
            searchFragment.mapBlurImage.setVisibility(View.GONE);

            if (resultCode == RESULT_OK) {
                SearchContainerView searchContainerView = searchFragment.getSearchContainerView();
                searchContainerView.setupFilters();
                searchContainerView.updateLocationTextView();
                loadSearchFirstTime = true;
                loadContent(Searches.locationChangeNeedReloadAll, true);
                searchContainerView.updateSearchEngine();
            }
        } else if (requestCode == 888) {
            // back from a detail
            if (resultCode == RESULT_OK) {
                refreshAll();
            }
        } else if (requestCode == REQUEST_POPUP_SUPERMATCH) {
            if (resultCode == RESULT_OK) {
                openSupermatch();
            }
        }
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //============================================================================================//
    // TABS
    //============================================================================================//

    private void showTab(TabType tabType) {
        // The active tab label gets full opacity and the other 0.6. The header is shown in full,
        // and the favorites button is shown or hidden depending on whether the map is visible.
        currentActiveTab = tabType;
        discoverContainer.setVisibility(tabType == TabType.DISCOVER ? View.VISIBLE : View.GONE);
        searchContainer.setVisibility(tabType == TabType.SEARCH ? View.VISIBLE : View.GONE);
        tabDiscover.setAlpha(tabType == TabType.DISCOVER ? 1f : 0.6f);
        tabSearch.setAlpha(tabType == TabType.SEARCH ? 1f : 0.6f);
        shadow.setVisibility(View.VISIBLE);
        showHeaderFull();
        updateFavoritesButton();

        // A search tab is loaded lazily, only when it needs a first load, the first load is over
        // and no search request is running. Discover is never loaded from here.
        if (tabType == TabType.SEARCH && !firstLoad && loadSearchFirstTime && !searchLoading) {
            loadContent(false, true);
        }
    }

    public TabFragment getSearchFragment() {
        return searchFragment;
    }

    private TabFragment getCurrentFragment() {
        // Any tab other than SEARCH maps to the Discover fragment.
        return currentActiveTab == TabType.SEARCH ? searchFragment : discoverFragment;
    }

    public void tabFragmentReady() {
        // a TabFragment has its views: the first load starts once both are ready (see onResume)
        fragmentsReady++;
    }

    //============================================================================================//
    // CONTENT
    //============================================================================================//

    public void loadContent(boolean reloadDiscover, boolean reloadSearch) {
        Search search = Searches.current;
        // An automatic GPS mode or an empty latitude copies the device location into the shared
        // search. Without a known device location the search keeps its current values.
        if (search.gps == GPSState.AUTOMATIC || search.x.isEmpty()) {
            copyUserLocationToSearch();
        }
        String userToken = Application.getInstance().getAccount().getUserToken();

        if (reloadDiscover) {
            // The flag is raised and the loader shown before the request goes out, and the answer
            // clears the flag. A null result reaches showContent as null, which shows the
            // try-again button.
            discoverLoading = true;
            discoverFragment.startLoader();
            new WebConnect(new WebConnectInterface() {
                @Override
                public void afterWebConnect(String type, String result) {
                    discoverLoading = false;
                    showContent(discoverFragment, result == null ? null : JsonParser.getContent(true, result));
                    // The welcome ad is asked for after every Discover answer, failed ones
                    // included.
                    discoverFragment.loadWelcomeAd();
                }
            }).execute("wall", ApiUtils.cryptKey(), userToken, "fr_FR", search.x, search.y, search.cityName, search.countryName, search.countryIso, getVersionName(), getVersionCode());
        }

        if (reloadSearch) {
            searchLoading = true;
            searchFragment.startLoader();
            new WebConnect(new WebConnectInterface() {
                @Override
                public void afterWebConnect(String type, String result) {
                    searchLoading = false;
                    // Both search flags are cleared on any answer, successful or not, so a failed
                    // search does not reload by itself when the tab is shown again.
                    loadSearchFirstTime = false;
                    Searches.hasChangeFilters = false;
                    showContent(searchFragment, result == null ? null : JsonParser.getContent(false, result));
                    searchFragment.getSearchContainerView().updateValidateSearchButton();
                }
            }).execute("content", ApiUtils.cryptKey(), userToken, "fr_FR", search.x, search.y, search.cityName, search.countryName, search.countryIso, getVersionCode(), getVersionName());
        }

        // Cleared as soon as the requests are sent, not when they answer.
        Searches.locationChangeNeedReloadAll = false;
    }

    private void showContent(TabFragment fragment, ArrayList<Object> content) {
        if (isDestroyed()) {
            // the answer came after the screen was closed
            return;
        }
        fragment.stopRefresh();
        // The list is emptied even when the load failed, so old items never stay under the
        // try-again button.
        fragment.arrayList.clear();
        if (content != null) {
            fragment.arrayList.addAll(content);
            if (fragment.getTabType() == TabType.DISCOVER) {
                // the feed ends with the login card, or the preferences card once logged in
                fragment.arrayList.add(new FeedActionButton(Application.getInstance().getAccount().isLoggedIn() ? FeedActionButton.Type.PREFERENCES : FeedActionButton.Type.LOGIN));
            }
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.updateTryAgainButton(content == null);

        if (fragment.getTabType() == TabType.SEARCH) {
            int sliderCount = 0;
            // Counts the slider entries, the MirettesArrayList items. Example: an answer of 3
            // items with 2 sliders gives 2, and the no-result view is hidden.
            for (Object object : fragment.arrayList) {
                if (object instanceof MirettesArrayList) {
                    sliderCount++;
                }
            }
            // Only a successful answer with no sliders shows the zero-results state. A failed load
            // leaves the no-result view hidden and relies on the try-again button.
            if (content != null && sliderCount == 0) {
                fragment.show0Products();
            } else {
                fragment.getNo_result().setVisibility(View.GONE);
            }
            fragment.getSearchContainerView().updateSearchBarFilterSelectorView(sliderCount);
            fragment.updateMap();
        }
        // Recomputed for the tab shown now, which may not be the fragment that just received
        // content.
        updateHeightCanChange();
    }

    public void refreshAll() {
        // Sets the search's first-load flag before loading, and the search answer clears it again.
        loadSearchFirstTime = true;
        loadContent(true, true);
    }

    public boolean isRefreshing() {
        return discoverLoading || searchLoading;
    }

    private String getVersionName() {
        // Returns the empty string when the package lookup fails.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String getVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The integer version code is turned into a string by concatenation. It is the empty
            // string when the lookup fails.
            return "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void setFilters(int action, String title) {
        // Null marks an unknown action. It is kept apart from case 110, which sets when to the
        // empty string. Example: action 103 gives "thisweekend".
        String when = null;
        switch (action) {
            case 101:
                when = "today";
                break;
            case 102:
                when = "tomorrow";
                break;
            case 103:
                when = "thisweekend";
                break;
            case 104:
                when = "comingweek";
                break;
            case 110:
                when = "";
                break;
        }
        if (when == null) {
            // Unknown actions are only logged, and the search is left unchanged.
            Log.e(TAG, "setFilters: unknown action " + action + " (" + title + ")");
            return;
        }

        // The search is reset first, and only then is the new when value set on it.
        Searches.current.resetSearch(true, true);
        Searches.current.when = when;

        SearchContainerView searchContainerView = searchFragment.getSearchContainerView();
        searchContainerView.setupFilters();
        searchContainerView.updateQuery();
        searchContainerView.showFiltersPage();
        // showTab loads the search
        loadSearchFirstTime = true;
        showTab(TabType.SEARCH);
        searchContainerView.updateSearchEngine();
    }

    public void openMore(MirettesArrayList mirettesArrayList) {
        Intent intent = new Intent(getApplicationContext(), SliderActivity.class);
        // The slider is passed as a Gson JSON string with its title and slug. Its referer is built
        // from two nulls.
        intent.putExtra("arrayListString", new Gson().toJson(mirettesArrayList));
        intent.putExtra("title", mirettesArrayList.getAtitle());
        intent.putExtra("slug", mirettesArrayList.getSlug());
        intent.putExtra("referer", new Referer(null, null).toJson());
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    public void openThemeInspi(String tagId) {
        // The data manager builds the Intent. The screen adds a referer and opens it, or shows a
        // toast on error.
        DataManager.callAPIForInspiTheme(this, tagId, new DataManagerInterface() {
            @Override
            public void completeWithIntent(Intent intent) {
                intent.putExtra("referer", new Referer(null, null).toJson());
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }

            @Override
            public void error() {
                Toast.makeText(MainActivity.this, Localize.translate("app_error_load_content"), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void gotoHelp(String miretteId) {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        intent.putExtra("id", miretteId);
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    //============================================================================================//
    // LOCATION
    //============================================================================================//

    private void copyUserLocationToSearch() {
        // No device location leaves the search unchanged. Latitude goes to x and longitude to y as
        // strings, for example 49.61 becomes "49.61".
        Address address = MyLocationManager.getUserLocation();
        if (address == null) {
            return;
        }
        Searches.current.x = "" + address.getLatitude();
        Searches.current.y = "" + address.getLongitude();
        // City and country fields are overwritten only when the address has them, so earlier names
        // stay otherwise.
        if (address.getLocality() != null) {
            Searches.current.cityName = address.getLocality();
        }
        if (address.getCountryName() != null) {
            Searches.current.countryName = address.getCountryName();
        }
        if (address.getCountryCode() != null) {
            Searches.current.countryIso = address.getCountryCode();
        }
    }

    public void setUserLocationFromManager() {
        // Switching to automatic GPS clears the typed address. The header and filters are then
        // refreshed, and refreshAll reloads both tabs.
        Searches.current.gps = GPSState.AUTOMATIC;
        Searches.current.addressGoogle = "";
        copyUserLocationToSearch();
        updateHeaderLocationField();
        updateLocationIcon();
        searchFragment.getSearchContainerView().updateLocationTextView();
        searchFragment.getSearchContainerView().setupFilters();
        refreshAll();
    }

    // the first device location (LocationService) arrives after the first load, made around the last or default place
    private final Runnable onLocationChanged = new Runnable() {
        @Override
        public void run() {
            // Ignores every call after the first located one, and calls made while no device
            // location is known.
            if (deviceLocated || MyLocationManager.currentUserLocation == null) {
                return;
            }
            deviceLocated = true;
            NotificationManager.getInstance().updateUnreadCounter(MainActivity.this, null);
            // Before the first load nothing is reloaded here: that load already copies the device
            // location, since loadContent does so in automatic mode.
            if (!firstLoad && Searches.current.gps == GPSState.AUTOMATIC) {
                setUserLocationFromManager();
            }
        }
    };

    public View getLocationField() {
        return locationField;
    }

    public void updateHeaderLocationField() {
        // The header text and the icon's opacity are both taken from Searches.current. The icon is
        // at full opacity in automatic mode and 0.5 otherwise.
        locationField.setText(Searches.current.getHeaderLocationTitle());
    }

    public void updateLocationIcon() {
        locationIcon.setAlpha(Searches.current.gps == GPSState.AUTOMATIC ? 1f : 0.5f);
    }

    //============================================================================================//
    // HEADER
    //============================================================================================//

    private void openMenu(View anchor) {
        // The two arrays run in parallel. Each item's id is its index, so actionId picks the
        // matching screen, and id 0 goes through the account button instead.
        final Class<?>[] screens = {SettingsAccountActivity.class, SettingsPreferencesActivity.class, SettingsSupernotifsActivity.class, ShareActivity.class, ContactHelpActivity.class};
        String[] titles = {"app_menu_my_account", "app_menu_my_preferences", "app_menu_supernotifs", "app_menu_share_w_friends", "app_menu_contact_help"};
        QuickAction menu = new QuickAction(this);
        for (int i = 0; i < titles.length; i++) {
            menu.addActionItem(new ActionItem(i, Localize.translate(titles[i]), null));
        }
        menu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == 0) {
                    // as the account button: the login when signed out
                    accountButton.performClick();
                    return;
                }
                startActivity(new Intent(getApplicationContext(), screens[actionId]));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });
        menu.show(anchor);
    }

    // a signed-in account that follows no tag yet picks its themes first (ThemesActivity can't be left without saving)
    private void openThemesIfNoTag() {
        Account account = Application.getInstance().getAccount();
        // Runs only for a signed-in account whose local tag list is empty. The server is then
        // asked for the tags.
        if (!account.isLoggedIn() || !account.getTagsList().isEmpty()) {
            return;
        }
        account.loadTags(new LoadTagsInterface() {
            @Override
            public void completion(ArrayList<Theme> themes) {
                // The themes screen opens only when the server also returns no themes and the
                // screen still exists.
                if (themes.isEmpty() && !isDestroyed()) {
                    Intent intent = new Intent(getApplicationContext(), ThemesActivity.class);
                    intent.putExtra("fromHome", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                }
            }
        });
    }

    public ViewGroup getBlurred() {
        // The main container is what Blurry blurs and un-blurs, and the anchor of the
        // not-connected overlay.
        return mainContainer;
    }

    public void showOverlay(boolean show) {
        overlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onScrollChanged(int dy, int tabPosition) {
        // Only the visible tab's scroll moves the header.
        if (tabPosition != currentActiveTab.getTabIndex()) {
            return;
        }
        lastScroll = dy;
        if (heightCanChange) {
            // Scroll deltas add up in headerOffset. Example: header 150 px, offset 140, dy 30
            // gives 170, clamped to 150; then dy -200 gives -50, clamped to 0.
            setHeaderOffset(headerOffset + dy);
        }
    }

    public void setLastScroll(int lastScroll) {
        this.lastScroll = lastScroll;
    }

    public void showHeaderFull() {
        setHeaderOffset(0);
    }

    public void hideShadow() {
        shadow.setVisibility(View.GONE);
    }

    public void updateHeightCanChange() {
        // A list of zero or one item cannot scroll the header away, so it is pinned fully shown.
        heightCanChange = getCurrentFragment().arrayList.size() > 1;
        if (!heightCanChange) {
            showHeaderFull();
        }
    }

    public float getHeaderHeightPercentage() {
        // Before layout the height is 0. Returning 1 avoids dividing by zero.
        if (header.getHeight() == 0) {
            return 1f;
        }
        // 1 when fully shown and 0 when hidden. Example: height 200 and offset 50 gives 0.75.
        return 1f - (float) headerOffset / header.getHeight();
    }

    private void setHeaderOffset(int offset) {
        headerOffset = Math.max(0, Math.min(header.getHeight(), offset));
        // A negative translation moves the header up by the offset.
        header.setTranslationY(-headerOffset);
        // On the search tab the search bar is repositioned after each header move.
        if (currentActiveTab == TabType.SEARCH && searchFragment.getSearchContainerView() != null) {
            searchFragment.getSearchContainerView().updateSearchEngine();
        }
    }

    public void updateFavoritesButton() {
        // The favorites button is hidden only while the search tab shows its map.
        boolean mapVisible = currentActiveTab == TabType.SEARCH && searchFragment.getMapContainer() != null
                && searchFragment.getMapContainer().getVisibility() == View.VISIBLE;
        favoritesButton.setVisibility(mapVisible ? View.GONE : View.VISIBLE);
    }

    public void updateBadge() {
        int notifications = NotificationManager.getInstance().unreadCount();
        notificationsBadge.setText("" + notifications);
        notificationsBadge.setVisibility(notifications > 0 ? View.VISIBLE : View.GONE);

        int chats = ChatRoomManager.getInstance().unreadCount();
        chatBadge.setText("" + chats);
        // The chat badge also needs a signed-in account, while the notification badge needs only a
        // positive count.
        chatBadge.setVisibility(chats > 0 && Application.getInstance().getAccount().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    public void updateUsername() {
        Account account = Application.getInstance().getAccount();
        if (account.isLoggedIn()) {
            String username = account.getUsername();
            // A null or empty username falls back to the generic account label. The chat entry is
            // shown only when signed in.
            accountButton.setText(username != null && !username.isEmpty() ? username : Localize.translate("app_menu_my_account"));
            chatButton.setVisibility(View.VISIBLE);
        } else {
            accountButton.setText(Localize.translate("app_account_se_connecter"));
            chatButton.setVisibility(View.GONE);
        }
    }

    public void startShowingHintsMap1() {
        showHint(kMapShowHintKey, new HintStep(Localize.translate("app_tooltip_map_show"), searchFragment.mapShowButton));
    }

    public void startShowingHintsMap2() {
        showHint(kMapSectionHintKey, new HintStep(Localize.translate("app_tooltip_map_section"), searchFragment.mapSectionContainer));
    }

    private void showHint(String onceKey, HintStep step) {
        // A hint is skipped unless the search tab is active and the screen is visible. A skipped
        // hint is not marked, so it can still appear later.
        if (Once.beenDone(onceKey) || currentActiveTab != TabType.SEARCH || !activityVisible) {
            return;
        }
        // The key is marked before the overlay shows, so the hint never returns even if it is
        // dismissed.
        Once.markDone(onceKey);
        Utils.showOverlay(this, step, new TapTargetView.Listener());
    }

    //============================================================================================//
    // FAVORITES AND FOLLOWS
    //============================================================================================//

    public void setStarRefresh(String miretteId, ImageView imageView) {
        starRefreshMiretteId = miretteId;
        starRefreshImageView = imageView;
    }

    public boolean favourite(Mirette mirette, View view) {
        return setFavorite(mirette, view, true);
    }

    public boolean unFavourite(Mirette mirette, View view) {
        return setFavorite(mirette, view, false);
    }

    private boolean setFavorite(Mirette mirette, View view, boolean favorite) {
        Account account = Application.getInstance().getAccount();
        // A signed-out user gets the not-connected overlay. The method returns false so the caller
        // knows no change was sent.
        if (!account.isLoggedIn()) {
            Utils.showNotConnectedOverlay(this, view, mirette.getId(), OverlayType.FAVORIS);
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putString("type", favorite ? "add" : "remove");
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ClicFavoris, bundle);
        // Analytics and the interest mark are recorded before the request. The request has no
        // callback, so true means sent, not confirmed.
        InterestMarksManager.addInterestMark(mirette, favorite ? InterestMark.EventName.AddFavorite : InterestMark.EventName.RemoveFavorite, "");

        String miretteID = mirette.getId();
        // Ids ending in "_i" use the inspi endpoints with "_i" removed. For example "42_i" is sent
        // as "42".
        if (!miretteID.endsWith("_i")) {
            new WebConnect(null).execute(favorite ? "addMirettesfavs" : "delMirettesfavs", ApiUtils.cryptKey(), account.getUserToken(), "fr_FR", account.getUserId(), miretteID);
        } else {
            new WebConnect(null).execute(favorite ? "adduserinspifavs" : "deluserinspifavs", ApiUtils.cryptKey(), account.getUserToken(), "fr_FR", account.getUserId(), miretteID.replace("_i", ""));
        }
        return true;
    }

    public void followTag(String id, final String title) {
        if (isLoggedInOrOverlay(OverlayType.TAG)) {
            // Tags change the local account first and then send the full id list. Businesses and
            // inspi themes change the account only in afterAnswer.
            Application.getInstance().getAccount().followTag(Utils.getInteger(id));
            sendFollow("stags", Application.getInstance().getAccount().getTagsListIdsString(), AnalyticsHelper.EventName.ClicFollowTheme, true, title, null);
        }
    }

    public void unFollowTag(String id, final String title) {
        if (isLoggedInOrOverlay(OverlayType.TAG)) {
            Application.getInstance().getAccount().unfollowTag(Utils.getInteger(id));
            sendFollow("API_USET_USER_TAGS", Application.getInstance().getAccount().getTagsListIdsString(), AnalyticsHelper.EventName.ClicFollowTheme, false, title, null);
        }
    }

    public void followBusiness(final String id, final String title) {
        if (isLoggedInOrOverlay(OverlayType.BUSINESS)) {
            sendFollow("setBusiness", id, AnalyticsHelper.EventName.ClicFollowBusiness, true, title, new Runnable() {
                @Override
                public void run() {
                    Application.getInstance().getAccount().followBusiness(Utils.getInteger(id));
                }
            });
        }
    }

    public void unFollowBusiness(final String id, final String title) {
        if (isLoggedInOrOverlay(OverlayType.BUSINESS)) {
            sendFollow("deleteBusiness", id, AnalyticsHelper.EventName.ClicFollowBusiness, false, title, new Runnable() {
                @Override
                public void run() {
                    Application.getInstance().getAccount().unfollowBusiness(Utils.getInteger(id));
                }
            });
        }
    }

    public void followInspiTheme(final String id, final String title) {
        if (isLoggedInOrOverlay(OverlayType.TAG)) {
            sendFollow("addInspisThemes", id, null, true, title, new Runnable() {
                @Override
                public void run() {
                    Application.getInstance().getAccount().followInspiTheme(Utils.getInteger(id));
                }
            });
        }
    }

    public void unFollowInspiTheme(final String id, final String title) {
        if (isLoggedInOrOverlay(OverlayType.TAG)) {
            sendFollow("delInspisThemes", id, null, false, title, new Runnable() {
                @Override
                public void run() {
                    Application.getInstance().getAccount().unfollowInspiTheme(Utils.getInteger(id));
                }
            });
        }
    }

    private boolean isLoggedInOrOverlay(OverlayType overlayType) {
        // Shows the not-connected overlay over the main container for the given overlay type, and
        // returns false when signed out.
        if (!Application.getInstance().getAccount().isLoggedIn()) {
            Utils.showNotConnectedOverlay(this, getBlurred(), null, overlayType);
            return false;
        }
        return true;
    }

    /**
     * Sends a follow or unfollow, then logs it, runs afterAnswer and tells the user
     */
    private void sendFollow(String type, String param, final AnalyticsHelper.EventName event, final boolean follow, final String title, final Runnable afterAnswer) {
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                // The answer is not inspected: analytics, afterAnswer and the toast all run once
                // WebConnect calls back. Inspi themes pass no event, so they log nothing.
                if (event != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", follow ? "follow" : "unfollow");
                    AnalyticsHelper.logEvent(MainActivity.this, event, bundle);
                }
                if (afterAnswer != null) {
                    afterAnswer.run();
                }
                // The translated message has #NAME# replaced by the followed item's title.
                Toast.makeText(MainActivity.this, Localize.translate(follow ? "app_follow_add_message" : "app_follow_remove_message").replace("#NAME#", title), Toast.LENGTH_LONG).show();
            }
        }).execute(type, ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", param);
    }

    //============================================================================================//
    // STATS
    //============================================================================================//

    private void sendStats() {
        final String userToken = Application.getInstance().getAccount().getUserToken();
        // Each stats store is cleared only after a non-null answer, so a failed send keeps its
        // data for the next resume.
        final StatsDB statsDb = Application.getInstance().statsDb;

        ArrayList<Stats> stats = statsDb.getAllStats();
        // An empty store sends no request.
        if (!stats.isEmpty()) {
            WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                @Override
                public void afterWebConnect(String type, String result) {
                    if (result != null) {
                        statsDb.clearAll();
                    }
                }
            });
            // The stats are handed over through the WebConnect field before execute.
            webConnect.stats = stats;
            webConnect.execute("sendStats", ApiUtils.cryptKey(), userToken, "fr_FR");
        }

        ArrayList<Stats> statsCampaign = statsDb.getAllStatsCampaign();
        if (!statsCampaign.isEmpty()) {
            WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                @Override
                public void afterWebConnect(String type, String result) {
                    if (result != null) {
                        statsDb.clearAllCampaign();
                    }
                }
            });
            webConnect.statsCampaign = statsCampaign;
            webConnect.execute("sendStatsCampaign", ApiUtils.cryptKey(), userToken, "fr_FR");
        }

        final CallStatsManager callStatsManager = new CallStatsManager(getApplicationContext());
        callStatsManager.send(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                if (result != null) {
                    callStatsManager.clearAll();
                }
            }
        });

        // Interest marks are sent with no callback.
        Application.getInstance().getInterestMarksManager().send(null);
    }

    //============================================================================================//
    // POPUPS
    //============================================================================================//

    /**
     * @return true when a popup has been opened
     */
    private boolean showPopups() {
        // The GDPR popup comes before anything else on every resume until its Once key is done.
        if (!Once.beenDone("popupGDPRSeenKey1")) {
            openPopup("RGPD");
            return true;
        }

        // The supernotif popup needs a session number above 1 and no popup already open. It opens
        // when it has not been seen yet or its "should have been opened" key is set.
        if (!popupSupernotifAlreadyOpen
                && Application.getInstance().getAccount().getSessionNumber() > 1
                && (!Once.beenDone("popupSupernotifsSeenKe0") || Once.beenDone("popupSupernotifsShouldHaveBeenOpenedKey"))) {
            openPopup("supernotif");
            return true;
        }
        return false;
    }

    private void openPopup(String popupType) {
        Intent intent = new Intent(getApplicationContext(), PopupActivity.class);
        intent.putExtra("popupType", popupType);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void openSupermatch() {
        // Flattens the Discover sliders into one list, keeping their order. Ads, see-more cells,
        // weather cells and repeated ids are left out.
        MirettesArrayList<Mirette> mirettes = new MirettesArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (Object object : discoverFragment.arrayList) {
            if (object instanceof MirettesArrayList) {
                for (Object element : (MirettesArrayList) object) {
                    if (element instanceof Mirette) {
                        Mirette mirette = (Mirette) element;
                        if (mirette.getAd().isEmpty() && !mirette.isSeeMore() && !mirette.isWeather() && !ids.contains(mirette.getId())) {
                            ids.add(mirette.getId());
                            mirettes.add(mirette);
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(getApplicationContext(), SupermatchActivity.class);
        // The list is passed to SupermatchActivity as a Gson JSON string.
        intent.putExtra("arrayListString", new Gson().toJson(mirettes));
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    //============================================================================================//
    // DEEPLINKS
    //============================================================================================//

    @Override
    public void completeWithIntent(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.up, R.anim.down);
    }

    @Override
    public void completeOpenSupermatch() {
        // The deeplink is reset first. Until its Once key is done, the supermatch popup opens for
        // a result, and an OK result opens the supermatch screen.
        DeeplinkManager.getInstance().reset();
        if (!Once.beenDone("popupSupermatchSeenKey0")) {
            Intent intent = new Intent(getApplicationContext(), PopupActivity.class);
            intent.putExtra("popupType", "supermatch");
            startActivityForResult(intent, REQUEST_POPUP_SUPERMATCH);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            openSupermatch();
        }
    }

    @Override
    public void completeWithChangeTab(TabType tab, boolean popToRoot) {
        if (popToRoot && tab == TabType.SEARCH) {
            // the deeplink changed the search: showTab loads it
            SearchContainerView searchContainerView = searchFragment.getSearchContainerView();
            searchContainerView.setupFilters();
            searchContainerView.updateLocationTextView();
            searchContainerView.updateQuery();
            loadSearchFirstTime = true;
        }
        showTab(tab);
        updateHeaderLocationField();
        updateLocationIcon();
        // Discover is reloaded directly because showTab never loads it.
        if (popToRoot && tab == TabType.DISCOVER) {
            loadContent(true, false);
        }
    }

    @Override
    public void showDialogAndLogout(String title, String message) {
        Utils.displayAlert(this, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The account logs out before the supernotif deeplink is handled and the login
                // screen opens.
                Application.getInstance().getAccount().logout();
                DeeplinkManager.getInstance().handleDeeplinkSupernotif();

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // These flags clear the task, so Back cannot return to screens of the logged-out
                // session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.r_in, R.anim.r_out);
                finish();
            }
        }, false);
    }

    @Override
    public void error() {
        Toast.makeText(this, Localize.translate("app_deeplink_error"), Toast.LENGTH_LONG).show();
        // After the error toast, the deeplink is reset so it is not tried again on the next
        // resume.
        DeeplinkManager.getInstance().reset();
    }
}
