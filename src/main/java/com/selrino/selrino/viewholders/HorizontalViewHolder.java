/*
 * Binds one feed row to whichever of several model types it receives: a horizontal mirette
 * carousel, an intro header, an image ad, top-to-bottom or right-sided news cards, a single
 * left-sided mirette, feed action buttons, an illustration, a message or a search history strip.
 * The constructor looks up every sub-view once and attaches adapters to two horizontal
 * RecyclerViews. bind first resets shared widgets, then shows only the block matching the runtime
 * type of its data and wires that block's click listeners. Clicks are routed through
 * showThreeDots, gotoAction, gotoActionThemeInspi and openNewsActivity, which cast the stored
 * Context to MainActivity. sendStats records impressions for carousel children that stay in view
 * once a scroll stops.
 */
package com.selrino.selrino.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.selrino.selrino.Application;
import com.selrino.selrino.DetailActivity;
import com.selrino.selrino.LoginActivity;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.NewsActivity;
import com.selrino.selrino.PopupActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.SettingsPreferencesActivity;
import com.selrino.selrino.ShareAllActivity;
import com.selrino.selrino.WebActivity;
import com.selrino.selrino.adapters.MirettesAdapter;
import com.selrino.selrino.adapters.SearchHistoryAdapter;
import com.selrino.selrino.basic.DefaultLocationButton;
import com.selrino.selrino.basic.FeedActionButton;
import com.selrino.selrino.basic.Illustration;
import com.selrino.selrino.basic.Image;
import com.selrino.selrino.basic.Intro;
import com.selrino.selrino.basic.LeftSided;
import com.selrino.selrino.basic.MessageTitle;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.RightSided;
import com.selrino.selrino.basic.TopToBottom;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.StatsDB;
import com.selrino.selrino.enumerations.SliderType;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.views.ActionItem;
import com.selrino.selrino.views.DistanceTextView;
import com.selrino.selrino.views.QuickAction;
import com.selrino.selrino.views.TypeWriter;

/**
 * One holder is reused for rows of every supported type, so bind must undo whatever the previously
 * bound data changed: visibility, tags, text and listeners. Any widget a branch touches has to be
 * set again by every other branch, or by the reset at the top of bind.
 */
public class HorizontalViewHolder extends RecyclerView.ViewHolder {
    /**
     * Many click handlers cast this to MainActivity or Activity, so for those paths the holder
     * must be created with that activity as its context and not with an application context.
     */
    private Context context;
    private TabFragment tabFragment;

    /**
     * Holds the object from the last bind call. The image-ad click handler reads it through
     * HorizontalViewHolder.this at tap time, so it sees whatever data is bound when the tap
     * happens.
     */
    private Object data;
    /**
     * These are passed as ResizeOptions when the left-sided mirette image is requested, so Fresco
     * decodes it at about this size instead of full resolution.
     */
    private int width, height;

    /**
     * The horizontal carousel list. It is exposed through getItem, and sendStats measures its
     * children to decide which ones count as seen.
     */
    private RecyclerView item;
    private SimpleDraweeView big_ad;
    private View sponsoWeather;
    private SimpleDraweeView imageViewSponsoWeather;
    private SimpleDraweeView imageViewSponsoWeatherLogo;

    /**
     * Visible only for the row at index 0. In the Intro branch, a second spacer nested inside
     * big_title follows the same rule.
     */
    private RelativeLayout spacer;

    /**
     * This header strip (before-title, title, "new" badge, dots, more button, sharing picture) is
     * shared by the carousel, right-sided, left-sided and search branches. The other branches hide
     * its parts explicitly.
     */
    private RelativeLayout a_title_buttons;
    private TypeWriter a_beforeTitle;
    private TypeWriter a_title;
    private TextView titleIsNew;
    private ImageButton a_dots;
    private Button a_more;
    private SimpleDraweeView a_sharing_picture;

    /**
     * A divider above the row. Each branch decides whether it shows, but the last step of bind
     * always hides it for index 0 or when noShadow is true.
     */
    private LinearLayout shadow;

    private RelativeLayout big_title;
    private TextView big_title_title;
    private TextView big_title_main_title;
    private TextView big_title_subtitle;

    private LinearLayout top_to_bottom;
    private TextView top_to_bottom_main_title;
    private TextView top_to_bottom_title;
    private TextView top_to_bottom_subtitle;
    private SimpleDraweeView top_to_bottom_image;
    private TextView top_to_bottom_text;
    private TextView top_to_bottom_more;
    private View top_to_bottom_player_overlay;

    private LinearLayout right_sided;
    private TextView right_sided_main_title;
    private TextView right_sided_title;
    private TextView right_sided_text;
    private SimpleDraweeView right_sided_image;
    private LinearLayout right_sided_color;

    /**** item bloc LEFT ****/
    private LinearLayout item1;
    private ImageView btnSend1;
    private ImageView btnProfiling;
    private ImageView btnFollow1;
    private SimpleDraweeView imgBg1;
    private LinearLayout dateSignle1;
    private LinearLayout dateDouble1;
    private TextView date1;
    private TextView dateTime1;
    private TextView dateFrom1;
    private TextView dateFromTime1;
    private TextView dateTo1;
    private TextView dateToTime1;
    private TextView hour1;
    private TextView price1;
    private TextView isNew;
    private SimpleDraweeView imgType1;
    private TextView txtName1;
    private TextView txtDescription1;
    private DistanceTextView txtDistance1;
    private ImageView sponso1;
    private LinearLayout color1;
    private LinearLayout bottom1;

    /**
     * This container is used both by FeedActionButton and by DefaultLocationButton. Each branch
     * sets its own background, text colour, margins and padding, because the other type leaves
     * different values behind.
     */
    private LinearLayout preferencesButton;
    private TextView preferencesTitleTextView;
    private TextView preferencesButtonTextView;

    private TextView message;

    /**
     * Adapter for the carousel. It is created once per holder and given new content through
     * setData on every carousel bind.
     */
    private MirettesAdapter horizontalAdapter;

    private RecyclerView searchHistoryRecyclerView;
    private ImageView inspectorImageView;
    /**
     * Adapter for the search history strip. It receives the tab fragment at construction, and the
     * Search branch only calls notifyDataSetChanged on it.
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    private ImageView illustration;

    /**
     * Returns the carousel RecyclerView so callers outside the holder can reach it directly.
     */
    public RecyclerView getItem() {
        return item;
    }

    /**
     * All view lookups happen here, once per holder, so that bind only sets values. Blocks reuse
     * the same ids (mainTitle, title, subtitle, image, color, isNew), so each lookup is scoped to
     * its container: big_title, top_to_bottom, right_sided and item1 each yield their own
     * TextViews for R.id.title.
     */
    public HorizontalViewHolder(Context context, View view, TabFragment tabFragment, int width, int height) {
        super(view);

        this.context = context;
        this.tabFragment = tabFragment;
        this.width = width;
        this.height = height;

        item = view.findViewById(R.id.cardView);
        big_ad = view.findViewById(R.id.bigAd);
        sponsoWeather = view.findViewById(R.id.sponsoWeather);
        imageViewSponsoWeather = view.findViewById(R.id.imageViewSponsoWeather);
        imageViewSponsoWeatherLogo = view.findViewById(R.id.imageViewSponsoWeatherLogo);

        spacer = view.findViewById(R.id.spacer);

        a_title_buttons = view.findViewById(R.id.a_title_buttons);
        // These lookups run on a_title_buttons and not on the root view. The card also has an
        // isNew id inside item1, so a lookup from the root could return that view instead of the
        // header badge.
        a_beforeTitle = a_title_buttons.findViewById(R.id.a_beforeTitle);
        a_title = a_title_buttons.findViewById(R.id.a_title);
        titleIsNew = a_title_buttons.findViewById(R.id.isNew);
        a_dots = a_title_buttons.findViewById(R.id.a_dots);
        a_more = a_title_buttons.findViewById(R.id.a_more1);
        a_sharing_picture = a_title_buttons.findViewById(R.id.a_sharing_picture);


        shadow = view.findViewById(R.id.shadow);

        // The intro header's views are looked up inside big_title. The same title ids also exist
        // under top_to_bottom and right_sided.
        big_title = view.findViewById(R.id.intro);
        big_title_title = big_title.findViewById(R.id.title);
        big_title_main_title = big_title.findViewById(R.id.mainTitle);
        big_title_subtitle = big_title.findViewById(R.id.subtitle);

        top_to_bottom = view.findViewById(R.id.top_to_bottom);
        top_to_bottom_main_title = top_to_bottom.findViewById(R.id.mainTitle);
        top_to_bottom_title = top_to_bottom.findViewById(R.id.title);
        top_to_bottom_subtitle = top_to_bottom.findViewById(R.id.subtitle);
        top_to_bottom_image = top_to_bottom.findViewById(R.id.image);
        top_to_bottom_text = top_to_bottom.findViewById(R.id.text);
        top_to_bottom_more = top_to_bottom.findViewById(R.id.a_more);
        top_to_bottom_player_overlay = top_to_bottom.findViewById(R.id.player_overlay);

        right_sided = view.findViewById(R.id.right_sided);
        right_sided_main_title = right_sided.findViewById(R.id.mainTitle);
        right_sided_title = right_sided.findViewById(R.id.title);
        right_sided_text = right_sided.findViewById(R.id.text);
        right_sided_image = right_sided.findViewById(R.id.image);
        right_sided_color = right_sided.findViewById(R.id.color);

        item1 = view.findViewById(R.id.left_sided);
        btnSend1 = item1.findViewById(R.id.imgShare);
        btnProfiling = item1.findViewById(R.id.profiling);
        btnFollow1 = item1.findViewById(R.id.imgFav);
        imgBg1 = item1.findViewById(R.id.image);
        dateSignle1 = item1.findViewById(R.id.date_signle);
        dateDouble1 = item1.findViewById(R.id.date_double);
        date1 = item1.findViewById(R.id.date);
        dateTime1 = item1.findViewById(R.id.dateTime);
        dateFrom1 = item1.findViewById(R.id.dateFrom);
        dateFromTime1 = item1.findViewById(R.id.dateFromTime);
        dateTo1 = item1.findViewById(R.id.dateTo);
        dateToTime1 = item1.findViewById(R.id.dateToTime);
        hour1 = item1.findViewById(R.id.hour);
        price1 = item1.findViewById(R.id.price);
        isNew = item1.findViewById(R.id.isNew);
        imgType1 = item1.findViewById(R.id.imgType);
        txtName1 = item1.findViewById(R.id.m_name);
        txtDescription1 = item1.findViewById(R.id.m_description);
        txtDistance1 = item1.findViewById(R.id.m_distance);
        sponso1 = item1.findViewById(R.id.sponsored);
        color1 = item1.findViewById(R.id.color);
        bottom1 = item1.findViewById(R.id.bottom);

        preferencesButton = view.findViewById(R.id.preferences_button);
        preferencesTitleTextView = preferencesButton.findViewById(R.id.text1);
        preferencesButtonTextView = preferencesButton.findViewById(R.id.text);

        message = view.findViewById(R.id.message);

        /**** Set a horizontal scroll mirette list ****/
        horizontalAdapter = new MirettesAdapter(context);
        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can only be
        // attached to one RecyclerView. This is why a second instance is built below for the
        // search history list.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        item.setLayoutManager(horizontalLayoutManager);
        item.setAdapter(horizontalAdapter);

        searchHistoryRecyclerView = view.findViewById(R.id.searchHistoryRecyclerView);
        inspectorImageView = view.findViewById(R.id.inspectorImageView);
        // The search history strip is set up like the carousel: its own horizontal layout manager,
        // plus an adapter that keeps the tab fragment so its items can act on the current tab.
        searchHistoryAdapter = new SearchHistoryAdapter(context, this.tabFragment);
        LinearLayoutManager horizontalLayoutManagerSearch = new LinearLayoutManager(context);
        horizontalLayoutManagerSearch.setOrientation(RecyclerView.HORIZONTAL);
        searchHistoryRecyclerView.setLayoutManager(horizontalLayoutManagerSearch);
        searchHistoryRecyclerView.setAdapter(searchHistoryAdapter);

        illustration = view.findViewById(R.id.illustration);
    }


    /**
     * Fills the holder for one feed entry. index is the row's position, and index 0 gets the top
     * spacer and never a shadow. noShadow forces the shadow off whatever the data asks. The data's
     * runtime type picks exactly one branch. An object of an unlisted type leaves every block at
     * its previous visibility, apart from the resets done here.
     */
    public void bind(Object data, int index, boolean noShadow) {

        this.data = data;

        // These resets undo state from the previous data. Without clearOnScrollListeners, each
        // carousel bind would add one more scroll listener, and sendStats would run once per
        // listener every time scrolling stops.
        item1.setTag(null);
        big_ad.setTag(null);
        item.clearOnScrollListeners();
        preferencesButton.setVisibility(View.GONE);

        sponsoWeather.setVisibility(View.GONE);
        sponsoWeather.setTag(null);
        // The TypeWriter header texts are cancelled and the before-title cleared before any branch
        // writes new text. The check at the end of bind then hides a_beforeTitle for branches that
        // left it empty.
        a_beforeTitle.cancel();
        a_beforeTitle.setText("");
        a_title.cancel();
        a_title.setOnClickListener(null);

        sponsoWeather.setVisibility(View.GONE);
        imageViewSponsoWeather.setVisibility(View.GONE);
        imageViewSponsoWeatherLogo.setVisibility(View.GONE);
        searchHistoryRecyclerView.setVisibility(View.GONE);
        inspectorImageView.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        illustration.setVisibility(View.GONE);

        // On the first row a_beforeTitle is hidden here. A branch that sets before-title text may
        // show it again, and the final emptiness check still decides.
        if (index == 0) {
            a_beforeTitle.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            spacer.setVisibility(View.GONE);
        }

        // The sharing picture is hidden by default. Only the carousel branch shows it, and only
        // when sharing is active and a picture URL is set.
        if (a_sharing_picture != null) {
            a_sharing_picture.setVisibility(View.GONE);
        }

        // The "see more" label is reset to the default translation because the left-sided branch
        // can write to it and the holder may come back for another type.
        a_more.setText(Localize.translate("app_en_voir_plus"));

        /**** module horizontal ****/
        if (this.data instanceof MirettesArrayList) {
            // Carousel branch. Only the RecyclerView block stays visible, it scrolls back to the
            // first item so a recycled holder does not keep the old scroll position, and the
            // header strip is configured from the list's own title fields.
            item.setVisibility(View.VISIBLE);
            item.scrollToPosition(0);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            final MirettesArrayList miretteArrayList = (MirettesArrayList) this.data;
            // The list's shadow flag applies only below the first row. For example, hasShadow true
            // at index 0 still gives no shadow.
            if (miretteArrayList.hasShadow() && index > 0) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

            // The tab type is copied into the adapter before setData below, so the adapter has it
            // by the time items are laid out for this list.
            horizontalAdapter.tabType = tabFragment.getTabType();
            // Routing for a tap on the title. It opens the list's "see more" screen when
            // shouldShowSeeMoreOption holds or when aAction is between 1 and 99. Any other value,
            // such as 0 or 150, goes to gotoAction, which sets filters on MainActivity. Example:
            // aAction -1 on a MIRETTE_SLIDER list with a tab type opens more, while aAction -1 on
            // another slider type falls through to gotoAction(-1, title).
            a_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shouldShowSeeMoreOption(miretteArrayList)) {
                        MainActivity mainActivity = (MainActivity) tabFragment.getActivity();
                        mainActivity.openMore(miretteArrayList);
                    } else if (miretteArrayList.getaAction() < 100 && miretteArrayList.getaAction() > 0) {
                        MainActivity mainActivity = (MainActivity) tabFragment.getActivity();
                        mainActivity.openMore(miretteArrayList);
                    } else {
                        gotoAction(miretteArrayList.getaAction(), miretteArrayList.getAtitle());
                    }
                }
            });

            if (miretteArrayList.getTitleIsNew()) {
                titleIsNew.setVisibility(View.GONE);
            } else {
                titleIsNew.setVisibility(View.GONE);
            }

            // The header is hidden only when both the before-title and the title are empty.
            // Otherwise both are shown, and the final check in bind may still hide an empty
            // before-title.
            if (miretteArrayList.getAbeforeTitle().equals("") && miretteArrayList.getAtitle().equals("")) {
                a_beforeTitle.setVisibility(View.GONE);
                a_title.setVisibility(View.GONE);
            } else {
                a_beforeTitle.setText(miretteArrayList.getAbeforeTitle());
                a_beforeTitle.setVisibility(View.VISIBLE);
                a_title.setText(miretteArrayList.getTitleWithNew());
                a_title.setVisibility(View.VISIBLE);
            }

            // When sharing is active and a picture URL is set, the picture loads through Fresco
            // with animations autoplaying, and a tap opens PopupActivity with a fade transition.
            // The cast to MainActivity for that transition assumes the holder's context is that
            // activity.
            if (miretteArrayList.isShareActive() && !miretteArrayList.getPictureShareUrl().equals("")) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(miretteArrayList.getPictureShareUrl())
                        .setAutoPlayAnimations(true)
                        .build();
                a_sharing_picture.setController(controller);
                a_sharing_picture.setScaleType(ImageView.ScaleType.FIT_END);
                a_sharing_picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, PopupActivity.class);
                        context.startActivity(i);
                        ((MainActivity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                a_sharing_picture.setVisibility(View.VISIBLE);
            } else {
                a_sharing_picture.setVisibility(View.GONE);
            }

            // With dots on top, an action from 1 to 99 opens the quick action menu with that
            // action as its type and empty mId, tId and bTitle. Other actions go to gotoAction.
            // showThreeDots only adds items for types 1 to 4, so types 5 to 99 show a menu with no
            // items.
            if (miretteArrayList.isAdotsOnTop()) {
                a_dots.setVisibility(View.VISIBLE);
                a_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (miretteArrayList.getaAction() < 100 && miretteArrayList.getaAction() > 0) {
                            showThreeDots(miretteArrayList.getaId(), "", "", "", miretteArrayList.getAtitle(), view, miretteArrayList.getaAction());
                        } else {
                            gotoAction(miretteArrayList.getaAction(), miretteArrayList.getAtitle());
                        }

                    }
                });
            } else {
                a_dots.setVisibility(View.GONE);
            }

            // The "see more" button routes like the title, except that an action from 1 to 99
            // opens the quick action menu here instead of the "see more" screen.
            if (miretteArrayList.isAshowMore()) {
                a_more.setVisibility(View.VISIBLE);
                a_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shouldShowSeeMoreOption(miretteArrayList)) {
                            MainActivity mainActivity = (MainActivity) tabFragment.getActivity();
                            mainActivity.openMore(miretteArrayList);
                        } else if (miretteArrayList.getaAction() < 100 && miretteArrayList.getaAction() > 0) {
                            showThreeDots(miretteArrayList.getaId(), "", "", "", miretteArrayList.getAtitle(), view, miretteArrayList.getaAction());
                        } else {
                            gotoAction(miretteArrayList.getaAction(), miretteArrayList.getAtitle());
                        }
                    }
                });
            } else {
                a_more.setVisibility(View.GONE);
            }


            // Impressions are counted only when the carousel settles to SCROLL_STATE_IDLE, so a
            // single fling produces one sendStats call and not one per scrolled pixel.
            item.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        sendStats(recyclerView);
                    }
                }
            });


            /***SponsoWeather***/
            final String sponsoWeatherCity = miretteArrayList.getSponsoWeatherCity();
            // The weather-sponsor values are read into final locals so that the image-loading
            // callback below can use them after bind has returned.
            final String sponsoWeatherImage = miretteArrayList.getSponsoWeatherPictureURL();
            final java.util.ArrayList<Mirette> sponsoWeatherMirettes = miretteArrayList.getSponsoWeatherMirettes();
            final String sponsoWeatherSponsorTitle = miretteArrayList.getSponsoWeatherSponsorTitle();
            final String sponsoWeatherLogoURL = miretteArrayList.getSponsoWeatherLogoURL();

            // The adapter receives the whole list object, and the carousel items come from it.
            horizontalAdapter.setData(miretteArrayList);

            // The sponsor block is shown and tagged with the row index whenever sponsorship is
            // active. Its logo and forecast title are filled in only while the static
            // TabFragment.weatherSponsoShow flag is set.
            if (miretteArrayList.isSponsoWeatherActive()) {
                sponsoWeather.setVisibility(View.VISIBLE);
                sponsoWeather.setTag(index);
                if (TabFragment.weatherSponsoShow) {

                    // A null or empty logo URL skips loading the logo entirely and leaves it
                    // hidden from the reset. The forecast title below is still written.
                    if (sponsoWeatherLogoURL != null && !sponsoWeatherLogoURL.isEmpty()) {
                        imageViewSponsoWeatherLogo.setVisibility(View.VISIBLE);
                        // The logo is laid out but fully transparent until Fresco reports the
                        // final image. This avoids showing a placeholder beside the sponsor title.
                        imageViewSponsoWeatherLogo.setImageAlpha(0);
                        Uri uri = Uri.parse(sponsoWeatherLogoURL);
                        PipelineDraweeControllerBuilder controller =

                                Fresco.newDraweeControllerBuilder()
                                        .setUri(uri)
                                        .setAutoPlayAnimations(true);

                        controller.setControllerListener(new ControllerListener<ImageInfo>() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {
                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                // Only once the logo has loaded are the sponsor title written into
                                // the before-title and the logo made opaque. A failed load hides
                                // the logo and leaves the title unchanged.
                                a_beforeTitle.setText(sponsoWeatherSponsorTitle);
                                imageViewSponsoWeatherLogo.setVisibility(View.VISIBLE);
                                imageViewSponsoWeatherLogo.setImageAlpha(255);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                imageViewSponsoWeatherLogo.setVisibility(View.GONE);
                            }

                            @Override
                            public void onRelease(String id) {
                            }
                        });
                        AbstractDraweeController dc = controller.build();

                        imageViewSponsoWeatherLogo.setController(dc);
                        imageViewSponsoWeatherLogo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                    }
                    // This replaces the list title set earlier with the translated forecast label
                    // followed by the city, for example the label plus " " plus the city name.
                    a_title.setText(Localize.translate("app_prevision_meteo") + " " + sponsoWeatherCity);
                }

            }
        } else if (this.data instanceof Intro) {
            // Intro branch. Only big_title is shown, its nested spacer follows the row index, and
            // the whole header strip is hidden because the intro carries its own titles.
            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.VISIBLE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            if (index == 0) {
                shadow.setVisibility(View.GONE);
                spacer.setVisibility(View.VISIBLE);
                big_title.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.GONE);
                big_title.findViewById(R.id.spacer).setVisibility(View.GONE);
            }
            big_title_title.setText(((Intro) data).getTitle());
            big_title_main_title.setText(((Intro) data).getMainTitle());
            big_title_subtitle.setText(((Intro) data).getSubTitle());

            a_beforeTitle.setVisibility(View.GONE);
            a_title.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
        } else if (this.data instanceof Image) {
            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.VISIBLE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            if (((Image) this.data).hasShadow()) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }
            final String url = ((Image) this.data).getUrl();
            big_ad.setTag(((Image) this.data).getId());
            // An empty URL removes any listener left from an earlier bind, so a recycled ad does
            // not open a stale link.
            if (!url.equals("")) {
                big_ad.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // When Utils.showWeatherSponso returns true for the URL, nothing else
                        // happens here. Otherwise the webview event is logged and the URL is
                        // opened either outside the app or in WebActivity.
                        if (!Utils.showWeatherSponso(context, url)) {
                            AnalyticsHelper.logEventShowWebview(context, AnalyticsHelper.WebsiteSource.adSquare);
                            if (((Image) HorizontalViewHolder.this.data).isOpenUrlOutside()) {
                                // For an outside open, a specific browser package is tried first.
                                // If startActivity throws because that package can't handle the
                                // intent, the package is cleared and the intent is sent again to
                                // any app that handles the URL.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setPackage("com.android.chrome");
                                try {
                                    context.startActivity(i);
                                } catch (Exception ex) {
                                    i.setPackage(null);
                                    context.startActivity(i);
                                }
                            } else {
                                // Inside the app, the URL goes to WebActivity through the
                                // application context. FLAG_ACTIVITY_NEW_TASK is set because
                                // starting an activity from a non-activity context requires it.
                                Intent i = new Intent(context.getApplicationContext(), WebActivity.class);
                                i.putExtra("url", url);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                                ((MainActivity) context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                            }
                        }
                    }
                });
            } else {
                big_ad.setOnClickListener(null);
            }
            // The ad image loads through a new Fresco controller with animations autoplaying,
            // scaled CENTER_INSIDE so the whole image fits inside the view.
            Uri uri = Uri.parse(((Image) this.data).getImage());
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();

            big_ad.setController(controller);
            big_ad.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

            a_beforeTitle.setVisibility(View.GONE);
            a_title.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
        } else if (this.data instanceof TopToBottom) {
            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.VISIBLE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);

            final boolean isIllustration = ((TopToBottom) this.data).isIllustration();
            final String id = ((TopToBottom) this.data).getId();
            final String mainTitle = ((TopToBottom) this.data).getMainTitle();
            final String title = ((TopToBottom) this.data).getTitle();
            final String text = ((TopToBottom) this.data).getHtmlText();
            final String img = ((TopToBottom) this.data).getImage();
            final String slug = ((TopToBottom) this.data).getSlug();
            final String copyright = ((TopToBottom) this.data).getCopyright();
            final String videoUrl = ((TopToBottom) this.data).getVideoUrl();
            final String buttonUrl = ((TopToBottom) this.data).getButtonUrl();
            final String buttonName = ((TopToBottom) this.data).getButtonName();
            final boolean customNews = ((TopToBottom) this.data).isCustomNews();
            final boolean videoNews = ((TopToBottom) this.data).isVideoNews();

            top_to_bottom_main_title.setText(mainTitle);

            if (title == null || title.isEmpty()) {
                top_to_bottom_title.setVisibility(View.GONE);
            } else {
                top_to_bottom_title.setText(title);
                top_to_bottom_title.setVisibility(View.VISIBLE);
            }

            // The card shows getText, while the HTML text read earlier is what gets passed to
            // NewsActivity.
            top_to_bottom_text.setText(((TopToBottom) this.data).getText());
            // Illustration cards have no "read more" label. Other cards show the translated label
            // in upper case.
            if (((TopToBottom) this.data).isIllustration()) {
                top_to_bottom_more.setVisibility(View.GONE);
            } else {
                top_to_bottom_more.setText(Localize.translate("app_read_more").toUpperCase());
                top_to_bottom_more.setVisibility(View.VISIBLE);
            }

            if (((TopToBottom) this.data).hasShadow()) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

            String subtitle = ((TopToBottom) this.data).getSubtitle();
            if (subtitle == null || subtitle.isEmpty()) {
                top_to_bottom_subtitle.setVisibility(View.GONE);
            } else {
                top_to_bottom_subtitle.setText(subtitle);
                top_to_bottom_subtitle.setVisibility(View.VISIBLE);
            }

            // The news id is kept as the container's tag.
            top_to_bottom.setTag(id);

            // Tapping the image plays the video only when the item is a video news item and has a
            // non-empty video URL. In that case the player overlay is shown over the image.
            if (videoNews && videoUrl != null && !videoUrl.isEmpty()) {
                top_to_bottom_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The video URL is first sent as an ACTION_VIEW intent with a
                        // force_fullscreen extra. If no app accepts it, the exception is printed
                        // and the URL opens in WebActivity instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                            intent.putExtra("force_fullscreen", true);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent i = new Intent(context.getApplicationContext(), WebActivity.class);
                            i.putExtra("url", videoUrl);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }
                });
                top_to_bottom_player_overlay.setVisibility(View.VISIBLE);
            } else {
                // Setting a click listener makes a view clickable, and clearing the listener does
                // not undo that. Clickable is therefore reset by hand so that taps on the image
                // reach the card's own listener again.
                top_to_bottom_image.setOnClickListener(null);
                top_to_bottom_image.setClickable(false);
                top_to_bottom_player_overlay.setVisibility(View.GONE);
            }


            // A tap on the card opens the slug in WebActivity for illustrations. For any other
            // item it calls openNewsActivity with all the captured fields, and that method chooses
            // between WebActivity and NewsActivity.
            top_to_bottom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (isIllustration) {
                        Intent intent = new Intent(context.getApplicationContext(), WebActivity.class);
                        intent.putExtra("url", slug);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ((MainActivity) context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                    } else {
                        openNewsActivity(
                                id,
                                mainTitle,
                                title,
                                text,
                                img,
                                slug,
                                copyright,
                                videoUrl,
                                buttonUrl,
                                buttonName,
                                customNews
                        );
                    }
                }
            });

            // The image URI is set directly on the view, without resize options, and scaled
            // CENTER_INSIDE.
            Uri uri = Uri.parse(((TopToBottom) this.data).getImage());
            top_to_bottom_image.setImageURI(uri);
            top_to_bottom_image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

            a_beforeTitle.setVisibility(View.GONE);
            a_title.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
        } else if (this.data instanceof RightSided) {
            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.VISIBLE);
            item1.setVisibility(View.GONE);

            shadow.setVisibility(View.VISIBLE);

            final RightSided rightSided = (RightSided) this.data;
            final String title = rightSided.getTitle();
            final String text = rightSided.getHtmlText();
            final String img = rightSided.getImage();
            final String slug = rightSided.getSlug();
            final boolean customNews = rightSided.isCustomNews();

            right_sided_title.setText(rightSided.getTitle());
            right_sided_text.setText(rightSided.getText());

            // getColor must return a string Color.parseColor accepts, such as #RRGGBB, or this
            // call throws IllegalArgumentException.
            right_sided_color.setBackgroundColor(Color.parseColor(rightSided.getColor()));

            if (((RightSided) this.data).hasShadow()) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

            right_sided.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openNewsActivity(
                            null,
                            "",
                            title,
                            text,
                            img,
                            slug,
                            "",
                            "",
                            "",
                            "",
                            customNews
                    );
                }
            });

            Uri uri = Uri.parse(rightSided.getImage());
            right_sided_image.setImageURI(uri);

            if (rightSided.getAbeforeTitle().equals("") && rightSided.getAtitle().equals("")) {
                a_beforeTitle.setVisibility(View.GONE);
                a_title.setVisibility(View.GONE);
            } else {
                a_beforeTitle.setText(rightSided.getAbeforeTitle());
                a_beforeTitle.setVisibility(View.VISIBLE);
                a_title.setText(rightSided.getAtitle());
                a_title.setVisibility(View.VISIBLE);
            }
            if (rightSided.isAdotsOnTop()) {
                a_dots.setVisibility(View.VISIBLE);
                a_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rightSided.getaAction() < 100 && rightSided.getaAction() > 0) {
                            showThreeDots(rightSided.getaId(), "", "", "", rightSided.getAtitle(), view, rightSided.getaAction());
                        } else {
                            gotoAction(rightSided.getaAction(), rightSided.getAtitle());
                        }

                    }
                });
            } else {
                a_dots.setVisibility(View.GONE);
            }
            if (rightSided.isAshowMore()) {
                a_more.setVisibility(View.VISIBLE);
                a_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rightSided.getaAction() < 100 && rightSided.getaAction() > 0) {
                            showThreeDots(rightSided.getaId(), "", "", "", rightSided.getAtitle(), view, rightSided.getaAction());
                        } else {
                            gotoAction(rightSided.getaAction(), rightSided.getAtitle());
                        }
                    }
                });
            } else {
                a_more.setVisibility(View.GONE);
            }

        } else if (this.data instanceof LeftSided) {
            /**** module LEFT ****/
            item.setVisibility(View.GONE);
            // Left-sided branch, which shows a single mirette card. The card's id, images, dates,
            // price, favourite star and header actions are all set from the wrapped Mirette.
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.VISIBLE);

            final LeftSided leftSided = (LeftSided) this.data;

            if (leftSided.hasShadow()) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

            if (leftSided.getTitleIsNew()) {
                titleIsNew.setVisibility(View.GONE);
            } else {
                titleIsNew.setVisibility(View.GONE);
            }

            final Mirette mirette = leftSided.getMirette();
            // The mirette id is stored as item1's tag. The reset at the top of bind sets it back
            // to null for every other type.
            item1.setTag(mirette.getId());
            btnSend1.setVisibility(View.VISIBLE);
            // The share button sends id, square picture, title, slug and description to
            // ShareAllActivity. The activity then collects the rest.
            btnSend1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context.getApplicationContext(), ShareAllActivity.class);
                    intent.putExtra("id", mirette.getId());
                    intent.putExtra("squarePictureUrl", mirette.getSquarePictureUrl());
                    intent.putExtra("title", mirette.getTitle());
                    intent.putExtra("slug", mirette.getSlug());
                    intent.putExtra("description", mirette.getDescription());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((MainActivity) context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                }
            });

            // The picture is requested at the holder's width and height, so Fresco downsamples
            // large images before decoding them.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(mirette.getPictureUrl()))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();

            // Passing the current controller as the old one lets Fresco reuse it for the new
            // request on a recycled view.
            AbstractDraweeController controller2 = Fresco.newDraweeControllerBuilder()
                    .setOldController(imgBg1.getController())
                    .setImageRequest(imageRequest)
                    .build();
            imgBg1.setController(controller2);

            final String miretteId = mirette.getId();
            // A tap blocks a second quick tap through Utils.prevent2Click, gives MainActivity the
            // id and star button through setStarRefresh, then opens DetailActivity with the id and
            // the whole mirette serialized to JSON with Gson.
            item1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Utils.prevent2Click(item1);
                    ((MainActivity) view.getContext()).setStarRefresh(miretteId, btnFollow1);
                    Intent intent = new Intent(context.getApplicationContext(), DetailActivity.class);
                    intent.putExtra("id", miretteId);
                    intent.putExtra("miretteGSON", new Gson().toJson(mirette));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.up, R.anim.down);
                }
            });

            // Dates appear only when getShowDate is true. hasDate selects the two-part from and to
            // layout. Otherwise the single layout shows only the "to" date and time. Each value is
            // prefixed with a space.
            if (mirette.getShowDate()) {
                if (mirette.hasDate()) {
                    dateSignle1.setVisibility(View.GONE);
                    dateDouble1.setVisibility(View.VISIBLE);
                    dateFrom1.setText(" " + mirette.getFrom());
                    dateFromTime1.setText(" " + mirette.getFromTime());
                    dateTo1.setText(" " + mirette.getTo());
                    dateToTime1.setText(" " + mirette.getToTime());
                } else {
                    dateSignle1.setVisibility(View.VISIBLE);
                    dateDouble1.setVisibility(View.GONE);
                    date1.setText(" " + mirette.getTo());
                    dateTime1.setText(" " + mirette.getToTime());
                }
            } else {
                dateSignle1.setVisibility(View.GONE);
                dateDouble1.setVisibility(View.GONE);
            }

            // An empty hour hides its label. The price layout below depends on this visibility, so
            // the hour must be set first.
            if (!mirette.getHour().equals("")) {
                hour1.setVisibility(View.VISIBLE);
                hour1.setText(mirette.getHour());
            } else {
                hour1.setVisibility(View.GONE);
            }
            if (!mirette.getPrice().equals("")) {
                price1.setVisibility(View.VISIBLE);
                price1.setText(mirette.getPrice());

                // The price moves to take the hour's place. With no hour it gets 6dp left padding
                // and a 25dp left margin. With an hour it gets 12dp padding and a -7dp margin,
                // which pulls it toward the hour label. The cast assumes price1 sits in a
                // RelativeLayout.
                if (hour1.getVisibility() == View.GONE) {
                    price1.setPadding(Utils.dpToPx(6, context), price1.getPaddingTop(), price1.getPaddingRight(), price1.getPaddingBottom());

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) price1.getLayoutParams();
                    params.leftMargin = Utils.dpToPx(25, context);
                    price1.setLayoutParams(params);
                } else {
                    price1.setPadding(Utils.dpToPx(12, context), price1.getPaddingTop(), price1.getPaddingRight(), price1.getPaddingBottom());

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) price1.getLayoutParams();
                    params.leftMargin = Utils.dpToPx(-7, context);
                    price1.setLayoutParams(params);
                }
            } else {
                price1.setVisibility(View.GONE);
            }

            // The card's own "NEW" label is separate from the header's titleIsNew badge.
            if (mirette.getIsNew()) {
                isNew.setVisibility(View.VISIBLE);
                isNew.setText("NEW");
            } else {
                isNew.setVisibility(View.GONE);
            }

            if (mirette.isUserFavorite()) {
                btnFollow1.setImageResource(R.drawable.star_fill);
            } else {
                btnFollow1.setImageResource(R.drawable.star_empty);
            }

            // The star toggles the favourite state. The model flag and icon change only when
            // MainActivity's favourite or unFavourite call returns true, so a failed call leaves
            // both as they were.
            btnFollow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mirette.isUserFavorite()) {
                        if (((MainActivity) view.getContext()).unFavourite(mirette, view)) {
                            mirette.setUserFavorite(false);
                            btnFollow1.setImageResource(R.drawable.star_empty);
                        }
                    } else {
                        if (((MainActivity) view.getContext()).favourite(mirette, view)) {
                            mirette.setUserFavorite(true);
                            btnFollow1.setImageResource(R.drawable.star_fill);
                        }
                    }
                }
            });

            // Sponsored mirettes show the sponsored marker instead of the type icon. For others, a
            // remote icon URL takes precedence over a local drawable, and an icon value of -1
            // hides the type icon.
            if (mirette.isSponsored()) {
                sponso1.setVisibility(View.VISIBLE);
                imgType1.setVisibility(View.GONE);
            } else {
                sponso1.setVisibility(View.GONE);
                imgType1.setVisibility(View.VISIBLE);

                String icon = mirette.getIconUrl();
                if (icon.equals("")) {
                    if (mirette.getIcon() != -1) {
                        imgType1.setVisibility(View.VISIBLE);
                        imgType1.setImageResource(mirette.getIcon());
                    } else {
                        imgType1.setVisibility(View.GONE);
                    }
                } else {
                    imgType1.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(icon);
                    imgType1.setImageURI(uri);
                }

            }

            // The place name is the default label.
            String placeName = mirette.getPlaceName();
            if (mirette.getBusiness() != null) { // If business exist we show the business properties
                placeName = mirette.getBusiness().getName();
            }

            txtName1.setText(placeName);
            txtDescription1.setText(mirette.getTitle());
            txtDistance1.setupDistance(mirette.getLocation(), mirette.getDistanceAsDouble());

            // The category colour tints both the distance text and the colour bar. A colour string
            // that parseColor rejects is logged, and the previous colours stay on the recycled
            // views.
            Category category = mirette.getCategory(context);
            if (category != null) {
                try {
                    txtDistance1.setTextColor(Color.parseColor(category.getColor()));
                    color1.setBackgroundColor(Color.parseColor(category.getColor()));
                } catch (Exception e) {
                    Log.e("Category Color", "parseColor failed");
                    e.printStackTrace();
                }
            }

            // The header follows the same emptiness rule as the carousel: it is hidden only when
            // the before-title and the title are both empty.
            if (leftSided.getAbeforeTitle().equals("") && leftSided.getAtitle().equals("")) {
                a_beforeTitle.setVisibility(View.GONE);
                a_title.setVisibility(View.GONE);
            } else {
                a_beforeTitle.setText(leftSided.getAbeforeTitle());
                a_beforeTitle.setVisibility(View.VISIBLE);
                a_title.setText(leftSided.getTitleWithNew());
                a_title.setVisibility(View.VISIBLE);
            }
            // With dots on top, the card's bottom bar becomes INVISIBLE, which keeps its space in
            // the layout. Otherwise the bar is visible and its own b_dots button opens the same
            // menu, passing mId, tId and bTitle so type 3 and 4 menus can act on them.
            if (leftSided.isAdotsOnTop()) {
                a_dots.setVisibility(View.VISIBLE);
                a_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (leftSided.getaAction() < 100 && leftSided.getaAction() > 0) {
                            showThreeDots(leftSided.getaId(), leftSided.getmId(), leftSided.gettId(), leftSided.getbTitle(), leftSided.getAtitle(), view, leftSided.getaAction());
                        } else {
                            gotoAction(leftSided.getaAction(), leftSided.getAtitle());
                        }
                    }
                });
                bottom1.setVisibility(View.INVISIBLE);
            } else {
                a_dots.setVisibility(View.GONE);
                bottom1.setVisibility(View.VISIBLE);
                bottom1.findViewById(R.id.b_dots).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (leftSided.getAction() < 100 && leftSided.getaAction() > 0) {
                            showThreeDots(leftSided.getaId(), leftSided.getmId(), leftSided.gettId(), leftSided.getbTitle(), leftSided.getAtitle(), view, leftSided.getAction());
                        } else {
                            gotoAction(leftSided.getaAction(), leftSided.getAtitle());
                        }

                    }
                });
            }
            // The "see more" label is rewritten only when isShowAll is set. Otherwise it keeps the
            // default set at the top of bind.
            if (leftSided.isAshowMore()) {
                a_more.setVisibility(View.VISIBLE);
                if (leftSided.isShowAll()) {
                    a_more.setText(Localize.translate("app_en_voir_plus"));
                }
                // For action 999 the title also becomes a link to the theme page for tId. The
                // title listener was cleared at the start of bind, so other actions leave it
                // without one.
                if (leftSided.getaAction() == 999) { // action theme INSPI goto page theme inspi
                    a_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoActionThemeInspi(leftSided.gettId());
                        }
                    });
                }
                // The "see more" button checks actions in order: 1 to 99 opens the quick action
                // menu, 999 opens the theme page for tId, and anything else goes to gotoAction.
                a_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (leftSided.getaAction() < 100 && leftSided.getaAction() > 0) {
                            showThreeDots(leftSided.getaId(), leftSided.getmId(), leftSided.gettId(), leftSided.getbTitle(), leftSided.getAtitle(), view, leftSided.getaAction());
                        } else if (leftSided.getaAction() == 999) { // action theme INSPIRATION goto page theme inspi
                            gotoActionThemeInspi(leftSided.gettId());
                        } else {
                            gotoAction(leftSided.getaAction(), leftSided.getAtitle());
                        }
                    }
                });
            } else {
                a_more.setVisibility(View.GONE);
            }
        } else if (this.data instanceof FeedActionButton) {
            FeedActionButton button = (FeedActionButton) this.data;

            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            a_beforeTitle.setVisibility(View.GONE);
            a_title.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
            preferencesTitleTextView.setVisibility(View.GONE);
            preferencesButton.setVisibility(View.VISIBLE);

            if (button.getType() == FeedActionButton.Type.LOGIN) {
                preferencesButtonTextView.setText(Localize.translate("app_account_se_connecter"));
                preferencesButtonTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Login first logs out the current account, then starts LoginActivity with
                        // NEW_TASK and CLEAR_TASK and finishes the current activity, so the back
                        // stack starts from the login screen.
                        Application.getInstance().getAccount().logout();

                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.r_in, R.anim.r_out);
                        ((Activity) getContext()).finish();
                    }
                });
            } else if (button.getType() == FeedActionButton.Type.PREFERENCES) {
                // The preferences type shows a title above the button and opens
                // SettingsPreferencesActivity with a slide transition.
                preferencesTitleTextView.setText(Localize.translate("app_preference_button_title"));
                preferencesTitleTextView.setVisibility(View.VISIBLE);

                preferencesButtonTextView.setText(Localize.translate("app_personalize_my_preferences"));
                preferencesButtonTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getContext(), SettingsPreferencesActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                        ((Activity) getContext()).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                });


            } else if (button.getType() == FeedActionButton.Type.CONFIRM_EMAIL) {
                preferencesTitleTextView.setText(Localize.translate("app_confirm_email_title"));
                preferencesTitleTextView.setVisibility(View.VISIBLE);

                preferencesButtonTextView.setText(Localize.translate("app_confirm_email_message"));
                preferencesButtonTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Email confirmation calls the API asynchronously. When it finishes, a
                        // success alert is shown, and dismissing it reloads MainActivity's content
                        // if the static activity reference and the activity it returns are both
                        // non-null.
                        new SelrinoAPI().emailConfirmation(new SelrinoAPIInterface() {

                            @Override
                            public void onFinish(String response) {
                                String message = Localize.translate("app_confirm_email_success");
                                Utils.displayAlert(context, "", message, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (MainActivity.mActivityRef != null) {
                                            MainActivity mainActivity = (MainActivity) MainActivity.mActivityRef.get();
                                            if (mainActivity != null) {
                                                mainActivity.loadContent(true, false);
                                            }
                                        }
                                    }
                                }, false);
                            }
                        }).execute();
                    }
                });
            }

            /*Fill theme color + padding*/
            preferencesButton.setBackgroundResource(R.color.colorPrimaryDark);
            // This styling runs for every feed action type and resets what the default-location
            // branch changes: dark background, white outlined button, zero margins and 40dp
            // vertical padding.
            preferencesButtonTextView.setBackgroundResource(R.drawable.rounded_white_empty);
            preferencesButtonTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            ((RelativeLayout.LayoutParams) preferencesButton.getLayoutParams()).setMargins(0, 0, 0, 0);
            preferencesButton.setPadding(0, Utils.dpToPx(40, context), 0, Utils.dpToPx(40, context));
        } else if (this.data instanceof DefaultLocationButton) {
            final DefaultLocationButton defaultLocationButton = (DefaultLocationButton) this.data;

            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            a_beforeTitle.setVisibility(View.GONE);
            a_title.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
            preferencesButton.setVisibility(View.VISIBLE);

            preferencesButtonTextView.setText(defaultLocationButton.getCityName());
            preferencesButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap first calls setArea on the button's model. MainActivity then updates
                    // the user location, but only when the context really is a MainActivity.
                    defaultLocationButton.setArea();

                    if (context instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getContext();
                        mainActivity.setUserLocationFromManager();
                    }
                }
            });

            // White background, red outlined button, a 10dp top margin and no padding. These
            // overwrite the styling a feed action button may have left on this holder.
            preferencesButton.setBackgroundResource(R.color.colorWhite);
            preferencesButtonTextView.setBackgroundResource(R.drawable.rounded_red_empty);
            preferencesButtonTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preferencesButton.getLayoutParams();
            layoutParams.setMargins(0, Utils.dpToPx(10, context), 0, Utils.dpToPx(0, context));
            preferencesButton.setLayoutParams(layoutParams);
            preferencesButton.setPadding(0, 0, 0, 0);
        } else if (data instanceof Illustration) {
            Illustration illustrationObject = (Illustration) this.data;

            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            a_beforeTitle.setVisibility(View.GONE);
            a_title.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
            preferencesButton.setVisibility(View.GONE);

            // The illustration is a local drawable resource, and only that image is shown.
            illustration.setImageResource(illustrationObject.getSrc());
            illustration.setVisibility(View.VISIBLE);
        } else if (data instanceof MessageTitle) {
            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            a_beforeTitle.setVisibility(View.GONE);
            a_title.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
            preferencesButton.setVisibility(View.GONE);

            message.setVisibility(View.VISIBLE);
            MessageTitle messageTitle = (MessageTitle) this.data;
            if (messageTitle.getSize() != null) {
                message.setTextSize(messageTitle.getSize());
            }
            message.setText(Html.fromHtml(messageTitle.getMessage()));
        } else if (data instanceof Search) {
            item.setVisibility(View.GONE);
            big_ad.setVisibility(View.GONE);
            big_title.setVisibility(View.GONE);
            top_to_bottom.setVisibility(View.GONE);
            right_sided.setVisibility(View.GONE);
            item1.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            a_beforeTitle.setVisibility(View.GONE);
            a_dots.setVisibility(View.GONE);
            a_more.setVisibility(View.GONE);
            preferencesButton.setVisibility(View.GONE);

            message.setVisibility(View.GONE);

            searchHistoryAdapter.notifyDataSetChanged();
            if (Application.getInstance().searches.history.isEmpty()) {
                a_title.setVisibility(View.GONE);
                searchHistoryRecyclerView.setVisibility(View.GONE);
            } else {
                a_title.setText(Localize.translate("app_seach_history_title"));
                a_title.setVisibility(View.VISIBLE);
                searchHistoryRecyclerView.setVisibility(View.VISIBLE);

            }
            // On the first row the inspector image is shown. On later rows the shadow is shown.
            if (index == 0) {
                inspectorImageView.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.VISIBLE);
            }

        }

        // The before-title is shown exactly when it has text. This covers branches that set text
        // and those that left it cleared from the reset.
        if (a_beforeTitle.getText().equals("")) {
            a_beforeTitle.setVisibility(View.GONE);
        } else {
            a_beforeTitle.setVisibility(View.VISIBLE);
        }

        // This runs last so that it overrides whatever shadow choice the branch made.
        if (index == 0 || noShadow) {
            shadow.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shows a popup menu anchored on view. type chooses which follow targets are
     * offered: 1 for inspiration themes by id, 2 for tags by id, 3 for businesses by id plus a
     * report entry, and 4 for a theme by tId and a business by id. Any other type adds no items.
     * Every item handler finishes by hiding the tab overlay.
     */
    private void showThreeDots(final String id, final String mId, final String tId, final String bTitle, final String title, View view, final int type) {

        final QuickAction quickAction = new QuickAction(getContext());

        // Menu entry 1 follows or unfollows the theme, depending on the account's current state.
        // Entry 2 opens the results preferences.
        if (type == 1) { // Inspiration themes
            if (Application.getInstance().getAccount().isFollowingInspiTheme(Utils.getInteger(id))) {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_ne_plus_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            } else {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            }
            quickAction.addActionItem(new ActionItem(2, Localize.translate("app_personnalise_resultats"), ContextCompat.getDrawable(getContext(), R.drawable.settings_black)));

            // The follow state is checked again at tap time, so the action matches the account's
            // state at that moment and not when the menu was built.
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (actionId == 1) {
                        if (Application.getInstance().getAccount().isFollowingInspiTheme(Utils.getInteger(id))) {
                            ((MainActivity) getContext()).unFollowInspiTheme(id, title);
                        } else {
                            ((MainActivity) getContext()).followInspiTheme(id, title);
                        }
                    }
                    if (actionId == 2) {
                        Intent i = new Intent(getContext(), SettingsPreferencesActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                        ((Activity) getContext()).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                    tabFragment.showOverlay(false);
                }
            });
        } else if (type == 2) {
            // Same two entries as type 1, but the id is checked and followed as a tag.
            if (Application.getInstance().getAccount().isFollowingTag(Utils.getInteger(id))) {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_ne_plus_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            } else {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            }
            quickAction.addActionItem(new ActionItem(2, Localize.translate("app_personnalise_resultats"), ContextCompat.getDrawable(getContext(), R.drawable.settings_black)));

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (actionId == 1) {
                        if (Application.getInstance().getAccount().isFollowingTag(Utils.getInteger(id))) {
                            ((MainActivity) getContext()).unFollowTag(id, title);
                        } else {
                            ((MainActivity) getContext()).followTag(id, title);
                        }
                    }
                    if (actionId == 2) {
                        Intent i = new Intent(getContext(), SettingsPreferencesActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                        ((Activity) getContext()).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                    tabFragment.showOverlay(false);
                }
            });
        } else if (type == 3) {
            // Business menu with three entries: follow toggle, report a problem through
            // gotoHelp(mId), and results preferences.
            if (Application.getInstance().getAccount().isFollowingBusiness(Utils.getInteger(id))) {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_ne_plus_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            } else {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            }
            quickAction.addActionItem(new ActionItem(2, Localize.translate("app_signale_un_probleme"), ContextCompat.getDrawable(getContext(), R.drawable.signale)));
            quickAction.addActionItem(new ActionItem(3, Localize.translate("app_personnalise_resultats"), ContextCompat.getDrawable(getContext(), R.drawable.settings_black)));

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (actionId == 1) {
                        if (Application.getInstance().getAccount().isFollowingBusiness(Utils.getInteger(id))) {
                            ((MainActivity) getContext()).unFollowBusiness(id, title);
                        } else {
                            ((MainActivity) getContext()).followBusiness(id, title);
                        }
                    } else if (actionId == 2) {
                        ((MainActivity) getContext()).gotoHelp(mId);
                    } else if (actionId == 3) {
                        Intent i = new Intent(getContext(), SettingsPreferencesActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                        ((Activity) getContext()).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                    tabFragment.showOverlay(false);
                }
            });
        } else if (type == 4) {
            // Type 4 combines the theme named by tId with the business named by id. The business
            // entry is added only when id is non-empty, and it is labelled with bTitle, not title.
            if (Application.getInstance().getAccount().isFollowingInspiTheme(Utils.getInteger(tId))) {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_ne_plus_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            } else {
                quickAction.addActionItem(new ActionItem(1, Localize.translate("app_suivre") + " \"" + title + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
            }
            // The business follow state is read before the id check, but it is used only when id
            // is non-empty.
            boolean isFollow = Application.getInstance().getAccount().isFollowingBusiness(Utils.getInteger(id));
            if (!id.equals("")) {
                if (isFollow) {
                    quickAction.addActionItem(new ActionItem(2, Localize.translate("app_ne_plus_suivre") + " \"" + bTitle + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
                } else {
                    quickAction.addActionItem(new ActionItem(2, Localize.translate("app_suivre") + " \"" + bTitle + "\"", ContextCompat.getDrawable(getContext(), R.drawable.flag)));
                }
            }
            quickAction.addActionItem(new ActionItem(3, Localize.translate("app_signale_un_probleme"), ContextCompat.getDrawable(getContext(), R.drawable.signale)));
            quickAction.addActionItem(new ActionItem(4, Localize.translate("app_personnalise_resultats"), ContextCompat.getDrawable(getContext(), R.drawable.settings_black)));

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (actionId == 1) {
                        // Each follow action is skipped for an empty id, so tapping an entry whose
                        // target is missing only hides the overlay.
                        if (!tId.equals("")) {
                            if (Application.getInstance().getAccount().isFollowingInspiTheme(Utils.getInteger(tId))) {
                                ((MainActivity) getContext()).unFollowInspiTheme(tId, title);
                            } else {
                                ((MainActivity) getContext()).followInspiTheme(tId, title);
                            }
                        }
                    } else if (actionId == 2) {
                        if (!id.equals("")) {
                            if (Application.getInstance().getAccount().isFollowingBusiness(Utils.getInteger(id))) {
                                ((MainActivity) getContext()).unFollowBusiness(id, bTitle);
                            } else {
                                ((MainActivity) getContext()).followBusiness(id, bTitle);
                            }
                        }
                    } else if (actionId == 3) {
                        ((MainActivity) getContext()).gotoHelp(mId);
                    } else if (actionId == 4) {
                        Intent i = new Intent(getContext(), SettingsPreferencesActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                        ((Activity) getContext()).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                    tabFragment.showOverlay(false);
                }
            });
        }


        // The overlay is shown just before the menu opens. Both the item handlers and the dismiss
        // listener hide it again, so whichever path closes the menu also removes the overlay.
        tabFragment.showOverlay(true);

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabFragment.showOverlay(false);
            }
        });

        // show on btn
        quickAction.show(view);
    }

    /**
     * Hands the action code and title to MainActivity.setFilters.
     */
    private void gotoAction(int action, String title) {
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.setFilters(action, title);
    }

    /**
     * Opens MainActivity's inspiration theme page for the given tag id.
     */
    private void gotoActionThemeInspi(String tagId) {
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.openThemeInspi(tagId);
    }

    /**
     * Counts an impression for each carousel child that still overlaps the visible area. A first
     * child whose right edge is left of 0 is skipped. A last child whose left edge is past the
     * list's width is skipped. Example: four children, child 0 with right -10 and child 3 with
     * left 1100 in a 1080px list, so children 1 and 2 are recorded. Only the first and last
     * children are checked this way.
     */
    public void sendStats(RecyclerView recyclerView) {
        int firstIndex = 0;
        if (recyclerView.getChildAt(0).getRight() < 0) {
            firstIndex = 1;
        }
        int lastIndex = recyclerView.getChildCount() - 1;
        if (recyclerView.getChildAt(lastIndex).getLeft() > recyclerView.getWidth()) {
            lastIndex--;
        }

        for (int i = firstIndex; i <= lastIndex; i++) {
            View child = recyclerView.getChildAt(i);
            // Only children tagged with a String id are counted. A visible item1 inside the child
            // records a mirette stat, and a visible ad1 records a campaign stat instead.
            if (child.getTag() != null && (child.getTag() instanceof String)) {
                String id = (String) child.getTag();
                StatsDB statsDb = ((Application) getContext().getApplicationContext()).statsDb;
                if (child.findViewById(R.id.item1) != null && child.findViewById(R.id.item1).getVisibility() == View.VISIBLE) {
                    statsDb.createNewStat(getContext(), id, true, false, false, null);
                } else if (child.findViewById(R.id.ad1) != null && child.findViewById(R.id.ad1).getVisibility() == View.VISIBLE) {
                    statsDb.createNewStatCampaign(getContext(), id, true, null);
                }
            }
        }
    }

    /**
     * Returns the context passed to the constructor. Callers cast it to MainActivity or Activity.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Opens a news item. Custom news opens its slug as a URL in WebActivity. Otherwise every field
     * is passed to NewsActivity, and the id is added only when it is non-null. Both paths finish
     * with the same transition on MainActivity.
     */
    public void openNewsActivity(
            String id,
            String mainTitle,
            String title,
            String text,
            String img,
            String slug,
            String copyright,
            String videoUrl,
            String buttonUrl,
            String buttonName,
            boolean customNews
    ) {
        Log.i("HorizontalViewHolder", "openNewsActivity");
        if (customNews) {
            Intent intent = new Intent(context.getApplicationContext(), WebActivity.class);
            intent.putExtra("url", slug);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context.getApplicationContext(), NewsActivity.class);

            if (id != null) {
                intent.putExtra("id", id);
            }
            intent.putExtra("mainTitle", mainTitle);
            intent.putExtra("title", title);
            intent.putExtra("text", text);
            intent.putExtra("img", img);
            intent.putExtra("slug", slug);
            intent.putExtra("copyright", copyright);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("buttonUrl", buttonUrl);
            intent.putExtra("buttonName", buttonName);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        ((MainActivity) context).overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * True only when the tab has a type, the list is a MIRETTE_SLIDER and its aAction is -1. For
     * example, a MIRETTE_SLIDER with aAction 3 returns false, and the callers then route by the
     * action instead.
     */
    private boolean shouldShowSeeMoreOption(MirettesArrayList list) {
        return (tabFragment.getTabType() != null
                && list.getSliderType() != null
                && list.getSliderType() == SliderType.MIRETTE_SLIDER
                && list.getaAction() == -1);
    }
}
