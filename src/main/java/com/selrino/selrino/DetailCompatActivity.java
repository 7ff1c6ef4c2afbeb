/*
 * Shows the detail screen for either a Mirette (an event, or its "inspi" variant) or a Business,
 * and records how the user engages with it. onCreate inflates the layout and setupView wires every
 * view plus the scroll, pull and tap gestures; data then arrives through one of the two public
 * bindData overloads, which run a fixed sequence of setup steps that each fill, show or hide one
 * section. The fields mirette, business, isLoading and dataType are written by bindData and read
 * later by click listeners, lifecycle callbacks and the map and permission callbacks, so those
 * handlers act on whatever was bound last. Engagement goes to InterestMarksManager,
 * AnalyticsHelper, StatsDB and CallStatsManager, while follow, favorite and tag changes go to the
 * server through WebConnect with mLoading shown meanwhile.
 */
package com.selrino.selrino;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amar.library.ui.StickyScrollView;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.selrino.selrino.adapters.ImageViewPagerAdapter;
import com.selrino.selrino.adapters.KeywordsAdapter;
import com.selrino.selrino.adapters.MirettesAdapter;
import com.selrino.selrino.adapters.WeatherSmallAdapter;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.Weather;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.StatsDB;
import com.selrino.selrino.datasources.CallStatsManager;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.enumerations.OverlayType;
import com.selrino.selrino.enumerations.RefererType;
import com.selrino.selrino.intefaces.InterestMarkResponsesHandler;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.Business;
import com.selrino.selrino.models.CallStat;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.InterestMarkResponse;
import com.selrino.selrino.models.Keyword;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.tooltip.HintStep;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.ResetAnimation;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.views.DistanceTextView;
import com.selrino.selrino.views.ImageViewerOverlay;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jonathanfinerty.once.Once;

/**
 * The activity is its own callback for three things: onMapReady draws the map once setupMap asks
 * the map fragment for it, afterWebConnect hides the spinner after the favorite requests built
 * with WebConnect(this), and completion receives interest-mark responses for every
 * InterestMarksManager call that passes this activity as handler and may schedule the organizer
 * tooltip.
 */
public abstract class DetailCompatActivity extends AppCompatActivity implements OnMapReadyCallback, WebConnectInterface, InterestMarkResponsesHandler {

    private static final String TAG = "DetailCompatActivity";

    // view
    private ImageView mBack;
    private ImageView mIllustration;
    private SimpleDraweeView mWatermark;
    private View mInterestedContainer;
    private TextView mInterestedText;
    private View mOrganizerContainer;
    private TextView mOrganizerTextView;
    private ImageView mOrganizerImageView;
    private View mReservationContainer;
    private TextView mReservationTextView;
    private TextView mTitle;
    private ImageView mCalendar;
    private SimpleDraweeView mHeaderImg;
    protected ViewPager mImageViewPager;
    private LinearLayout mSliderDotspanel;
    /**
     * One indicator dot per pager page, rebuilt by setupPhotoHeader; onPageSelected indexes into
     * this array with the page position, so its length has to match dotscount and the adapter's
     * page count.
     */
    private ImageView[] dots;
    private int dotscount;
    private TextView mTitleSlider1;
    private TextView mTitleSlider2;
    private RelativeLayout mNavBar;
    private TextView mHour;
    private TextView mPrice;
    private TextView mIsNew;
    private TextView mDay;
    private TextView mDate;
    private TextView mDayS;
    private TextView mDateS;
    private TextView mDayE;
    private TextView mDateE;
    private RelativeLayout mSingleDate;
    private RelativeLayout mDoubleDate;
    private TextView mDetail;
    private TextView mOpenBusiness;
    private Button mFollowBusiness;
    private DistanceTextView mDistance;
    private TextView mAddress;
    private TextView mPhone;
    private RelativeLayout mWebsite;
    private TextView mDescription;
    private TextView mShowFullDescriptionTextView;
    private View mDescriptionGradient;
    private LinearLayout mGallery;
    private LinearLayout mMoreInfo;
    private TextView mSource;
    private TextView mInfosPratiques;
    private TextView mOrganisator;
    private TextView mHash;
    protected TextView mFollow;
    private TextView mFollow2;
    private RelativeLayout mProbleme;
    private StickyScrollView mScrollView;
    private RecyclerView mKeywords;
    private KeywordsAdapter keywordsAdapter;
    private RecyclerView mWeatherRecyclerView;
    private LinearLayout mWeatherContainer;
    private WeatherSmallAdapter weatherSmallAdapter;
    private RelativeLayout mRatingContainer;
    private RatingBar mRating;
    private TextView mRatingTitle;
    private LinearLayout mMirettesContainer;
    private TextView mMirettesTitle;
    private RecyclerView mMirettesRecyclerView;
    private MirettesAdapter mirettesAdapter;
    private LinearLayout mInspisContainer;
    private TextView mInspisTitle;
    private RecyclerView mInspisRecyclerView;
    private MirettesAdapter inspisAdapter;
    private LinearLayout mArchivedMirettesContainer;
    private TextView mArchivedMirettesTitle;
    private RecyclerView mArchivedMirettesRecyclerView;
    private MirettesAdapter archivedMirettesAdapter;
    protected LinearLayout mBusinessContainer;
    private TextView mBusinessIsOpen;
    private TextView mBusinessCurrentOpenDate;
    private LinearLayout mBusinessDetail;
    private TextView mBusinessCol1;
    private TextView mBusinessCol2;
    protected ProgressBar mLoading;
    private ProgressBar mProgressKeywords;
    private ProgressBar mProgressDescription;
    private ProgressBar mProgressInfos;
    private ProgressBar mProgressAddress;
    private ProgressBar mProgressWeather;
    protected ProgressBar mProgressSimilar;
    private ImageView mImgType;
    private LinearLayout mKeywordsContainer;
    private RelativeLayout mHeader;
    private TextView mGalleryText;
    private TextView mMoreInfoText;
    /**
     * Exactly which of mirette and business is non-null decides most branches below (date block,
     * calendar, favorite, bug report, map coordinates, stats referer). bindData for one kind does
     * not clear the other field.
     */
    private Mirette mirette;
    private Business business;
    private RecyclerView mSimilarRecyclerView;
    private MirettesAdapter similarAdapter;
    /**
     * Holds "inspi", "mirette" or "business" as set by setDataType, and is sent as the "type"
     * value of most analytics bundles.
     */
    private String dataType;
    protected View mEmptyFooter;
    private LinearLayout mProfilingButton;
    private TextView mProfilingDebug;
    protected ImageView mFavorite;
    protected ImageView mShare;
    private ImageView mCommunity;
    private String videoUrl;
    private View mButtonChat;
    /**
     * Website source for analytics, derived from dataType in setDataType; it stays null until the
     * first bindData, which is why the gallery and website click handlers check it before logging.
     */
    private AnalyticsHelper.WebsiteSource source;

    // status bar
    private int systemUiFlags;
    /**
     * Captured once in setupView; the scroll listener always adds or removes the light-status-bar
     * flag relative to this snapshot instead of the current flags.
     */
    private View decorView;
    /**
     * Gates every status-bar flag change in the scroll listener; while false the flags captured in
     * setupView are left untouched.
     */
    private boolean checkStatusBar = false;
    // scroll
    private float scrollDiff = 0;
    private float startingPoint = 0;
    private boolean started = false;
    /**
     * 300dp converted to pixels; it is both the resting header height and the maximum extra height
     * a pull can add.
     */
    private int dp300;

    /**
     * Set in onResume and read in onPause; while it is still 0 no viewing time is recorded.
     */
    private long openTime = 0;

    // misc
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SimpleDateFormat formatOut = new SimpleDateFormat("d MMM", Locale.US);
    private SimpleDateFormat formatOutWithY = new SimpleDateFormat("d MMM yy", Locale.US);
    /**
     * Parallel lists kept from setupPhotoHeader; the fullscreen viewer reads the description at
     * the same index as the photo, so both are expected to line up.
     */
    private ArrayList<String> photosUrl;
    private ArrayList<String> photosDescription;

    protected Referer referer = null;

    /**
     * Pending phone-tap statistic, created on the first tap that reveals the number and flagged as
     * called on the second; onStop stores it once and clears it.
     */
    private CallStat callStat;

    /**
     * Phone card starts by showing a "show number" label; the first tap flips this flag and only
     * later taps dial.
     */
    private boolean showPhoneNumber = false;
    private boolean showFullDescription = false;
    /**
     * True while bindData reports that data is still arriving; setup steps then show progress bars
     * instead of hiding empty sections, and the fullscreen viewer and community button stay
     * disabled.
     */
    private boolean isLoading = true;

    /**
     * Current photo index shared by the header pager and the fullscreen viewer so each opens on,
     * and returns to, the photo the other last showed.
     */
    private int fullscreenPosition = 0;
    private String description;
    private boolean fromChatActivity = false;
    /**
     * Set when the profiling screen returns RESULT_OK; onBackPressed turns it into RESULT_OK for
     * whoever started this activity.
     */
    private boolean shouldRefreshWallOnClose;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout must be set before setupView, because setupView looks up every view by id and
        // attaches listeners to them.
        setContentView(R.layout.activity_detail);

        setupView();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 888 is the request code used by openProfilingSettings; other results are ignored.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            shouldRefreshWallOnClose = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume, so each visible stretch of the screen is timed on its own.
        openTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mirette != null && openTime != 0) {
            // Milliseconds are divided down to whole seconds, e.g. 9999 ms gives 9.
            int duration = (int) ((System.currentTimeMillis() - openTime) / 1000);
            // Any stay of at least one second sends the raw seconds as a string, e.g. "15".
            if (duration > 0) {
                InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.SeenDuration, "" + duration);
            }

            // Also sends one bucket event: 3–9 s, 10–19 s, or 20 s and more. With 15 s the calls
            // are SeenDuration "15" plus SeenDuration10; 1–2 s sends only the raw value.
            if (duration >= 3 && duration < 10) {
                InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.SeenDuration0, "");
            } else if (duration >= 10 && duration < 20) {
                InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.SeenDuration10, "");
            } else if (duration >= 20) {
                InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.SeenDuration20, "");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Writes the pending phone statistic once and drops it, so a later stop does not write it
        // again.
        if (callStat != null) {
            new CallStatsManager(getApplicationContext()).add(callStat);
            callStat = null;
        }
    }
    
    /**
     * Holds the result of JsonParser.getHashTagsId: index 0 is parsed as the tag's numeric id and
     * index 1 is shown as its label and in toasts.
     */
    private String[] hashTag;
    /**
     * Both labels are translated once when the activity object is constructed, so Localize must
     * already be usable at that point and later language changes do not reach this instance.
     */
    final String textFollow = "+ " + Localize.translate("app_suivre").toUpperCase();
    final String textUnfollow = "- " + Localize.translate("app_ne_plus_suivre").toUpperCase();

    /**
     * Looks up every view, sets static translated labels and installs the screen-wide listeners:
     * header fade on scroll, header stretch on pull, stats on idle similar list, and chat,
     * organizer and video taps. It relies only on the layout and the intent extras; the bound data
     * is read later inside the listeners.
     */
    private void setupView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        //get the default "decorView"
        systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();
        decorView = getWindow().getDecorView();
        dp300 = Utils.dpToPx(300, this);

        mHeaderImg = findViewById(R.id.headerImg);
        mImageViewPager = findViewById(R.id.viewPager);
        mSliderDotspanel = findViewById(R.id.sliderDots);
        mTitleSlider1 = findViewById(R.id.title_slider1);
        mTitleSlider2 = findViewById(R.id.title_slider2);

        String sliderTitle;
        // A non-empty "sliderTitle" extra (openBusiness passes the Mirette title) is shown in both
        // title slots and tapping the first one goes back; otherwise both are blank.
        if (getIntent().getStringExtra("sliderTitle") != null && !getIntent().getStringExtra("sliderTitle").isEmpty()) {
            sliderTitle = getIntent().getStringExtra("sliderTitle");
            mTitleSlider1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onBackPressed();
                }
            });
        } else {
            sliderTitle = "";
        }
        mTitleSlider1.setText(sliderTitle);
        mTitleSlider2.setText(sliderTitle);

        mTitle = findViewById(R.id.title);
        mHour = findViewById(R.id.hour);
        mPrice = findViewById(R.id.price);
        mIsNew = findViewById(R.id.isNew);

        mDay = findViewById(R.id.day);
        mDate = findViewById(R.id.date);
        mDayS = findViewById(R.id.day_start);
        mDateS = findViewById(R.id.date_start);
        mDayE = findViewById(R.id.day_end);
        mDateE = findViewById(R.id.date_end);
        mSingleDate = findViewById(R.id.single_date);
        mDoubleDate = findViewById(R.id.double_date);
        mKeywordsContainer = findViewById(R.id.keyword_container);
        mKeywords = findViewById(R.id.keyword);
        mWeatherContainer = findViewById(R.id.m_weather_container);
        // The weather header is set to its base text here; setupWeathers may later append the city
        // name to it.
        mWeatherTitle = mWeatherContainer.findViewById(R.id.text);
        mWeatherTitle.setText(Localize.translate("app_mirette_weather_title"));
        mWeatherRecyclerView = mWeatherContainer.findViewById(R.id.weather_recyclerview);
        mRatingContainer = findViewById(R.id.rating_container);
        mRating = findViewById(R.id.rating);
        mRatingTitle = findViewById(R.id.rating_title);
        mMirettesContainer = findViewById(R.id.mirettes_list_container);
        mMirettesTitle = findViewById(R.id.mirettes_list_title);
        mMirettesRecyclerView = findViewById(R.id.mirettes_recyclerView);
        mInspisContainer = findViewById(R.id.inspis_list_container);
        mInspisTitle = findViewById(R.id.inspis_list_title);
        mInspisRecyclerView = findViewById(R.id.inspis_recyclerView);
        mArchivedMirettesContainer = findViewById(R.id.archived_mirettes_list_container);
        mArchivedMirettesTitle = findViewById(R.id.archived_mirettes_list_title);
        mArchivedMirettesRecyclerView = findViewById(R.id.archived_mirettes_recyclerView);
        mBusinessContainer = findViewById(R.id.business);
        mBusinessIsOpen = findViewById(R.id.businessIsOpen);
        mBusinessCurrentOpenDate = findViewById(R.id.businessCurrentOpenDate);
        mBusinessDetail = findViewById(R.id.businessDetail);
        mBusinessCol1 = findViewById(R.id.businessCol1);
        mBusinessCol2 = findViewById(R.id.businessCol2);
        mDistance = findViewById(R.id.m_distance);
        mDetail = findViewById(R.id.m_detail);
        mDescription = findViewById(R.id.m_description);
        mShowFullDescriptionTextView = findViewById(R.id.showFullDescription);
        mDescriptionGradient = findViewById(R.id.description_gradient);
        mMoreInfo = findViewById(R.id.m_more_info);
        mMoreInfoText = mMoreInfo.findViewById(R.id.text);
        mMoreInfoText.setText("+ " + Localize.translate("app_mirette_more_info"));
        mGallery = findViewById(R.id.m_gallery);
        mGalleryText = mGallery.findViewById(R.id.text);
        mGalleryText.setText(Localize.translate("app_mirette_gallery").toUpperCase());
        mInfosPratiques = findViewById(R.id.m_infos_pratiques);
        mSource = findViewById(R.id.m_source);
        mSource.setText(Localize.translate("app_mirette_source"));
        // Keeps existing paint flags and adds underline so the source line reads as a link.
        mSource.setPaintFlags(mSource.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mHash = findViewById(R.id.hash);
        mFollow2 = findViewById(R.id.m_follow_2);
        mAddress = findViewById(R.id.adress);
        mPhone = findViewById(R.id.phone);
        mWebsite = findViewById(R.id.website);
        TextView websiteText = mWebsite.findViewById(R.id.text);
        websiteText.setText(Localize.translate("app_mirettes_website_lieu"));
        mOrganisator = findViewById(R.id.organisator);
        mImgType = findViewById(R.id.imgType);
        mLoading = findViewById(R.id.loading);
        mScrollView = findViewById(R.id.scrollView);
        mCalendar = findViewById(R.id.calendar);
        mOpenBusiness = findViewById(R.id.textview_business_open);
        mFollow = findViewById(R.id.m_follow);
        mProbleme = findViewById(R.id.probleme);
        mBack = findViewById(R.id.back);
        mFavorite = findViewById(R.id.fav);
        mShare = findViewById(R.id.share);
        mNavBar = findViewById(R.id.nav_bar);
        mFollowBusiness = findViewById(R.id.follow_business);
        mCommunity = findViewById(R.id.community);
        mProfilingDebug = findViewById(R.id.profiling_debug);
        mProfilingButton = findViewById(R.id.profiling);

        // Navigation bar, back arrow and the second title start fully transparent; the scroll
        // listener fades them in as the user scrolls down.
        mNavBar.setAlpha(0);
        mBack.setImageAlpha(0);
        mTitleSlider2.setAlpha(0f);
        mHeader = findViewById(R.id.header);
        mIllustration = findViewById(R.id.illustration);
        // Tapping the illustration opens the video from setupVideo; the view is only visible when
        // a usable video URL was bound.
        mIllustration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v
            ) {
                openVideo();
            }
        });
        mWatermark = findViewById(R.id.watermark);
        mInterestedContainer = findViewById(R.id.interested_container);
        mInterestedText = findViewById(R.id.interested_text);
        mOrganizerContainer = findViewById(R.id.organizer_container);
        mOrganizerTextView = mOrganizerContainer.findViewById(R.id.organizer_text);
        mOrganizerImageView = mOrganizerContainer.findViewById(R.id.organizer_image);
        mOrganizerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openOrganizerActivity();
            }
        });
        mReservationContainer = findViewById(R.id.reservation_container);
        mReservationTextView = findViewById(R.id.reservation_text);

        // When this screen was opened from the chat, the chat button stays hidden and the exit
        // animation changes in onBackPressed.
        fromChatActivity = getIntent().getBooleanExtra("fromChatActivity", false);
        mButtonChat = findViewById(R.id.button_chat);
        mButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Does nothing until a Mirette is bound. The chat room is passed as JSON, and
                // eventIsExpired is true only for an expired non-inspi Mirette.
                if (mirette != null) {
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("chatRoom", new Gson().toJson(mirette.getChatRoom()));
                    intent.putExtra("eventIsExpired", !mirette.isInspi() && mirette.isExpired());
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                }
            }
        });

        // Horizontal list of similar items filled later by setupSimilar; each time scrolling
        // settles, sendStats records impressions for the cards on screen.
        mSimilarRecyclerView = findViewById(R.id.cardView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSimilarRecyclerView.setLayoutManager(linearLayoutManager);

        mSimilarRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    sendStats(recyclerView);
                }
            }
        });

        //Change the color of navbar on scrolling
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Every scroll first closes the opening-hours panel, since it is positioned by
                // margin under the business card and would otherwise be left in place.
                if (mScrollView != null) {
                    mBusinessDetail.setVisibility(View.GONE);
                    if (mScrollView.getScrollY() >= 0) {

                        // Below 1020 px the alpha ramps linearly: scrollY / 4 uses integer
                        // division, so 400 px gives 100, i.e. image alpha 100 and view alpha 100 /
                        // 255 ≈ 0.39; at 1019 px it reaches 254, and from 1020 everything is fully
                        // opaque.
                        if (mScrollView.getScrollY() < 1020) {
                            int scrolly255 = mScrollView.getScrollY() / 4;
                            mNavBar.setAlpha(scrolly255 / 255.0f);
                            mBack.setImageAlpha(scrolly255);
                            mTitleSlider2.setAlpha(scrolly255 / 255.0f);
                        } else {
                            mBack.setImageAlpha(255);
                            mTitleSlider2.setAlpha(1f);
                            mNavBar.setAlpha(1f);

                            // Past the fade zone the light-status-bar flag is cleared, only when
                            // checkStatusBar is on.
                            if (checkStatusBar) {
                                decorView.setSystemUiVisibility(systemUiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            }
                        }

                        // With checkStatusBar on, the flag is cleared below 510 px and set from
                        // 510 px up, so for scrolls of 1020 px and more the branch above clears it
                        // and this one sets it again.
                        if (checkStatusBar) {
                            if (mScrollView.getScrollY() < 510) {
                                decorView.setSystemUiVisibility(systemUiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            } else {
                                decorView.setSystemUiVisibility(systemUiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            }
                        }
                    }

                    // Progress measures how far the bottom of the viewport has entered the last
                    // detail_similar_height pixels of the content, clamped to 0..1. Example:
                    // content 3000 px, viewport 1800 px, zone 400 px: scrollY 800 gives (800 +
                    // 1800 − 2600) / 400 = 0, scrollY 1000 gives 0.5.
                    int scrollableHeight = (int) getResources().getDimension(R.dimen.detail_similar_height);
                    float progress = Math.min(1f, Math.max(0f, (float)(mScrollView.getScrollY() + mScrollView.getHeight() - (mScrollView.getChildAt(0).getHeight() - scrollableHeight)) / scrollableHeight));

                    // The similar block grows from 90 % to full size as progress goes 0→1, while
                    // its mask fades four times faster: at progress 0.1 the scale is 0.91 and the
                    // mask alpha 0.6, and from 0.25 on the mask is fully clear.
                    float scale = (float) Math.min(0.9 + 0.1 * progress, 1);
                    float mask = 1f - Math.min(progress * 4f, 1f);

                    findViewById(R.id.wouldlike).setAlpha(progress);

                    findViewById(R.id.wouldlike).setScaleX(scale);
                    findViewById(R.id.wouldlike).setScaleY(scale);
                    findViewById(R.id.wouldlikemask).setAlpha(mask);
                }
            }
        });

        //To stretch the header on a pull (imageHeader)
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {

                // A pull can only start when the finger lands within the first 20 px of scroll;
                // elsewhere started stays false and the listener lets the scroll view handle the
                // gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mScrollView.getScrollY() < 20) {
                        started = true;
                        startingPoint = event.getY();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Moving up, or any move without a started pull, animates the header back to
                    // dp300 and clears the pull state at once, not only when the animation ends,
                    // so the next move is not treated as a pull.
                    scrollDiff = event.getY() - startingPoint;
                    if (!started || scrollDiff <= 0) {
                        ResetAnimation resetAnimation = new ResetAnimation(mHeader, dp300);
                        resetAnimation.setDuration(200);
                        resetAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                started = false;
                                startingPoint = 0;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        mHeader.startAnimation(resetAnimation);
                        started = false;
                        startingPoint = 0;
                    } else {
                        // The header grows by half the finger travel, capped at another dp300.
                        // Example: dragging 240 px adds 120 px; dragging 800 px would add 400 px,
                        // so the header is set to twice dp300 instead.
                        int animatedHeight = (int) (event.getY() - startingPoint) / 2;
                        if (animatedHeight < dp300) {
                            mHeader.getLayoutParams().height = dp300 + animatedHeight;
                        } else {
                            mHeader.getLayoutParams().height = dp300 + dp300;
                        }
                        mHeader.requestLayout();

                        mBusinessDetail.setVisibility(View.GONE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // On release, a pull of at least 300dp made while the list is at the top opens
                    // the fullscreen photo viewer; scrollDiff still holds the travel from the last
                    // move event.
                    if (mScrollView.getScrollY() == 0 && Utils.pxToDp((int) scrollDiff, DetailCompatActivity.this) >= 300) {
                        openImageFullScreen();
                    }

                    // Every release springs the header back to dp300 over 200 ms, and the pull
                    // state is reset when that animation ends.
                    ResetAnimation resetAnimation = new ResetAnimation(mHeader, dp300);
                    resetAnimation.setDuration(200);
                    resetAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            started = false;
                            startingPoint = 0;
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }
                    });
                    mHeader.startAnimation(resetAnimation);
                }

                // Consumes the event only while a pull is in progress, so a pull does not also
                // scroll the content.
                return started;
            }
        });

        // Lets the scroll view take focus before its children, so focusable children do not pull
        // focus (and scroll) when the screen is laid out.
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mProgressKeywords = findViewById(R.id.progressKeywords);
        mProgressDescription = findViewById(R.id.progressDescription);
        mProgressInfos = findViewById(R.id.progressInfos);
        mProgressAddress = findViewById(R.id.progressAddress);
        mProgressWeather = findViewById(R.id.progressWeather);
        mProgressSimilar = findViewById(R.id.progressSimilar);

        mEmptyFooter = findViewById(R.id.empty_footer);
        // The empty footer lies over the similar block; every touch on it is handed to that block
        // and reported as consumed, so the similar list can be scrolled and tapped through it.
        mEmptyFooter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                findViewById(R.id.wouldlike).dispatchTouchEvent(motionEvent);
                return true;
            }
        });
    }

    /**
     * Maps dataType to an analytics website source: "inspi" and "mirette" map to their own values,
     * anything else, including "business", to other.
     */
    private void setDataType(final String dataType) {
        this.dataType = dataType;
        if (this.dataType.equals("inspi")) {
            source = AnalyticsHelper.WebsiteSource.inspi;
        } else if (this.dataType.equals("mirette")) {
            source = AnalyticsHelper.WebsiteSource.mirette;
        } else {
            source = AnalyticsHelper.WebsiteSource.other;
        }
    }

    private TextView mWeatherTitle;

    /**
     * Fills the screen for a Business: the header uses only the business photos, business-only
     * sections (rating, mirettes, inspis, archived mirettes, follow footer, plain-text share) are
     * filled, and Mirette-only sections get null so they hide. Steps run in a fixed order because
     * some share views; for instance setupOpeningHours can re-show the date container that
     * setupDate hid.
     */
    public void bindData(final Business business, final boolean isLoading) {
        setDataType("business");
        this.business = business;
        this.isLoading = isLoading;

        // An empty square-picture URL is passed, so the single-image fallback only matters when
        // the business has no photos.
        setupPhotoHeader("", business.getPhotosUrl(), business.getPhotosDescription());
        setupVideo(null);
        setupWatermark(null);
        setupTitle(business.getName());
        setupInterestedCount(null);
        setupKeywords(business.getKeywords());
        setupDate();

        setupPrice(business.getPrice());
        setupIsNew(false);
        setupIsExpired(false);

        mDistance.setupDistance(business.getLocation(), business.getDistance());
        setupOpeningHours(business);
        setupBusinessCard(null, null, null);
        setupRating(business.getRatingAsFloat(), business.getReviewerCount());
        setupDescription(business.getDescription());
        setupGallery(null);
        setupReservation(null, null);
        setupWeathers(null);
        setupMirettes(business.getId(), business.getMirettes());
        setupInspis(business.getId(), business.getInspis());
        setupArchivedMirettes(business.getId(), business.getArchivedMirettes());
        setupMoreInfo();
        setupPhone(business.getPhone());
        setupTags(null, null, null);
        setupWebsite(null, business.getWebsite());
        setupMap(null, business.getName(), business.getAddressX(), business.getAddressY(), business.getName(), business.getAddressGoogle());
        setupCalendar();
        setupContactOrganizer(null, null);
        setupFavorite();
        setupShare(business.getSlug());
        setupBugReport();
        setupSimilar(null, null);
        setupOrganizer(false);
        setupFollowBusinessFooter(business);
        setupCommunityButton();
    }

    /**
     * Fills the screen for a Mirette, choosing "inspi" or "mirette" as dataType. Business-only
     * lists get null so they hide, the business card and opening hours come from the Mirette's
     * linked business, and share goes through ShareAllActivity. The field is stored before the
     * setup steps because setupDate, setupMoreInfo, setupFavorite and others read this.mirette
     * rather than a parameter.
     */
    public void bindData(final Mirette mirette, final boolean isLoading) {
        setDataType(mirette.isInspi() ? "inspi" : "mirette");
        this.mirette = mirette;
        this.isLoading = isLoading;

        setupProfiling(mirette);
        setupPhotoHeader(mirette.getSquarePictureUrl(), mirette.getAllPhotoUrls(), mirette.getAllPhotoDescriptions());
        setupVideo(mirette.getVideoUrl());
        setupWatermark(mirette.getWatermarkUrl());
        setupTitle(mirette.getTitle());
        setupInterestedCount(mirette.getInterestedCount());
        setupKeywords(mirette.getKeywords());
        setupDate();

        setupPrice(mirette.getPrice());
        setupIsNew(mirette.getIsNew());
        setupIsExpired(mirette.isExpired());

        mDistance.setupDistance(mirette.getLocation(), mirette.getDistanceAsDouble());
        setupOpeningHours(mirette.getBusiness());
        setupBusinessCard(mirette.getBusiness(), mirette.getId(), mirette.getPlaceName());
        setupRating(null, null);
        setupDescription(mirette.getDescription());
        setupGallery(mirette.getEventFile());
        setupReservation(mirette.getId(), mirette.getUrlReservation());
        setupWeathers(mirette.getWeatherArrayList());
        setupMirettes(null, null);
        setupInspis(null, null);
        setupArchivedMirettes(null, null);
        setupMoreInfo();
        setupPhone(mirette.getPlacePhone());
        setupTags(mirette.getId(), mirette.getTags(), mirette.getIconUrl());
        setupWebsite(mirette.getId(), mirette.getPlaceWebsite());
        setupMap(mirette.getId(), mirette.getTitle(), mirette.getAddressX(), mirette.getAddressY(), mirette.getPlaceName(), mirette.getAddressGoogle());
        setupCalendar();
        setupContactOrganizer(mirette.getId(), mirette.getContactName());
        setupFavorite();
        setupShareMirette();
        setupBugReport();
        setupSimilar(null, null);
        setupOrganizer(true);
        setupFollowBusinessFooter(null);
        setupCommunityButton();
        setupChat(mirette);
    }

    private void setupChat(final Mirette mirette) {
        // The chat button needs a logged-in account, a bound Mirette with chat enabled and a
        // screen not opened from the chat itself; any other case hides it.
        if (Application.getInstance().getAccount().isLoggedIn() && mirette != null && mirette.isActivateChat() && !fromChatActivity) {
            mButtonChat.setVisibility(View.VISIBLE);
        } else {
            mButtonChat.setVisibility(View.GONE);
        }
    }

    private void setupProfiling(final Mirette mirette) {
        // A Mirette without profiling data hides the profiling button and keeps no click listener
        // from this bind.
        if (mirette.getProfiling() == null || mirette.getProfiling().isEmpty()) {
            mProfilingButton.setVisibility(View.GONE);
            return;
        }

        TextView textView = mProfilingButton.findViewById(R.id.profiling_text);
        textView.setText(Localize.translate("app_profiling_event_button"));

        mProfilingButton.setVisibility(View.VISIBLE);
        mProfilingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfilingSettings(mirette);
            }
        });
    }

    /**
     * Starts ProfilingActivity for result with request code 888; onActivityResult watches for that
     * code to mark the wall for refresh.
     */
    private void openProfilingSettings(Mirette mirette) {
        Intent intent = new Intent(this, ProfilingActivity.class);
        intent.putExtra("profiling", mirette.getProfiling());
        startActivityForResult(intent, 888);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Stores the photo lists for the fullscreen viewer and picks one of two headers: with no
     * photos a single SimpleDraweeView shows the square picture, otherwise a ViewPager shows every
     * photo with one indicator dot per page. Both routes open the fullscreen viewer on tap.
     */
    public void setupPhotoHeader(final String squarePictureUrl, final ArrayList<String> photosUrl, final ArrayList<String> photosDescription) {
        this.photosUrl = photosUrl;
        this.photosDescription = photosDescription;

        if (this.photosUrl == null || this.photosUrl.isEmpty()) {
            mHeaderImg.setVisibility(View.VISIBLE);
            mImageViewPager.setVisibility(View.GONE);
            mSliderDotspanel.setVisibility(View.GONE);

            mHeaderImg.setImageURI(Uri.parse(squarePictureUrl));
            mHeaderImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Utils.prevent2Click is called on the tapped view before opening, guarding
                    // the single-image header against a repeated tap.
                    Utils.prevent2Click(v);
                    openImageFullScreen();
                }
            });
            return;
        }

        mHeaderImg.setVisibility(View.GONE);
        mImageViewPager.setVisibility(View.VISIBLE);
        // Dots are only shown when there are at least two photos; a single photo gets the pager
        // without a dot row.
        mSliderDotspanel.setVisibility(this.photosUrl.size() > 1 ? View.VISIBLE : View.GONE);

        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(this, this.photosUrl);

        mImageViewPager.setAdapter(adapter);

        dotscount = adapter.getCount();
        dots = new ImageView[dotscount];

        // Old dots are removed first so a second bindData does not append a second row.
        mSliderDotspanel.removeAllViews();
        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            mSliderDotspanel.addView(dots[i], params);
        }

        // The first page starts selected, matching the pager's initial position.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        mImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are reset before the selected one is filled, and the position is saved
                // so the fullscreen viewer opens on the same photo.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                fullscreenPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Local listener class: only a confirmed single tap, not the start of a swipe or a double
        // tap, opens the fullscreen viewer.
        class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                openImageFullScreen();
                return true;
            }
        }

        final GestureDetector tapGestureDetector = new GestureDetector(this, new TapGestureListener());

        // Returning false leaves swiping to the pager; the detector only watches the same event
        // stream to spot a confirmed single tap.
        mImageViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        mImageViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.prevent2Click(v);
                openImageFullScreen();
            }
        });
    }

    /**
     * The literal string "null" is treated like a missing URL; the stored value is what openVideo
     * later opens.
     */
    private void setupVideo(final String videoUrl) {
        this.videoUrl = videoUrl;
        if (this.videoUrl != null && !this.videoUrl.isEmpty() && !this.videoUrl.equals("null")) {
            mIllustration.setVisibility(View.VISIBLE);
        } else {
            mIllustration.setVisibility(View.GONE);
        }
    }

    /**
     * Missing, empty or "null" URLs hide the watermark. Otherwise a Fresco controller with
     * auto-play loads it, so an animated image plays without further code.
     */
    private void setupWatermark(final String watermarkUrl) {
        if (watermarkUrl == null || watermarkUrl.isEmpty()|| watermarkUrl.equals("null")) {
            mWatermark.setVisibility(View.GONE);
            return;
        }

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(watermarkUrl)
                .setAutoPlayAnimations(true)
                .build();

        mWatermark.setController(controller);
        mWatermark.setVisibility(View.VISIBLE);
    }

    private void setupTitle(final String title) {
        mTitle.setText(title);
    }

    private void setupInterestedCount(final Integer interestedCount) {
        // The counter is hidden when the count is missing or not positive, or when the
        // remote-config flag enable_interested_count is off.
        if (interestedCount == null
                || interestedCount <= 0
                || !Application.getInstance().getFirebaseRemoteConfig().getBoolean("enable_interested_count")) {
            mInterestedContainer.setVisibility(View.GONE);
            return;
        }

        // Exactly 1 picks the singular key and anything above picks the plural key; #VALUE# is
        // replaced with the count, e.g. 3 gives the plural text with "3".
        String text = Localize.translate(interestedCount == 1 ? "app_interested_counter_person" : "app_interested_counter_persons").replace("#VALUE#", "" + interestedCount);
        mInterestedText.setText(text);
        mInterestedContainer.setVisibility(View.VISIBLE);
    }

    private void setupKeywords(final ArrayList<Keyword> keywords) {
        // For a business the keyword block loses its background and top padding, so it sits flush
        // with the sections above.
        if (business != null) {
            mKeywordsContainer.setBackground(null);
            mKeywordsContainer.setPadding(mKeywordsContainer.getPaddingLeft(), 0, mKeywordsContainer.getPaddingRight(), mKeywordsContainer.getPaddingBottom());
        }

        // An empty list is treated like a null list: no adapter is kept.
        if (keywords == null || keywords.isEmpty()) {
            keywordsAdapter = null;
        } else {
            keywordsAdapter = new KeywordsAdapter(this, keywords);
        }

        // Three states: still loading with nothing yet shows the spinner, keywords present are
        // laid out as left-aligned wrapping chips that do not scroll on their own, and loaded with
        // none hides the whole block.
        if (isLoading && keywordsAdapter == null) {
            mProgressKeywords.setVisibility(View.VISIBLE);
            mKeywords.setVisibility(View.GONE);
        } else if (keywordsAdapter != null) {
            ChipsLayoutManager cm = ChipsLayoutManager.newBuilder(this)
                    .setChildGravity(Gravity.LEFT)
                    .setScrollingEnabled(false)
                    .setGravityResolver(new IChildGravityResolver() {
                        @Override
                        public int getItemGravity(int position) {
                            return Gravity.LEFT;
                        }
                    })
                    .setOrientation(1)
                    .setRowStrategy(1)
                    .withLastRow(true)
                    .build();
            mKeywords.setLayoutManager(cm);
            mKeywords.setAdapter(keywordsAdapter);
            mProgressKeywords.setVisibility(View.GONE);
            mKeywords.setVisibility(View.VISIBLE);
            mKeywordsContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressKeywords.setVisibility(View.GONE);
            mKeywords.setVisibility(View.GONE);
            mKeywordsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only for a Mirette: when dates are to be shown, equal start and end strings use the
     * single-date block and different ones the start/end block, with the year added when
     * shouldShowYear says so. A parse failure hides both blocks. The whole date container is
     * hidden when dates, price, times and business hours are all empty; for a business the date
     * container follows business.isSet().
     */
    private void setupDate() {
        if (mirette != null) {
            try {
                if (mirette.getShowDate()) {
                    Date dateStart = format.parse(mirette.getStartDate());
                    Date dateEnd = format.parse(mirette.getEndDate());
                    //Single Date
                    if (mirette.getStartDate().equals(mirette.getEndDate())) {
                        mSingleDate.setVisibility(View.VISIBLE);
                        mDoubleDate.setVisibility(View.GONE);
                        // (char) 160 is a no-break space placed before each weekday and date.
                        mDay.setText((char) 160 + JsonParser.getWeekDay(dateStart));
                        mDate.setText((char) 160 + formatOut.format(dateStart));

                        //Double Date
                    } else {
                        mSingleDate.setVisibility(View.GONE);
                        mDoubleDate.setVisibility(View.VISIBLE);

                        boolean shouldShowYear = mirette.shouldShowYear();

                        mDayS.setText((char) 160 + JsonParser.getWeekDay(dateStart));
                        if (shouldShowYear) {
                            mDateS.setText((char) 160 + formatOutWithY.format(dateStart));
                        } else {
                            mDateS.setText((char) 160 + formatOut.format(dateStart));
                        }
                        mDayE.setText((char) 160 + JsonParser.getWeekDay(dateEnd));
                        if (shouldShowYear) {
                            mDateE.setText((char) 160 + formatOutWithY.format(dateEnd));
                        } else {
                            mDateE.setText((char) 160 + formatOut.format(dateEnd));
                        }
                    }
                } else {
                    mSingleDate.setVisibility(View.GONE);
                    mDoubleDate.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                mSingleDate.setVisibility(View.GONE);
                mDoubleDate.setVisibility(View.GONE);
                e.printStackTrace();
            }
            // Every one of these fields must be empty, and the business missing or unset, before
            // the container is hidden; a price alone keeps it visible.
            if (mirette.getStartDate().equals("") && mirette.getEndDate().equals("") && mirette.getPrice().equals("") && mirette.getStartTime().equals("") && mirette.getEndTime().equals("") && (mirette.getBusiness() == null || !mirette.getBusiness().isSet())) {
                findViewById(R.id.date_cont).setVisibility(View.GONE);
            }
            // The last three characters (the seconds) are cut and ":" becomes "H": "14:30:00" and
            // "16:00:00" give "14H30-16H00", and a start time alone gives "14H30".
            if (!mirette.getStartTime().equals("") && !mirette.getEndTime().equals("")) {
                mHour.setText(mirette.getStartTime()
                        .substring(0, mirette.getStartTime().length() - 3).replace(":", "H") + "-" + mirette.getEndTime()
                        .substring(0, mirette.getEndTime().length() - 3).replace(":", "H"));
            } else if (!mirette.getStartTime().equals("")) {
                mHour.setText(mirette.getStartTime()
                        .substring(0, mirette.getStartTime().length() - 3).replace(":", "H"));
            } else {
                mHour.setVisibility(View.GONE);
            }

        } else {
            mSingleDate.setVisibility(View.GONE);
            mDoubleDate.setVisibility(View.GONE);
            mHour.setVisibility(View.GONE);
            if (business != null && business.isSet()) {
                findViewById(R.id.date_cont).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.date_cont).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty price hides the price label.
     */
    private void setupPrice(final String price) {
        if (price == null || price.equals("")) {
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setText(price);
            mPrice.setVisibility(View.VISIBLE);
        }
    }

    private void setupIsNew(final boolean isNew) {
        if (isNew) {
            mIsNew.setVisibility(View.VISIBLE);
        } else {
            mIsNew.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the expired badge; bindData for a business always hides it.
     */
    private void setupIsExpired(final boolean isExpired) {
        if (isExpired) {
            findViewById(R.id.exired).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.exired).setVisibility(View.GONE);
        }
    }

    /**
     * The detail panel is closed on every bind. For a set business the card and the date container
     * are shown; when its open state is known, label, current period and border take green for
     * open or red for closed, and the card toggles the two-column detailed hours panel if such
     * hours exist.
     */
    private void setupOpeningHours(final Business business) {
        mBusinessDetail.setVisibility(View.GONE);
        if (business == null || !business.isSet()) {
            mBusinessContainer.setVisibility(View.GONE);
        } else {
            mBusinessContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.date_cont).setVisibility(View.VISIBLE);

            if (business.getOpen() != null) {
                int color;
                if (business.getOpen()) {
                    // Fully opaque green for open and fully opaque light red for closed; the same
                    // color is used for label, current period text and card border.
                    color = Color.argb(255, 0, 132, 0);
                } else {
                    color = Color.argb(255, 253, 101, 101);
                }
                mBusinessIsOpen.setVisibility(View.VISIBLE);
                mBusinessIsOpen.setText(Localize.translate(business.getOpen() ? "app_mirette_opened" : "app_mirette_closed"));
                mBusinessIsOpen.setTextColor(color);

                if (!business.getCurrentOpenDate().isEmpty()) {
                    mBusinessCurrentOpenDate.setVisibility(View.VISIBLE);
                    mBusinessCurrentOpenDate.setText(business.getCurrentOpenDate());
                    mBusinessCurrentOpenDate.setTextColor(color);
                } else {
                    mBusinessCurrentOpenDate.setVisibility(View.GONE);
                }

                // The card background is cast to GradientDrawable to recolor its 2 px border, so
                // the layout has to give the card a shape background.
                GradientDrawable background = (GradientDrawable) mBusinessContainer.getBackground();
                background.setStroke(2, color);

                // The detailed hours arrive as HTML, split into two columns by index 0 and 1.
                if (!business.getDetailedOpenDates().isEmpty()) {
                    // update view
                    mBusinessCol1.setText(Html.fromHtml(business.getDetailedOpenDates(0)));
                    mBusinessCol2.setText(Html.fromHtml(business.getDetailedOpenDates(1)));

                    // open detail
                    mBusinessContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // The panel is placed by top margin just under the card (card Y plus
                            // card height) and then toggled; only an opening is logged. Touches
                            // and scrolls anywhere also close it through dispatchTouchEvent and
                            // the scroll listener.
                            int topMargin = (int) (mBusinessContainer.getY() + mBusinessContainer.getHeight());
                            Utils.setMargins(mBusinessDetail, 0, topMargin, 0, 0);
                            mBusinessDetail.setVisibility(mBusinessDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            if (mBusinessDetail.getVisibility() == View.VISIBLE) {
                                AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicOpeningHours, new Bundle());
                            }
                        }
                    });
                }
            } else {
                mBusinessIsOpen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a business the card hides. Otherwise the name and follow button are shown, and the
     * name plus "open business" link go to BusinessActivity only when the business has an id.
     */
    private void setupBusinessCard(final Business business, final String miretteId, final String placeName) {
        if (business == null) {
            findViewById(R.id.business_card_container).setVisibility(View.GONE);
            return;
        }

        mDetail.setText(business.getName());
        setupFollowBusiness(mFollow, business);
        mFollow.setVisibility(View.VISIBLE);
        if (business.getId() != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBusiness(business);
                }
            };

            mDetail.setOnClickListener(clickListener);
            mOpenBusiness.setOnClickListener(clickListener);

            mOpenBusiness.setText(Localize.translate("app_business_button"));
            mOpenBusiness.setVisibility(View.VISIBLE);
        } else {
            mOpenBusiness.setVisibility(View.GONE);
        }

        findViewById(R.id.business_card_container).setVisibility(View.VISIBLE);
    }

    /**
     * Three states: loading with no text shows the spinner, loaded with no text hides the whole
     * section, and real text is shown either in full or cut short with a "see more" link and a
     * fade gradient.
     */
    private void setupDescription(final String description) {
        this.description = description;

        if (isLoading && (description == null || description.isEmpty())) {
            mProgressDescription.setVisibility(View.VISIBLE);
            mShowFullDescriptionTextView.setVisibility(View.GONE);
            mDescriptionGradient.setVisibility(View.GONE);
        } else if (description == null || description.isEmpty()) {
            mProgressDescription.setVisibility(View.GONE);
            findViewById(R.id.m_description_container).setVisibility(View.GONE);
        } else {
            mProgressDescription.setVisibility(View.GONE);

            // update fullscreen state
            showFullDescription = Utils.descriptionIsShort(description);
            updateDescriptionTextField();

            // setup if needed
            if (!showFullDescription) {
                mShowFullDescriptionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showFullDescription = true;
                        updateDescriptionTextField();
                    }
                });
            }
        }
    }

    /**
     * A missing, empty or "null" URL hides the gallery link; otherwise a tap logs the webview
     * source when known and opens the URL in WebActivity.
     */
    private void setupGallery(final String url) {
        if (url == null || url.isEmpty() || url.equals("null")) {
            mGallery.setVisibility(View.GONE);
            return;
        }

        mGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (source != null) {
                    AnalyticsHelper.logEventShowWebview(DetailCompatActivity.this, source);
                }

                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        mGallery.setVisibility(View.VISIBLE);
    }

    /**
     * The reservation link appears only for a usable URL; tapping it goes through
     * openUrlReservation, which stores a statistic before opening the page.
     */
    private void setupReservation(final String miretteId, final String url) {
        if (url == null || url.isEmpty() || url.equals("null")) {
            mReservationContainer.setVisibility(View.GONE);
            return;
        }

        // set title
        mReservationTextView.setText(Localize.translate("app_book_your_ticket"));
        mReservationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openUrlReservation(miretteId, url);
            }
        });
        // show
        mReservationContainer.setVisibility(View.VISIBLE);
    }








    /**
     * Same three states as the keywords: spinner while loading with nothing, a non-scrolling chip
     * grid of at most three items per row when data exists, and the whole weather block hidden
     * when loaded empty.
     */
    private void setupWeathers(final ArrayList<Weather> weathers) {
        if (weathers == null || weathers.isEmpty()) {
            weatherSmallAdapter = null;
        } else {
            weatherSmallAdapter = new WeatherSmallAdapter(this, weathers);
        }

        if (isLoading && weatherSmallAdapter == null) {
            mProgressWeather.setVisibility(View.VISIBLE);
            mWeatherRecyclerView.setVisibility(View.GONE);
        } else if (weatherSmallAdapter != null) {
            ChipsLayoutManager cm = ChipsLayoutManager.newBuilder(this)
                    .setChildGravity(Gravity.LEFT)
                    .setScrollingEnabled(false)
                    .setMaxViewsInRow(3)
                    .setGravityResolver(new IChildGravityResolver() {
                        @Override
                        public int getItemGravity(int position) {
                            return Gravity.LEFT;
                        }
                    })
                    .setOrientation(1)
                    .setRowStrategy(4)
                    .withLastRow(true)
                    .build();
            mWeatherRecyclerView.setLayoutManager(cm);
            mWeatherRecyclerView.setAdapter(weatherSmallAdapter);
            // The city of the first forecast, when present, is appended to the header in
            // parentheses, e.g. base title followed by " (City)".
            Weather weather = weatherSmallAdapter.getItem(0);
            if (weather != null && weather.getCity() != null && !weather.getCity().isEmpty()) {
                mWeatherTitle.setText(Localize.translate("app_mirette_weather_title") + " (" + weather.getCity() + ")");
            }
            mProgressWeather.setVisibility(View.GONE);
            mWeatherRecyclerView.setVisibility(View.VISIBLE);
            mWeatherContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressWeather.setVisibility(View.GONE);
            mWeatherContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the practical-info card for a Mirette: optional practical text, a "more info" button
     * only for sponsored or partner-sponsored items, and a source link. A Mirette's own website
     * wins over the place website, and the place website is used only for sponsored items. The
     * loading state and the final check decide whether the card stays visible; for a business the
     * card is hidden.
     */
    private void setupMoreInfo() {
        if (mirette != null) {

            findViewById(R.id.m_infos_pratiques_cont).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.m_infos_pratiques_cont).findViewById(R.id.text)).setText(Localize.translate("app_mirettes_infos_pratiques"));

            // pratical infos
            if (!mirette.getEventMoreInfo().equals("")) {
                mInfosPratiques.setText(mirette.getEventMoreInfo());
                mInfosPratiques.setVisibility(View.VISIBLE);
            } else {
                mInfosPratiques.setVisibility(View.GONE);
            }

            // update title
            if (mirette.getIsPartnerSponso()) {
                if (mirette.getCustomWebsiteTitle() == null || mirette.getCustomWebsiteTitle().isEmpty() || mirette.getCustomWebsiteTitle().equals("null")) {
                    mMoreInfoText.setText(Localize.translate("app_mirette_more_info_sponso"));
                } else {
                    mMoreInfoText.setText(mirette.getCustomWebsiteTitle());
                }
                mMoreInfo.setVisibility(View.VISIBLE);
            } else if (mirette.isSponsored()) {
                if (mirette.getCustomWebsiteTitle() == null || mirette.getCustomWebsiteTitle().isEmpty() || mirette.getCustomWebsiteTitle().equals("null")) {
                    mMoreInfoText.setText("+ " + Localize.translate("app_mirette_more_info"));
                } else {
                    mMoreInfoText.setText(mirette.getCustomWebsiteTitle());
                }
                mMoreInfo.setVisibility(View.VISIBLE);
            } else {
                mMoreInfo.setVisibility(View.GONE);
            }

            // A usable custom title also replaces the source link text.
            if (mirette.getCustomWebsiteTitle() != null && !mirette.getCustomWebsiteTitle().isEmpty() && !mirette.getCustomWebsiteTitle().equals("null")) {
                mSource.setText(mirette.getCustomWebsiteTitle());
            }

            // Both the button and the source link share one listener that records the Website
            // interest mark and then opens the event website either outside the app or in
            // WebActivity.
            if (!mirette.getEventWebsite().equals("")) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InterestMarksManager.addInterestMarkFromDetail(mirette, InterestMark.EventName.Website, "", DetailCompatActivity.this);
                        // When the Mirette asks for an external opening, Chrome is tried first; if
                        // starting it throws, the package restriction is dropped so the system can
                        // pick any browser. Only this path skips the ClicMoreInfo event.
                        if (mirette.isOpenUrlOutside()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mirette.getEventWebsite()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");
                            try {
                                startActivity(intent);
                            } catch (Exception ex) {
                                // Chrome browser presumably not installed so allow user to choose instead
                                intent.setPackage(null);
                                startActivity(intent);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", dataType);
                            AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicMoreInfo, bundle);
                            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                            intent.putExtra("url", mirette.getEventWebsite());
                            startActivity(intent);
                            overridePendingTransition(R.anim.in, R.anim.out);
                        }
                        AnalyticsHelper.logEventShowWebview(DetailCompatActivity.this, mirette.isInspi() ? AnalyticsHelper.WebsiteSource.inspi : AnalyticsHelper.WebsiteSource.mirette);
                    }
                };

                mMoreInfo.setOnClickListener(onClickListener);
                mSource.setOnClickListener(onClickListener);

                mSource.setVisibility(View.VISIBLE);
            } else if (!mirette.getPlaceWebsite().equals("") && (mirette.getIsPartnerSponso() || mirette.isSponsored())) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", dataType);
                        AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicMoreInfo, bundle);
                        InterestMarksManager.addInterestMarkFromDetail(mirette, InterestMark.EventName.Website, "", DetailCompatActivity.this);
                        AnalyticsHelper.logEventShowWebview(DetailCompatActivity.this, mirette.isInspi() ? AnalyticsHelper.WebsiteSource.inspi : AnalyticsHelper.WebsiteSource.mirette);
                        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                        intent.putExtra("url", mirette.getPlaceWebsite());
                        startActivity(intent);
                        overridePendingTransition(R.anim.in, R.anim.out);
                    }
                };

                mMoreInfo.setOnClickListener(onClickListener);
                mSource.setOnClickListener(onClickListener);

                mSource.setVisibility(View.VISIBLE);
            } else {
                mMoreInfo.setVisibility(View.GONE);
                mSource.setVisibility(View.GONE);
            }

            // While loading, the spinner replaces both the practical text and the source link,
            // whatever was decided above.
            if (isLoading) {
                mProgressInfos.setVisibility(View.VISIBLE);
                mInfosPratiques.setVisibility(View.GONE);
                mSource.setVisibility(View.GONE);
            } else {
                mProgressInfos.setVisibility(View.GONE);

                // Once loaded, the source link is hidden whenever the more-info button shows, so
                // the same link does not appear twice.
                if (mMoreInfo.getVisibility() == View.VISIBLE) {
                    mSource.setVisibility(View.GONE);
                }

                // The card disappears when neither the practical text nor the source link is left
                // visible.
                if (mInfosPratiques.getVisibility() == View.GONE && mSource.getVisibility() == View.GONE) {
                    findViewById(R.id.m_infos_pratiques_cont).setVisibility(View.GONE);
                }
            }
        } else {
            findViewById(R.id.m_infos_pratiques_cont).setVisibility(View.GONE);
        }
    }

    /**
     * Missing, empty or "null" numbers hide the phone row. Otherwise the row first shows a reveal
     * label, the first tap shows the number and starts a call statistic, and later taps log and
     * dial.
     */
    private void setupPhone(final String phoneNumber) {
        if (phoneNumber == null || phoneNumber.equals("") || phoneNumber.equals("null")) {
            findViewById(R.id.phone_cont).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.phone_cont).setVisibility(View.VISIBLE);
        updatePhoneTextField(phoneNumber);

        findViewById(R.id.phone_cont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Second and later taps mark the pending statistic as called, log analytics, add a
                // Call interest mark for a Mirette and open the dialer with a tel: URI without
                // placing the call.
                if (showPhoneNumber) {
                    if (callStat != null) {
                        callStat.setCalled(true);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("type", dataType);
                    AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicPhone, bundle);
                    if (mirette != null) {
                        InterestMarksManager.addInterestMarkFromDetail(mirette.getId(), InterestMark.EventName.Call, "", DetailCompatActivity.this);
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                } else {
                    // The call statistic is only created for a Mirette, with its id stripped of
                    // "_i" and the current locale; for a business no statistic is kept.
                    if (mirette != null) {
                        callStat = new CallStat(new Date(),
                                dataType,
                                mirette.getId().replace("_i", ""),
                                Localize.getInstance().currentLocale(),
                                false);
                    }
                    // update state
                    showPhoneNumber = true;
                    updatePhoneTextField(phoneNumber);
                }
            }
        });

        findViewById(R.id.phone_cont).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the Mirette's theme tag with an icon and a follow/unfollow link. A null tag string or
     * a tag that JsonParser cannot split hides the whole tag block; a business always passes null.
     */
    private void setupTags(final String miretteId, final String tags, final String tagIconImageUrl) {
        if (tags == null) {
            mHash.setVisibility(View.GONE);
            mFollow2.setVisibility(View.GONE);
            findViewById(R.id.tag_container).setVisibility(View.GONE);
            return;
        }

        if (tagIconImageUrl == null || tagIconImageUrl.equals("")) {
            mImgType.setVisibility(View.GONE);
        } else {
            mImgType.setImageURI(Uri.parse(tagIconImageUrl));
            mImgType.setVisibility(View.VISIBLE);
        }

        String[] hashTagsId = JsonParser.getHashTagsId(tags);
        hashTag = hashTagsId;
        if (hashTagsId == null) {
            mHash.setVisibility(View.GONE);
            mFollow2.setVisibility(View.GONE);
            findViewById(R.id.tag_container).setVisibility(View.GONE);
            return;
        }

        // setup likes
        mHash.setText(hashTagsId[1]);
        // The link starts from the account's current follow state for the tag id in hashTag[0].
        if (Application.getInstance().getAccount().isFollowingTag(Utils.getInteger(hashTag[0]))) {
            mFollow2.setText(textUnfollow);
        } else {
            mFollow2.setText(textFollow);
        }

        // setup like click
        mFollow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logged-out users get the not-connected overlay anchored on the link instead of a
                // change.
                if (!Application.getInstance().getAccount().isLoggedIn()) {
                    Utils.showNotConnectedOverlay(DetailCompatActivity.this, mFollow2, miretteId, OverlayType.TAG);
                    return;
                }
                mLoading.setVisibility(View.VISIBLE);
                //To Follow
                if (!Application.getInstance().getAccount().isFollowingTag(Utils.getInteger(hashTag[0]))) {
                    mFollow2.setText(textUnfollow);

                    Application.getInstance().getAccount().followTag(Utils.getInteger(hashTag[0]));
                    String tagIds = Application.getInstance().getAccount().getTagsListIdsString();

                    //WebConnect
                    WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                        // The result string is not inspected: once the request returns, the event
                        // is logged, a toast names the tag and the spinner is hidden.
                        @Override
                        public void afterWebConnect(String type, String result) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "follow");
                            AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicFollowTheme, bundle);

                            Toast.makeText(DetailCompatActivity.this, Localize.translate("app_follow_add_message").replace("#NAME#", hashTag[1]), Toast.LENGTH_LONG).show();
                            mLoading.setVisibility(View.GONE);
                        }
                    });

                    webConnect.execute("stags", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", tagIds);
                } else {
                    mFollow2.setText(textFollow);

                    Application.getInstance().getAccount().unfollowTag(Utils.getInteger(hashTag[0]));
                    String tagIds = Application.getInstance().getAccount().getTagsListIdsString();

                    //WebConnect (when finished remove loading)
                    WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                        @Override
                        public void afterWebConnect(String type, String result) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "unfollow");
                            AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicFollowTheme, bundle);


                            Toast.makeText(DetailCompatActivity.this, Localize.translate("app_follow_remove_message").replace("#NAME#", hashTag[1]), Toast.LENGTH_LONG).show();
                            mLoading.setVisibility(View.GONE);
                        }
                    });
                    webConnect.execute("API_USET_USER_TAGS", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", tagIds);
                }
            }
        });

        // show
        mHash.setVisibility(View.VISIBLE);
        mFollow2.setVisibility(View.VISIBLE);
        findViewById(R.id.tag_container).setVisibility(View.VISIBLE);
    }

    /**
     * An empty or null URL hides the website row. A tap logs analytics, adds a Website interest
     * mark by id (null for a business), logs the webview source when known and opens WebActivity.
     */
    private void setupWebsite(final String miretteId, final String url) {
        if (url == null || url.equals("")) {
            mWebsite.setVisibility(View.GONE);
            return;
        }

        mWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type", dataType);
                AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicWebsite, bundle);
                InterestMarksManager.addInterestMarkFromDetail(miretteId, InterestMark.EventName.Website, "", DetailCompatActivity.this);

                if (source != null) {
                    AnalyticsHelper.logEventShowWebview(DetailCompatActivity.this, source);
                }

                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });
        mWebsite.setVisibility(View.VISIBLE);
    }

    /**
     * Without a contact name both the organizer row and the "write to organizer" button hide.
     * Otherwise both share one listener that opens ContactOrganisationActivity with the Mirette
     * id.
     */
    private void setupContactOrganizer(final String miretteId, final String contactName) {
        if (contactName == null || contactName.equals("")) {
            findViewById(R.id.organisator_cont).setVisibility(View.GONE);
            findViewById(R.id.gotoContactOrganisation).setVisibility(View.GONE);
            return;
        }

        mOrganisator.setText(contactName);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type", dataType);
                AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicWriteToOrganisator, bundle);

                Intent intent = new Intent(getApplicationContext(), ContactOrganisationActivity.class);
                intent.putExtra("id", miretteId);
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        };

        findViewById(R.id.organisator_cont).setOnClickListener(onClickListener);
        findViewById(R.id.gotoContactOrganisation).setOnClickListener(onClickListener);

        findViewById(R.id.organisator_cont).setVisibility(View.VISIBLE);
        findViewById(R.id.gotoContactOrganisation).setVisibility(View.VISIBLE);
    }








    /**
     * Only a Mirette has a favorite star. Each tap reads the current local favorite state; add or
     * remove returns false when logged out, and only a true result updates the icon, the local
     * flag, analytics and the interest mark.
     */
    private void setupFavorite() {
        if (mirette != null) {
            if (mirette.isUserFavorite()) {
                mFavorite.setImageResource(R.drawable.star_fill);
            } else {
                mFavorite.setImageResource(R.drawable.star_white);
            }

            mFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // addFavorite and removeFavorite return true once the request has been
                    // started, so the star switches right away without waiting for the server
                    // reply.
                    if (mirette.isUserFavorite()) {
                        if (removeFavorite(mirette.getId(), mFavorite)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "remove");
                            AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicFavoris, bundle);
                            InterestMarksManager.addInterestMarkFromDetail(mirette, InterestMark.EventName.RemoveFavorite, "", DetailCompatActivity.this);
                            mFavorite.setImageResource(R.drawable.star_white);
                            mirette.setUserFavoriteLocal(false);
                        }
                    } else {
                        if (addFavorite(mirette.getId(), mFavorite)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "add");
                            AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicFavoris, bundle);
                            InterestMarksManager.addInterestMarkFromDetail(mirette, InterestMark.EventName.AddFavorite, "", DetailCompatActivity.this);
                            mFavorite.setImageResource(R.drawable.star_fill);
                            mirette.setUserFavoriteLocal(true);
                        }
                    }
                }
            });

            mFavorite.setVisibility(View.VISIBLE);
            TextView favoriteText = findViewById(R.id.fav_text);
            favoriteText.setText(Localize.translate("app_menu_favorites"));
            favoriteText.setVisibility(View.VISIBLE);
        } else {
            mFavorite.setVisibility(View.GONE);
        }
    }







    /**
     * Mirette sharing opens ShareAllActivity with id, picture, title, slug and description,
     * sliding up from the bottom.
     */
    private void setupShareMirette() {
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ShareAllActivity.class);
                intent.putExtra("id", mirette.getId());
                intent.putExtra("squarePictureUrl", mirette.getSquarePictureUrl());
                intent.putExtra("title", mirette.getTitle());
                intent.putExtra("slug", mirette.getSlug());
                intent.putExtra("description", mirette.getDescription());
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.stay);
            }
        });
    }

    /**
     * Business sharing sends the given string, here the business slug, through the system share
     * sheet as text/html.
     */
    private void setupShare(final String url) {
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("to", "more");
                AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/html");
                startActivity(intent);
            }
        });
    }

    /**
     * Only a Mirette gets the error-report row; its reference label drops the "_i" suffix from the
     * id, while the help screen gets the full id.
     */
    private void setupBugReport() {
        if (mirette != null) {
            ((TextView) findViewById(R.id.signale_id)).setText("REF.#" + mirette.getId().replace("_i", "") + " - ");
            ((TextView) findViewById(R.id.signale)).setText(Localize.translate("app_mirettes_signale_une_erreur"));

            mProbleme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", dataType);
                    AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicSignalError, bundle);
                    Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                    intent.putExtra("id", mirette.getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                }
            });
            mProbleme.setVisibility(View.VISIBLE);
        } else {
            mProbleme.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the address block and map. While loading with both coordinates at 0 a spinner stands
     * in for address, route button and map; otherwise they show, the address is written as place
     * name plus address with one line per comma, and the map fragment is asked for the map, whose
     * drawing happens in onMapReady.
     */
    private void setupMap(final String miretteId, final String title, final double addressX, final double addressY, final String placeName, final String addressGoogle) {

        ((TextView) findViewById(R.id.adress_cont).findViewById(R.id.text)).setText(Localize.translate("app_mirettes_ou_ca_se_passe"));

        if (isLoading && addressX == 0 && addressY == 0) {
            mProgressAddress.setVisibility(View.VISIBLE);
            mAddress.setVisibility(View.GONE);
            findViewById(R.id.run).setVisibility(View.GONE);
            findViewById(R.id.map_container).setVisibility(View.GONE);
        } else {
            mProgressAddress.setVisibility(View.GONE);
            mAddress.setVisibility(View.VISIBLE);
            findViewById(R.id.run).setVisibility(View.VISIBLE);
            findViewById(R.id.map_container).setVisibility(View.VISIBLE);

            if (addressGoogle != null) {
                // Each ", " becomes ",\n", so an address "A, B, C" is shown on three lines below
                // the place name.
                mAddress.setText(placeName + "\n" + addressGoogle.replaceAll(", ", ",\n"));
            }

            // getMapAsync calls back this activity's onMapReady; when the fragment is absent
            // nothing is drawn.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            if(mapFragment != null){
                mapFragment.getMapAsync(this);
            }

            // The route dialog is only wired when both coordinates are non-zero.
            if (addressX != 0 && addressY != 0) {
                findViewById(R.id.adress_cont).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyLocationManager.showItineraryAlertDialog(DetailCompatActivity.this, title, addressGoogle, miretteId);
                    }
                });
            }
        }

        ((TextView) findViewById(R.id.it_text)).setText(Localize.translate("app_mirettes_itineraire"));

        // A listener that opens turn-by-turn navigation through a google.navigation URI is
        // attached when an address exists; the container's visibility is set separately.
        if (addressGoogle != null && !addressGoogle.equals("")) {
            findViewById(R.id.it_container).setVisibility(View.GONE);
            findViewById(R.id.it_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "google");
                    AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicMap, bundle);
                    overridePendingTransition(R.anim.in, R.anim.out);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + addressGoogle));
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.it_container).setVisibility(View.GONE);
        }
    }

    /**
     * The organizer entry needs a Mirette and the remote-config flag enable_organizer.
     */
    private void setupOrganizer(final boolean isMirette) {
        if (isMirette && Application.getInstance().getFirebaseRemoteConfig().getBoolean("enable_organizer")) {
            mOrganizerContainer.setVisibility(View.VISIBLE);
        } else {
            mOrganizerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A business's current mirettes in a horizontal list. The list is cast to MirettesArrayList,
     * so callers must pass that type, and business.getName() fills the title, so this is only
     * reached with a bound business.
     */
    private void setupMirettes(final String businessId, final ArrayList<Mirette> mirettes) {
        if (mirettes == null || mirettes.isEmpty()) {
            mMirettesContainer.setVisibility(View.GONE);
            return;
        }

        mMirettesTitle.setText(Localize.translate("app_business_slider_mirettes").replace("#VALUE#", business.getName()));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mMirettesRecyclerView.setLayoutManager(linearLayoutManager);
        mirettesAdapter = new MirettesAdapter(this);
        // Items opened from this list are attributed to the business through a BUSINESS referer,
        // and idle scrolls record impressions with sendStats.
        mirettesAdapter.referer = new Referer(RefererType.BUSINESS, businessId);
        mirettesAdapter.setData((MirettesArrayList) mirettes);
        mMirettesRecyclerView.setAdapter(mirettesAdapter);

        mMirettesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    sendStats(recyclerView);
                }
            }
        });

        mMirettesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setupMirettes for the business's inspis, with a title whose ":" characters are
     * removed.
     */
    private void setupInspis(final String businessId, final ArrayList<Mirette> inspis) {
        if (inspis == null || inspis.isEmpty()) {
            mInspisContainer.setVisibility(View.GONE);
            return;
        }

        mInspisTitle.setText(Localize.translate("app_les_mirettes_similaires").replace("#VALUE#", business.getName()).replace(":", ""));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mInspisRecyclerView.setLayoutManager(linearLayoutManager);
        inspisAdapter = new MirettesAdapter(this);
        inspisAdapter.referer = new Referer(RefererType.BUSINESS, businessId);
        inspisAdapter.setData((MirettesArrayList) inspis);
        mInspisRecyclerView.setAdapter(inspisAdapter);

        mInspisRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    sendStats(recyclerView);
                }
            }
        });

        mInspisContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setupMirettes for the business's archived mirettes.
     */
    private void setupArchivedMirettes(final String businessId, final ArrayList<Mirette> archivedMirettes) {
        if (archivedMirettes == null || archivedMirettes.isEmpty()) {
            mArchivedMirettesContainer.setVisibility(View.GONE);
            return;
        }

        mArchivedMirettesTitle.setText(Localize.translate("app_business_slider_archived_mirettes").replace("#VALUE#", business.getName()));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mArchivedMirettesRecyclerView.setLayoutManager(linearLayoutManager);
        archivedMirettesAdapter = new MirettesAdapter(this);
        archivedMirettesAdapter.referer = new Referer(RefererType.BUSINESS, businessId);
        archivedMirettesAdapter.setData((MirettesArrayList) archivedMirettes);
        mArchivedMirettesRecyclerView.setAdapter(archivedMirettesAdapter);

        mArchivedMirettesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    sendStats(recyclerView);
                }
            }
        });

        mArchivedMirettesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the "similar" block at the bottom; with no items the footer that forwards touches to
     * it is hidden. bindData always passes null here, so filling it is left to other callers of
     * this protected method.
     */
    protected void setupSimilar(final String miretteId, final ArrayList<Mirette> mirettes) {
        if (mirettes == null || mirettes.isEmpty()) {
            mEmptyFooter.setVisibility(View.GONE);
            return;
        }

        TextView title = findViewById(R.id.wouldlike).findViewById(R.id.a_title);
        title.setText(Localize.translate("app_les_mirettes_similaires"));

        TextView contactOrganizer = findViewById(R.id.gotoContactOrganisation).findViewById(R.id.text);
        contactOrganizer.setText(Localize.translate("app_mirettes_ecrire_organisateur"));

        similarAdapter = new MirettesAdapter(this);
        similarAdapter.isSimilar = true;
        // Similar items carry a SIMILAR referer built from the id with "_i" removed; the id must
        // be non-null whenever items are passed.
        similarAdapter.referer = new Referer(RefererType.SIMILAR, miretteId.replace("_i", ""));
        similarAdapter.setData((MirettesArrayList) mirettes);

        mSimilarRecyclerView.setAdapter(similarAdapter);

        mEmptyFooter.setVisibility(View.VISIBLE);
    }

    /**
     * A null rating hides the whole rating block; the reviewer count line is shown only when a
     * count exists.
     */
    private void setupRating(final Float rating, final Integer reviewerCount) {
        if (rating == null) {
            mRatingContainer.setVisibility(View.GONE);
            return;
        }

        if (reviewerCount != null) {
            String text = Localize.translate("app_business_reviewer_count").replace("#VALUE#", "" + reviewerCount);
            mRatingTitle.setText(text);
            mRatingTitle.setVisibility(View.VISIBLE);
        } else {
            mRatingTitle.setVisibility(View.GONE);
        }

        mRating.setRating(rating);
        mRatingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Wires one follow button for a business, used both on the card and in the footer. The label
     * starts from the account's follow state; a tap asks the server and, only in the reply
     * callback, updates the account, the label and analytics. Following also shows a dialog that
     * can lead to the preferences screen.
     */
    private void setupFollowBusiness(final TextView textView, final Business business) {
        // init with good model
        if (Application.getInstance().getAccount().isFollowingBusiness(Utils.getInteger(business.getId()))) {
            textView.setText(textUnfollow);
        } else {
            textView.setText(textFollow);
        }

        // setup like click
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logged-out users get the overlay, tied to the Mirette id when a Mirette is bound
                // or with no id on a business screen.
                if (!Application.getInstance().getAccount().isLoggedIn()) {
                    if (mirette != null) {
                        Utils.showNotConnectedOverlay(DetailCompatActivity.this, textView, mirette.getId(), OverlayType.BUSINESS);
                    } else if (DetailCompatActivity.this.business != null) {
                        Utils.showNotConnectedOverlay(DetailCompatActivity.this, textView, null, OverlayType.BUSINESS);
                    }
                    return;
                }
                mLoading.setVisibility(View.VISIBLE);
                // The id is parsed once and reused, so the callback changes the same follow state
                // that was tested.
                final int businessId = Utils.getInteger(business.getId());
                //To Unfollow
                if (Application.getInstance().getAccount().isFollowingBusiness(businessId)) {
                    WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                        @Override
                        public void afterWebConnect(String type, String result) {
                            mLoading.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "unfollow");
                            AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicFollowBusiness, bundle);
                            Application.getInstance().getAccount().unfollowBusiness(businessId);
                            textView.setText(textFollow);
                            Toast.makeText(DetailCompatActivity.this, Localize.translate("app_follow_remove_message").replace("#NAME#", business.getName()), Toast.LENGTH_LONG).show();
                        }
                    });

                    webConnect.execute("deleteBusiness", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", business.getId());
                } else {
                    WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                        @Override
                        public void afterWebConnect(String type, String result) {
                            mLoading.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "follow");
                            AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicFollowBusiness, bundle);
                            Application.getInstance().getAccount().followBusiness(businessId);
                            textView.setText(textUnfollow);

                            // After a follow, a non-cancelable dialog explains the change; its
                            // negative button opens the preferences screen. It is only shown while
                            // the activity is not finishing, so a reply arriving after close does
                            // not show a dialog on a dead window.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailCompatActivity.this, R.style.AlertDialog);
                            String yourAlertMsg = Localize.translate("app_follow_add_message").replace("#NAME#", business.getName()) + "\n\n" + Localize.translate("app_follow_add_message_detail");
                            // set dialog message
                            alertDialogBuilder
                                    .setMessage(yourAlertMsg)
                                    .setCancelable(false)
                                    .setNegativeButton(Localize.translate("app_menu_my_preferences"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), SettingsPreferencesActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.in, R.anim.out);
                                        }
                                    })
                                    .setPositiveButton(Localize.translate("app_ok"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });


                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.setCanceledOnTouchOutside(true);
                            if (!isFinishing()) {
                                alertDialog.show();
                            }

                        }
                    });
                    webConnect.execute("setBusiness", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", business.getId());
                }
            }
        });
    }

    /**
     * The footer follow button exists only on business screens.
     */
    private void setupFollowBusinessFooter(final Business business) {
        if (business == null) {
            mFollowBusiness.setVisibility(View.GONE);
        } else {
            setupFollowBusiness(mFollowBusiness, business);
            mFollowBusiness.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The recommend button is hidden while loading, without a Mirette, or when the user already
     * recommended it.
     */
    private void setupCommunityButton() {
        if (isLoading || mirette == null || mirette.isUserRecommended()) {
            mCommunity.setVisibility(View.GONE);
            return;
        }

        mCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailCompatActivity.this, R.style.AlertDialog);
                alertDialogBuilder.setTitle(Localize.translate("app_recommend_title"));
                alertDialogBuilder.setMessage(Localize.translate("app_recommend_message"))
                        .setCancelable(true)
                        .setPositiveButton(Localize.translate("app_recommend_button"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                mLoading.setVisibility(View.VISIBLE);
                                // Confirming adds a ShowToCommunity interest mark; its handler
                                // hides the spinner and the button and shows a confirmation alert.
                                InterestMarksManager.addInterestMarkFromDetail(mirette, InterestMark.EventName.ShowToCommunity, "", new InterestMarkResponsesHandler() {
                                    @Override
                                    public void completion(final ArrayList<InterestMarkResponse> result) {
                                        mLoading.setVisibility(View.GONE);
                                        mCommunity.setVisibility(View.GONE);
                                        Utils.displayAlert(DetailCompatActivity.this,
                                                Localize.translate("app_recommend_ok_title"),
                                                Localize.translate("app_recommend_ok_message"),
                                                null, true);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(Localize.translate("app_cancel"), null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        mCommunity.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is only set when profiling was saved, so the caller refreshes its wall only
        // then.
        if (shouldRefreshWallOnClose) {
            setResult(RESULT_OK, new Intent());
        }
        
        // The activity is finished directly, and the exit animation is chosen right after: slide
        // back sideways from chat or for a business, and slide down for a Mirette.
        super.finish();
        if (fromChatActivity) {
            overridePendingTransition(R.anim.r_in, R.anim.r_out);
        } else if (mirette != null) {
            overridePendingTransition(R.anim.r_up, R.anim.r_down);
        } else if (business != null) {
            overridePendingTransition(R.anim.r_in, R.anim.r_out);
        }
    }

    // VIEWER

    private void openImageFullScreen() {
        // Opens the Fresco fullscreen viewer on fullscreenPosition. Nothing happens while loading
        // or when either photo list is missing or empty, so a header showing only the square
        // picture never opens it.
        if (isLoading) {
            return;
        }

        final GenericDraweeHierarchyBuilder draweeHierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setProgressBarImage(R.drawable.progress);

        final ImageViewerOverlay imageViewerOverlay = new ImageViewerOverlay(this);

        if (!this.isFinishing() && this.photosUrl != null && this.photosDescription != null && !this.photosUrl.isEmpty() && !this.photosDescription.isEmpty()) {
            if (dataType != null) {
                Bundle bundle = new Bundle();
                bundle.putString("type", dataType);
                AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ClicPhoto, bundle);
            }
            new ImageViewer.Builder<>(this, photosUrl)
                    .setStartPosition(fullscreenPosition)
                    .setCustomDraweeHierarchyBuilder(draweeHierarchyBuilder)
                    .setOverlayView(imageViewerOverlay)
                    .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                        @Override
                        public void onImageChange(int position) {
                            // Paging in the viewer updates the overlay text and page count, and,
                            // when the pager header is shown, moves it to the same page so closing
                            // the viewer leaves both in step.
                            fullscreenPosition = position;
                            imageViewerOverlay.setDescription(photosDescription.get(position));
                            imageViewerOverlay.setPage(position, photosUrl.size());
                            if (mImageViewPager.getVisibility() == View.VISIBLE) {
                                mImageViewPager.setCurrentItem(fullscreenPosition);
                            }
                        }
                    })
                    .setOnDismissListener(new ImageViewer.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    })
                    .show();
        }
    }






    /**
     * The video URL is opened with a generic VIEW intent; when no app can handle it a translated
     * "missing app" toast is shown instead.
     */
    protected void openVideo() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            intent.putExtra("force_fullscreen", true);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, Localize.translate("app_missing_youtube_app"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The business is passed to BusinessActivity as JSON, and from a Mirette screen the Mirette
     * title becomes that screen's sliderTitle, which setupView turns into a tap-to-go-back title.
     */
    private void openBusiness(final Business business) {
        Intent intent = new Intent(this, BusinessActivity.class);
        intent.putExtra("business", new Gson().toJson(business));
        if (mirette != null) {
            intent.putExtra("sliderTitle", mirette.getTitle());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * Shows the translated reveal label until showPhoneNumber is set, then the number itself.
     */
    private void updatePhoneTextField(final String phoneNumber) {
        if (showPhoneNumber) {
            mPhone.setText(phoneNumber);
        } else {
            mPhone.setText(Localize.translate("app_mirette_show_phone"));
        }
    }

    /**
     * Link and gradient show only while the description is cut short; Utils.getDescription gives
     * either the full or the shortened text.
     */
    private void updateDescriptionTextField() {
        if (showFullDescription) {
            mShowFullDescriptionTextView.setVisibility(View.GONE);
            mDescriptionGradient.setVisibility(View.GONE);
        } else {
            mShowFullDescriptionTextView.setText(Localize.translate("app_mirette_description_see_more"));
            mShowFullDescriptionTextView.setVisibility(View.VISIBLE);
            mDescriptionGradient.setVisibility(View.VISIBLE);
        }
        mDescription.setText(Utils.getDescription(description, showFullDescription));
    }

    /**
     * The reservation statistic is written to StatsDB before the page opens, so it counts taps,
     * not completed bookings.
     */
    private void openUrlReservation(final String miretteId, final String url) {
        // save statistics
        StatsDB statsDb = ((Application) getApplication()).statsDb;
        statsDb.createNewStatOpenReservation(miretteId);
        // open
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * Expects a bound Mirette. Logged-out users get the overlay anchored on the organizer image;
     * otherwise OrganizerActivity receives the Mirette's id, position, title, address and start,
     * and push items are offered only for Mirettes that are not long.
     */
    protected void openOrganizerActivity() {

        if (!Application.getInstance().getAccount().isLoggedIn()) {
            Utils.showNotConnectedOverlay(this, mOrganizerImageView, mirette.getId(), OverlayType.ORGANIZER);
            return;
        }

        Intent intent = new Intent(this, OrganizerActivity.class);
        intent.putExtra("id", mirette.getId());
        intent.putExtra("x", mirette.getAddressX());
        intent.putExtra("y", mirette.getAddressY());
        intent.putExtra("distance", mirette.getDistance());
        intent.putExtra("title", mirette.getTitle());
        intent.putExtra("addressGoogle", mirette.getAddressGoogle());
        intent.putExtra("startDate", mirette.getStartDate());
        intent.putExtra("startTime", mirette.getStartTime());
        intent.putExtra("shouldShowPushItem", !mirette.isLongMirette());

        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.stay);
    }

    /**
     * Every touch anywhere first closes the opening-hours panel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // check if we should close the partner bubble
        if (mBusinessDetail.getVisibility() == View.VISIBLE) {
            mBusinessDetail.setVisibility(View.GONE);
        }

        // check if we touch to open organizer
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // On finger-up inside the organizer container's on-screen rectangle, the container's
            // click runs directly and the event is not passed on, so it works whatever view is
            // drawn over it, and the views under the finger do not receive that up event.
            Rect rect = new Rect();
            mOrganizerContainer.getGlobalVisibleRect(rect);
            if (rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                return mOrganizerContainer.performClick();
            }
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * The calendar button exists only for a Mirette. Logged-out users get the overlay; from
     * Android 6 the calendar write permission is requested when missing, with code 1111, and
     * addToCalendar runs only once it is held.
     */
    private void setupCalendar() {
        if (mirette == null) {
            mCalendar.setVisibility(View.GONE);
            return;
        }

        mCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!Application.getInstance().getAccount().isLoggedIn()) {
                    Utils.showNotConnectedOverlay(DetailCompatActivity.this, mCalendar, mirette.getId(), OverlayType.CALENDAR);
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(checkSelfPermission(Manifest.permission.WRITE_CALENDAR)!= PackageManager.PERMISSION_GRANTED){
                            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},1111);
                        } else {
                            addToCalendar();
                        }
                    } else {
                        addToCalendar();
                    }
                }
            }
        });
        mCalendar.setVisibility(View.VISIBLE);
    }

    /**
     * Matches code 1111 from the calendar button: a grant goes straight on to addToCalendar, a
     * refusal only shows a short toast.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 1111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addToCalendar();
            } else {
                Toast.makeText(this,
                        "Until you grant the permission, we canot display the names",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the system calendar's insert screen prefilled from the Mirette after logging analytics
     * and the AddCalendar interest mark. Any exception is printed and the spinner hidden, so a
     * missing calendar app does not crash the screen.
     */
    public void addToCalendar() {
        try {
            if (mirette == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("type", dataType);
            AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ClicCalendar, bundle);
            InterestMarksManager.addInterestMarkFromDetail(mirette, InterestMark.EventName.AddCalendar, "", DetailCompatActivity.this);

            Date startDate = mirette.getStartDateObject();
            Date endDate = mirette.getEndDateObject();

            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(CalendarContract.Events.CONTENT_URI);
            String title = mirette.getTitle();
            // For an inspi with a named business, the calendar title is the business name rather
            // than the Mirette title.
            if (mirette.isInspi() && mirette.getBusiness() != null && !mirette.getBusiness().getName().isEmpty()) {
                title = mirette.getBusiness().getName();
            }
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, mirette.getDescription());
            // An empty Google address falls back to the place name as location; begin and end
            // times are only added when the dates could be built.
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, mirette.getAddressGoogle().isEmpty() ? mirette.getPlaceName() : mirette.getAddressGoogle());
            if (startDate != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
            }

            if (endDate != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
            }

            intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            intent.putExtra(CalendarContract.Events.HAS_ALARM, true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Records impressions for the cards of a horizontal list that are at least partly on screen.
     * The referer is SIMILAR with the Mirette id on Mirette screens or BUSINESS with the business
     * id on business screens.
     */
    public void sendStats(RecyclerView recyclerView) {
        if(recyclerView == null || recyclerView.getChildCount() == 0) {
            return;
        }

        Referer referer = null;
        Mirette mirette = this.mirette;
        Business business = this.business;
        if (mirette != null) {
            referer = new Referer(RefererType.SIMILAR, mirette.getId());
        } else if (business != null) {
            referer = new Referer(RefererType.BUSINESS, business.getId());
        }

        // Only the first and last children are tested: a first child whose right edge is left of 0
        // or a last child whose left edge is past the width is skipped. With five children where
        // only the last lies past the edge, indices 0–3 are counted.
        int start = 0;
        if(recyclerView.getChildAt(0).getRight() < 0) {
            start++;
        }
        int end = recyclerView.getChildCount() - 1;
        if(recyclerView.getChildAt(end).getLeft() > recyclerView.getWidth()) {
            end--;
        }

        for(int i = start; i <= end; i++) {
            View view = recyclerView.getChildAt(i);
            // Only views tagged with a String id are counted; the tag is the item id passed to the
            // stats database.
            if(view.getTag() == null || !(view.getTag() instanceof String)) {
                continue;
            }
            final String itemId = (String) view.getTag();

            StatsDB statsDb = ((Application) getApplicationContext()).statsDb;
            // A visible item1 view marks a regular card and is stored as a normal impression; a
            // visible ad1 view marks a campaign card and is stored as a campaign impression.
            if (view.findViewById(R.id.item1) != null && view.findViewById(R.id.item1).getVisibility() == View.VISIBLE) {
                statsDb.createNewStat(this, itemId, true, false, false, referer);
            } else if (view.findViewById(R.id.ad1) != null && view.findViewById(R.id.ad1).getVisibility() == View.VISIBLE) {
                statsDb.createNewStatCampaign(this, itemId, true, referer);
            }
        }
    }

    /**
     * Handles interest-mark responses for calls that passed this activity as handler. For a
     * response matched to the bound Mirette that asks for a tooltip, still requests its action,
     * with the organizer flag on and the detail hint steps already shown once, the organizer
     * tooltip appears after two seconds.
     */
    @Override
    public void completion(ArrayList<InterestMarkResponse> result) {
        if (mirette == null || result == null) {
            return;
        }

        for(final InterestMarkResponse interestMarkResponse: result) {
            // The response is compared with the Mirette itself through its equals method;
            // non-matching responses are skipped.
            if (!interestMarkResponse.equals(mirette)) {
                continue;
            }

            if (Application.getInstance().getFirebaseRemoteConfig().getBoolean("enable_organizer")
                    && interestMarkResponse.getActionType() == InterestMarkResponse.ActionType.TOOLTIP
                    && interestMarkResponse.shouldPerformAction()
                    && Once.beenDone("DetailHintStepsAlreadyShownKey")) {
                // The 2000 ms delay runs on the main thread; the action is marked as performed
                // only if the activity is still open when the delay ends, and tapping the
                // highlighted target opens the organizer screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            interestMarkResponse.markActionPerformed();
                            HintStep step = new HintStep(Localize.translate("app_tooltip_organizer"), mOrganizerContainer);
                            Utils.showOverlay(DetailCompatActivity.this, step, new TapTargetView.Listener() {
                                @Override
                                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                    super.onTargetDismissed(view, userInitiated);
                                }

                                @Override
                                public void onTargetClick(final TapTargetView view) {
                                    super.onTargetClick(view);
                                    openOrganizerActivity();
                                }
                            });
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Used by the favorite requests, which pass this activity to WebConnect; the reply only hides
     * the spinner.
     */
    @Override
    public void afterWebConnect(String type, String result) {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Draws one custom marker at the bound item's coordinates, applies the raw JSON map style,
     * disables panning and makes a tap open MapActivity with the same place. Any exception while
     * setting up hides the map view.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Starts at 0,0 and is replaced by the Mirette's or the business's coordinates, the
            // Mirette taking precedence.
            LatLng coordinates = new LatLng(0, 0);

            if (mirette != null) {
                coordinates = new LatLng(mirette.getAddressX(), mirette.getAddressY());

            } else if (business != null) {
                coordinates = new LatLng(business.getAddressX(), business.getAddressY());
            }

            googleMap.addMarker(new MarkerOptions()
                    .position(coordinates)
                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.resizeMapIcons(this, "marker", Utils.dpToPx(40, this), Utils.dpToPx(65, this)))));
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            googleMap.getUiSettings().setScrollGesturesEnabled(false);

            // Partner-sponsored Mirettes use zoom 4, a wide view, and everything else zoom 15, a
            // street-level view.
            int zoom = mirette != null && mirette.getIsPartnerSponso() ? 4 : 15;
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    AnalyticsHelper.logEvent(DetailCompatActivity.this, AnalyticsHelper.EventName.ClicOpenMapFullscreen, new Bundle());
                    Intent intent = new Intent(getApplicationContext(), MapActivity.class);

                    if (mirette != null) {
                        intent.putExtra("id", mirette.getId());
                        intent.putExtra("x", mirette.getAddressX());
                        intent.putExtra("y", mirette.getAddressY());
                        intent.putExtra("address", mirette.getAddressGoogle());
                        intent.putExtra("title", mirette.getPlaceName());
                        intent.putExtra("isPartnerSponso", mirette.getIsPartnerSponso());
                    } else if (business != null) {
                        intent.putExtra("id", business.getId());
                        intent.putExtra("x", business.getAddressX());
                        intent.putExtra("y", business.getAddressY());
                        intent.putExtra("address", business.getAddressGoogle());
                        intent.putExtra("title", business.getName());
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                }
            });

            // Zoom is applied first and the centre second, so the second move keeps the chosen
            // zoom.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinates));
            Log.i(TAG, "Map successfully loaded");
        } catch (Exception e) {
            Log.e(TAG, "error loading map", e);
            findViewById(R.id.map).setVisibility(View.GONE);
        }
    }

    /**
     * Requires login, otherwise shows the overlay and returns false. Ids ending in "_i" use the
     * inspi favorites call with the suffix removed, e.g. "123_i" sends "123"; other ids use the
     * mirette call unchanged. True means only that the request was started; afterWebConnect hides
     * the spinner when it returns.
     */
    public boolean addFavorite(String miretteID, final View view) {
        if (!Application.getInstance().getAccount().isLoggedIn()) {
            Utils.showNotConnectedOverlay(this, view, miretteID, OverlayType.FAVORIS);
            return false;
        }

        mLoading.setVisibility(View.VISIBLE);
        if (!miretteID.endsWith("_i")) {
            new WebConnect(this).execute("addMirettesfavs", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", Application.getInstance().getAccount().getUserId(), miretteID);
        } else {
            new WebConnect(this).execute("adduserinspifavs", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", Application.getInstance().getAccount().getUserId(), miretteID.replace("_i", ""));
        }

        return true;
    }

    /**
     * Counterpart of addFavorite: the same login check and the same "_i" routing, using the delete
     * calls.
     */
    public boolean removeFavorite(String miretteID, final View view) {
        if (!Application.getInstance().getAccount().isLoggedIn()) {
            Utils.showNotConnectedOverlay(this, view, miretteID, OverlayType.FAVORIS);
            return false;
        }

        mLoading.setVisibility(View.VISIBLE);
        if (!miretteID.endsWith("_i")) {
            new WebConnect(this).execute("delMirettesfavs", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", Application.getInstance().getAccount().getUserId(), miretteID);
        } else {
            new WebConnect(this).execute("deluserinspifavs", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", Application.getInstance().getAccount().getUserId(), miretteID.replace("_i", ""));
        }

        return true;
    }
}
