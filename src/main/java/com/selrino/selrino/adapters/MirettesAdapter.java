/*
 * Binds a MirettesArrayList into a RecyclerView as three row kinds: regular cards, square ads and
 * section headers, chosen per position in getItemViewType and inflated in onCreateViewHolder.
 * setData swaps the backing list, while getItemCount and getMirette cap a search-tab slider at
 * MAX_MIRETTES_BY_SLIDER rows and turn the last row into a synthetic see-more cell.
 * onBindViewHolder fills a card as a placeholder, a see-more button, a content card, a banner ad
 * or a weather tile, and attaches click listeners that open detail, share, profiling, web or
 * slider screens depending on what kind of Activity the stored Context is. setFavorite updates the
 * local favorites, logs an interest mark and sends the change to the server, but only for a
 * logged-in account.
 */
package com.selrino.selrino.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.selrino.selrino.Application;
import com.selrino.selrino.DetailActivity;
import com.selrino.selrino.DetailCompatActivity;
import com.selrino.selrino.FavActivity;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.ProfilingActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.ShareAllActivity;
import com.selrino.selrino.SliderActivity;
import com.selrino.selrino.WebActivity;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.Weather;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.DataManager;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.enumerations.OverlayType;
import com.selrino.selrino.enumerations.RefererType;
import com.selrino.selrino.enumerations.SliderType;
import com.selrino.selrino.enumerations.TabType;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.viewholders.MirettesViewholder;
import com.selrino.selrino.viewholders.SectionViewHolder;
import com.selrino.selrino.viewholders.SquareAdViewHolder;

/**
 * The Context given to the constructor is kept for the adapter's whole life and steers navigation:
 * click handlers test it against MainActivity, DetailActivity, FavActivity or a plain Activity and
 * call the matching screen methods.
 */
public class MirettesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts as an empty list so getItemCount returns zero before setData is called; setData
     * replaces it by reference, so the adapter and the caller share one list object.
     */
    private MirettesArrayList<Mirette> mirettesArrayList = new MirettesArrayList<>();
    /**
     * Target decode size in pixels for card pictures, passed to Fresco ResizeOptions; width and
     * height are converted once in the constructor from 70 dp and 160 dp.
     */
    private int width;
    private int height;
    /**
     * Row cap for search-tab sliders: getMirette turns index 9 (MAX - 1) into the see-more cell,
     * so at most 9 real items appear in a capped slider.
     */
    public static final int MAX_MIRETTES_BY_SLIDER = 10;
    /**
     * In this class it is read only when a card is tapped while the Context is a DetailActivity,
     * to build a SIMILAR referer from its id, so it must be set before such taps.
     */
    public Referer referer;
    /**
     * Only TabType.SEARCH can enable the row cap in shouldShowSeeMoreOptionSlider; a null value
     * leaves every item shown.
     */
    public TabType tabType;
    /**
     * When true, card backgrounds get a second tint instead of white at the end of the card
     * binding.
     */
    public boolean isSimilar = false;

    /**
     * The dp-to-pixel conversion happens once here, so binding does not repeat it for every row.
     */
    public MirettesAdapter(Context c) {
        this.context = c;
        this.width = Utils.dpToPx(70,c);
        this.height = Utils.dpToPx(160,c);
    }

    /**
     * Compares by identity, not equals: passing the same list instance again after editing it
     * triggers no refresh, so callers that change the list in place must notify the adapter
     * themselves.
     */
    public void setData(MirettesArrayList<Mirette> mirettes){
        if(mirettesArrayList != mirettes) {
            mirettesArrayList = mirettes;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A literal id of "section" gives type 2 and is tested before the square-ad flag, so an
        // item that is both counts as a header; everything else, including the synthetic see-more
        // item, ends at type 0 unless it is a square ad.
        if(getMirette(position).getId().equals("section")){
            return 2;
        }
        else if(getMirette(position).isSquareAd()){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Each layout type must contain a view with id position, because its tag is set here
        // unconditionally; it lets code holding a child view look up the adapter position of its
        // row.
        viewHolder.itemView.findViewById(R.id.position).setTag(position);
        final Mirette mirette = getMirette(position);
        // Holders are recycled, so the row tag is cleared first; within the card branch only
        // content cards and banner ads set it back to the item id.
        viewHolder.itemView.setTag(null);

        if(viewHolder.getItemViewType() == 0) {
            final MirettesViewholder holder = (MirettesViewholder) viewHolder;
            // Resets the flip rotation and cancels any running animation on both weather faces,
            // because a recycled holder may still carry that state from a previous weather
            // binding.
            holder.weather.setRotationY(0);
            holder.weatherSponso.setRotationY(0);
            if (holder.weather.getAnimation() != null) {
                holder.weather.getAnimation().cancel();
            }
            if (holder.weatherSponso.getAnimation() != null) {
                holder.weatherSponso.getAnimation().cancel();
            }

            // An id of "-1" marks a placeholder: the card area is made INVISIBLE rather than GONE,
            // so the row keeps its layout space while showing nothing.
            if(mirette.getId() != null && mirette.getId().equals("-1")){
                holder.item1.setVisibility(View.INVISIBLE);
                holder.ad_container.setVisibility(View.GONE);
                holder.seeMore.setVisibility(View.GONE);
                holder.weather.setVisibility(View.GONE);
                holder.weatherSponso.setVisibility(View.GONE);
            } else if (!mirette.isWeather()) {

                holder.weather.setVisibility(View.GONE);
                holder.weatherSponso.setVisibility(View.GONE);

                // See-more cell: a getClick value of -1 shows the see-all label and opens the
                // whole list; any other value shows the see-more label and is passed to
                // MainActivity as a filter together with the list title.
                if(mirette.isSeeMore()){
                    holder.item1.setVisibility(View.GONE);
                    holder.ad_container.setVisibility(View.GONE);
                    holder.seeMore.setVisibility(View.VISIBLE);
                    if(mirette.getClick() == -1) ((TextView) holder.seeMore.findViewById(R.id.seeMoreP1)).setText(Localize.translate("app_mirette_see_all"));
                    else ((TextView) holder.seeMore.findViewById(R.id.seeMoreP1)).setText(Localize.translate("app_mirette_see_more"));
                    holder.seeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's Context is cast to MainActivity without a check, so this
                            // cell is meant for lists hosted in that Activity.
                            if(mirette.getClick() == -1){
                                ((MainActivity) v.getContext()).openMore(mirettesArrayList);
                            } else {
                                ((MainActivity) v.getContext()).setFilters(mirette.getClick(), mirettesArrayList.getAtitle());
                            }
                        }
                    });
                } else if(mirette.getAd().equals("")) {
                    // An empty ad string means a regular content card; a non-empty one is treated
                    // as a banner image URL in the last branch.
                    holder.item1.setVisibility(View.VISIBLE);
                    holder.ad_container.setVisibility(View.GONE);
                    holder.seeMore.setVisibility(View.GONE);

                    /* PICTURE */
                    if(!mirette.getPictureUrl().equals("")) {
                        // Decoding at the width by height target limits memory per picture;
                        // passing the old controller lets Fresco reuse it when the holder is
                        // recycled.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mirette.getPictureUrl()))
                                .setResizeOptions(new ResizeOptions(width, height))
                                .build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(holder.imgBg1.getController())
                                .setImageRequest(imageRequest)
                                .build();
                        holder.imgBg1.setController(controller);
                    } else {
                        // Clearing the controller stops a recycled row from still showing the
                        // previous item's picture.
                        holder.imgBg1.setController(null);
                    }
                    /* PICTURE */
	                /* TIME */
                    if(mirette.getShowDate()) {
                        // hasDate picks the two-date layout with start and end date and time;
                        // otherwise only the end date and time appear in the single layout. Each
                        // value gets a leading space as a separator after its label.
                        if (mirette.hasDate()) {
                            holder.dateSignle1.setVisibility(View.GONE);
                            holder.dateDouble1.setVisibility(View.VISIBLE);
                            holder.dateFrom1.setText(" " + mirette.getFrom());
                            holder.dateFromTime1.setText(" " + mirette.getFromTime());
                            holder.dateTo1.setText(" " + mirette.getTo());
                            holder.dateToTime1.setText(" " + mirette.getToTime());
                        } else { // just one date
                            holder.dateSignle1.setVisibility(View.VISIBLE);
                            holder.dateDouble1.setVisibility(View.GONE);
                            holder.date1.setText(" " + mirette.getTo());
                            holder.dateTime1.setText(" " + mirette.getToTime());
                        }
                    } else {
                        holder.dateSignle1.setVisibility(View.GONE);
                        holder.dateDouble1.setVisibility(View.GONE);
                    }

                    // An empty hour string hides the hour label so the price and badge rules below
                    // can react to its absence.
                    if(!mirette.getHour().equals("")) {
	                    holder.hour1.setVisibility(View.VISIBLE);
                        holder.hour1.setText(mirette.getHour());
                    }
                    else {
                        holder.hour1.setVisibility(View.GONE);
                    }
	                if(!mirette.getPrice().equals("")) {
		                holder.price1.setVisibility(View.VISIBLE);
		                holder.price1.setText(mirette.getPrice());
                        // Price placement depends on the hour label just set above, so the hour
                        // block must run first: with no hour the price gets 6 dp left padding and
                        // a 15 dp margin; beside an hour it gets 12 dp padding and a -7 dp margin
                        // that pulls it over the hour's edge.
                        if(holder.hour1.getVisibility() == View.GONE) {
                            holder.price1.setPadding(Utils.dpToPx(6, context),holder.price1.getPaddingTop(),holder.price1.getPaddingRight(),holder.price1.getPaddingBottom());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.price1.getLayoutParams();
                            params.leftMargin = Utils.dpToPx(15, context);
                            holder.price1.setLayoutParams(params);
                        }else{
                            holder.price1.setPadding(Utils.dpToPx(12, context),holder.price1.getPaddingTop(),holder.price1.getPaddingRight(),holder.price1.getPaddingBottom());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.price1.getLayoutParams();
                            params.leftMargin = Utils.dpToPx(-7, context);
                            holder.price1.setLayoutParams(params);
                        }
	                }
	                else {
		                holder.price1.setVisibility(View.GONE);
	                }
	                // With the NEW badge shown, the hour, or the price when there is no hour, is
	                // anchored right of the badge with extra padding and a negative margin; the
	                // params type is checked first, so a parent that is not a RelativeLayout is
	                // left alone.
	                if(mirette.getIsNew()) {
		                holder.isNew.setVisibility(View.VISIBLE);
		                holder.isNew.setText("NEW");
			            if(!mirette.getHour().equals("")){
				            if((holder.hour1.getLayoutParams() != null) && (holder.hour1.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
					            holder.hour1.setPadding(Utils.dpToPx(12, context),holder.hour1.getPaddingTop(),holder.hour1.getPaddingRight(),holder.hour1.getPaddingBottom());
					            ((RelativeLayout.LayoutParams) holder.hour1.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, holder.isNew.getId());
                                ((RelativeLayout.LayoutParams) holder.hour1.getLayoutParams()).leftMargin = Utils.dpToPx(-9, context);
				            }
			            }
			            if(mirette.getHour().equals("") && (!mirette.getPrice().equals(""))){
				            if((holder.price1.getLayoutParams() != null) && (holder.price1.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
					            holder.price1.setPadding(Utils.dpToPx(12, context),holder.price1.getPaddingTop(),holder.price1.getPaddingRight(),holder.price1.getPaddingBottom());
					            ((RelativeLayout.LayoutParams) holder.price1.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, holder.isNew.getId());
                                ((RelativeLayout.LayoutParams) holder.price1.getLayoutParams()).leftMargin = Utils.dpToPx(-7, context);
				            }
			            }
	                }
	                else {
		                // Removes the hour's anchor to the badge and zeroes its margin, since a
		                // recycled holder may keep both from an item that had the badge.
		                holder.isNew.setVisibility(View.GONE);
		                ((RelativeLayout.LayoutParams) holder.hour1.getLayoutParams()).removeRule(RelativeLayout.RIGHT_OF);
		                ((RelativeLayout.LayoutParams) holder.hour1.getLayoutParams()).leftMargin = 0;
	                }
	                /* TIME */

                    if(mirette.getIcon() != -1) {
	                    // An icon value of -1 means no type icon; any other value is used as a
	                    // drawable resource id.
	                    holder.imgType1.setVisibility(View.VISIBLE);
                        holder.imgType1.setImageResource(mirette.getIcon());
                    }
                    else {
	                    holder.imgType1.setVisibility(View.GONE);
                    }

                    // The star reflects the item's own favorite flag, set again on every bind so
                    // recycled holders show the right state.
                    if (mirette.isUserFavorite()) {
                        holder.btnFollow1.setImageResource(R.drawable.star_fill);
                    } else {
                        holder.btnFollow1.setImageResource(R.drawable.star_empty);
                    }

                    holder.btnFollow1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each host Activity handles favorites with its own methods; the
                            // item's flag and the star icon change only when that call returns
                            // true, so a refused change leaves the UI as it was.
                            if (context instanceof MainActivity) {
                                if(mirette.isUserFavorite()){
                                    boolean isok = ((MainActivity) context).unFavourite(mirette, v);
                                    if(isok){
                                        mirette.setUserFavorite(false);
                                        holder.btnFollow1.setImageResource(R.drawable.star_empty);
                                    }
                                } else {
                                    boolean isok = ((MainActivity) context).favourite(mirette, v);
                                    if(isok){
                                        mirette.setUserFavorite(true);
                                        holder.btnFollow1.setImageResource(R.drawable.star_fill);
                                    }
                                }
                            } else if (context instanceof DetailActivity) {
                                if(mirette.isUserFavorite()){
                                    boolean isok = ((DetailCompatActivity) context).removeFavorite(mirette.getId(), holder.btnFollow1);
                                    if(isok){
                                        mirette.setUserFavorite(false);
                                        holder.btnFollow1.setImageResource(R.drawable.star_empty);
                                    }
                                } else {
                                    boolean isok = ((DetailCompatActivity) context).addFavorite(mirette.getId(), holder.btnFollow1);
                                    if(isok){
                                        mirette.setUserFavorite(true);
                                        holder.btnFollow1.setImageResource(R.drawable.star_fill);
                                    }
                                }
                            } else if (context instanceof FavActivity) {
                                if(mirette.isUserFavorite()){
                                    boolean isok = ((FavActivity) context).unFavourite(mirette);
                                    if(isok){
                                        mirette.setUserFavorite(false);
                                        holder.btnFollow1.setImageResource(R.drawable.star_empty);
                                    }
                                } else {
                                    boolean isok = ((FavActivity) context).favourite(mirette);
                                    if(isok){
                                        mirette.setUserFavorite(true);
                                        holder.btnFollow1.setImageResource(R.drawable.star_fill);
                                    }
                                }
                            } else {
                                // Any other host uses this adapter's setFavorite, which returns
                                // false and shows the not-connected overlay when the user is
                                // logged out.
                                if(mirette.isUserFavorite()){
                                    boolean isok = setFavorite(mirette, v, false);
                                    if(isok){
                                        mirette.setUserFavorite(false);
                                        holder.btnFollow1.setImageResource(R.drawable.star_empty);
                                    }
                                } else {
                                    boolean isok = setFavorite(mirette, v, true);
                                    if(isok){
                                        mirette.setUserFavorite(true);
                                        holder.btnFollow1.setImageResource(R.drawable.star_fill);
                                    }
                                }
                            }
                        }
                    });

                    /* CLICK ON SHARE MIRETTE */
                    holder.btnSend1.setVisibility(View.VISIBLE);
                    holder.btnSend1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share screen receives id, square picture, title, slug and
                            // description as extras; NEW_TASK is set because the start may come
                            // from a Context that is not an Activity.
                            Intent intent = new Intent(context.getApplicationContext(), ShareAllActivity.class);
                            intent.putExtra("id", mirette.getId());
                            intent.putExtra("squarePictureUrl", mirette.getSquarePictureUrl());
                            intent.putExtra("title", mirette.getTitle());
                            intent.putExtra("slug", mirette.getSlug());
                            intent.putExtra("description", mirette.getDescription());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // The bottom-in transition needs an Activity, so it is played only
                            // when the Context is one; other Contexts start the share screen
                            // without it.
                            if(context instanceof MainActivity){
                                ((MainActivity)context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                            } else if(context instanceof DetailActivity){
                                ((DetailActivity)context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                            } else if(context instanceof FavActivity){
                                ((FavActivity)context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                            } else if(context instanceof Activity){
                                ((Activity)context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                            }
                        }
                    });
                    /* CLICK ON SHARE MIRETTE */

	                // profiling
	                if (mirette.getProfiling() != null && !mirette.getProfiling().isEmpty()) {
		                // The profiling button is shown only for a non-null, non-empty profiling
		                // value; tapping it hands that value to openProfilingSettings.
		                holder.btnProfiling.setVisibility(View.VISIBLE);
		                holder.btnProfiling.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
				                openProfilingSettings(mirette);
			                }
		                });
	                } else {
		                holder.btnProfiling.setVisibility(View.GONE);
	                }

                    // Expired and sponsored markers are set on every bind, in both directions, so
                    // recycled holders do not keep a marker from another item.
                    if (mirette.isExpired()) {
                        holder.imgExpired1.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgExpired1.setVisibility(View.GONE);
                    }

                    if (mirette.isSponsored()) {
                        holder.sponso1.setVisibility(View.VISIBLE);
                    } else {
                        holder.sponso1.setVisibility(View.GONE);
                    }

                    // A linked business name replaces the place name when the item has a business.
                    String name = mirette.getPlaceName();
                    if(mirette.getBusiness() != null){
                        name = mirette.getBusiness().getName();
                    }
                    holder.txtName1.setText(name);
                    holder.txtDescription1.setText(mirette.getTitle());
                    // Distance text is built from the item's location and its distance as a
                    // double.
                    holder.txtDistance1.setupDistance(mirette.getLocation(), mirette.getDistanceAsDouble());

                    // The category colour tints the distance text; a colour string that parseColor
                    // rejects throws, which is caught and logged so binding goes on and the text
                    // keeps whatever colour it had.
                    Category cat = mirette.getCategory(context);
                    if(cat != null){
                        try {
                            holder.txtDistance1.setTextColor(Color.parseColor(cat.getColor()));
                        }catch (Exception e){
                            Log.e("Category Color", "parseColor failed");
                            e.printStackTrace();
                        }
                    }

                    // The id is copied into a final local so the click listener below can capture
                    // it.
                    final String oId = mirette.getId();

                    holder.item1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
	                        // Blocks a second tap on the card before the detail screen opens.
	                        Utils.prevent2Click(holder.item1);
                            // From MainActivity, setStarRefresh is given the id and star view
                            // first, then DetailActivity opens for a result with request code 888,
                            // carrying the item serialized with Gson and the list title.
                            if(context instanceof MainActivity) {

                                ((MainActivity) v.getContext()).setStarRefresh(oId, holder.btnFollow1);

                                Intent intent = new Intent(context.getApplicationContext(), DetailActivity.class);
                                intent.putExtra("id", oId);
                                intent.putExtra("miretteGSON", new Gson().toJson(mirette));
                                intent.putExtra("sliderTitle", mirettesArrayList.getAtitle());
                                ((Activity) context).startActivityForResult(intent, 888);
                                ((Activity) context).overridePendingTransition(R.anim.up, R.anim.down);
                            } else if(context instanceof DetailActivity){

                                // Inside DetailActivity a tap counts as a similar-item click: it
                                // is logged, and a new DetailActivity opens from the application
                                // context with a SIMILAR referer built from this adapter's referer
                                // id.
                                AnalyticsHelper.logEvent(context,AnalyticsHelper.EventName.ClicSimilar, new Bundle());
                                Intent intent = new Intent(context.getApplicationContext(), DetailActivity.class);
                                intent.putExtra("id", oId);
                                intent.putExtra("miretteGSON", new Gson().toJson(mirette));
                                intent.putExtra("referer", new Referer(RefererType.SIMILAR, referer.getRefererId()).toJson());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent);
                                ((DetailActivity) context).overridePendingTransition(R.anim.up, R.anim.down);
                            } else if(context instanceof FavActivity) {
                                // From FavActivity the detail screen opens from the application
                                // context with the list title but no referer and no result.
                                Intent intent = new Intent(context.getApplicationContext(), DetailActivity.class);
                                intent.putExtra("id", oId);
                                intent.putExtra("miretteGSON", new Gson().toJson(mirette));
                                intent.putExtra("sliderTitle", mirettesArrayList.getAtitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent);
                                ((FavActivity) context).overridePendingTransition(R.anim.up, R.anim.down);
                            } else if(context instanceof Activity) {
                                // Any other Activity opens the detail screen with only the id and
                                // serialized item.
                                Intent intent = new Intent(context.getApplicationContext(), DetailActivity.class);
                                intent.putExtra("id", oId);
                                intent.putExtra("miretteGSON", new Gson().toJson(mirette));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.up, R.anim.down);
                            }
                        }
                    });

                    // The item id becomes the row tag so code holding the row view can tell which
                    // item it shows.
                    holder.itemView.setTag(mirette.getId());
                } else {

                    // Banner ad: the ad string is loaded as an image URI with animation autoplay,
                    // so animated images play without further calls.
                    holder.item1.setVisibility(View.GONE);
                    holder.seeMore.setVisibility(View.GONE);
                    holder.ad_container.setVisibility(View.VISIBLE);

                    Uri imageUri = Uri.parse(mirette.getAd());
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(imageUri)
                            .setAutoPlayAnimations(true)
                            .build();
                    holder.ad_image.setController(controller);

                    holder.itemView.setTag(mirette.getId());

                    // With a click URL the banner opens web content; with an empty URL it opens
                    // the whole list in SliderActivity instead.
                    if(!mirette.getUrl().equals("")) {
                        holder.ad_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // showWeatherSponso gets the first chance to handle the URL; only
                                // when it returns false is the tap logged and the URL opened.
                                if(!Utils.showWeatherSponso(context, mirette.getUrl())) {
                                    AnalyticsHelper.logEventShowWebview(context, AnalyticsHelper.WebsiteSource.adMirette);
                                    if (!mirette.getUrl().equals("")) {
                                        // External URLs first target one fixed browser package; if
                                        // that start throws, the package is cleared and the system
                                        // picks any app that handles the URL.
                                        if (mirette.isOpenUrlOutside()) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mirette.getUrl()));
                                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            browserIntent.setPackage("com.android.chrome");
                                            try {
                                                v.getContext().startActivity(browserIntent);
                                            } catch (Exception e) {
                                                browserIntent.setPackage(null);
                                                v.getContext().startActivity(browserIntent);
                                            }
                                        } else {
                                            // Otherwise the URL opens in the in-app WebActivity.
                                            Intent intent = new Intent(v.getContext(), WebActivity.class);
                                            intent.putExtra("url", mirette.getUrl());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            v.getContext().startActivity(intent);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        holder.ad_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Does nothing when already inside SliderActivity, so the slider
                                // cannot stack itself again, and nothing for items flagged
                                // imageSeparator.
                                if (context instanceof SliderActivity){
                                    return;
                                }

                                if(mirette.imageSeparator){
                                    return;
                                }

                                Intent intent = new Intent(v.getContext(), SliderActivity.class);
                                // The title comes from the list's first item, not the tapped one,
                                // and the list itself travels through the static DataManager field
                                // rather than the intent, so a later tap of this kind replaces
                                // what SliderActivity reads.
                                intent.putExtra("title", mirettesArrayList.get(0).getTitle());
                                intent.putExtra("slug", mirettesArrayList.getSlug());
                                DataManager.mirettesArrayListForSliderActivity = mirettesArrayList;
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if(context instanceof Activity){
                                    Activity act = (Activity)context;
                                    act.startActivity(intent);
                                    act.overridePendingTransition(R.anim.in, R.anim.out);
                                } else {
                                    v.getContext().startActivity(intent);
                                }
                            }
                        });
                    }
                }

            } else {
	            // Weather tile: the card, ad and see-more areas are hidden so only the two stacked
	            // weather faces remain.
	            holder.item1.setVisibility(View.GONE);
	            holder.ad_container.setVisibility(View.GONE);
	            holder.seeMore.setVisibility(View.GONE);

                // Both faces stay VISIBLE and overlap; the static TabFragment.weatherSponsoShow
                // flag decides which one is opaque, so alpha alone chooses the face that is seen.
                if(TabFragment.weatherSponsoShow){
                    holder.weather.setVisibility(View.VISIBLE);
                    holder.weather.setAlpha(0.0f);
                    holder.weatherSponso.setVisibility(View.VISIBLE);
                    holder.weatherSponso.setAlpha(1.0f);
                } else {
                    holder.weather.setVisibility(View.VISIBLE);
                    holder.weather.setAlpha(1.0f);
                    holder.weatherSponso.setVisibility(View.VISIBLE);
                    holder.weatherSponso.setAlpha(0.0f);
                }

                String sponsoUrl = "";
                // Sponsored weather is used only when the sponsored list has exactly one entry per
                // row, so index position lines up: with 5 rows and 5 sponsored entries, row 3
                // reads entry 3. Otherwise sponsoUrl stays empty and the sponsored face keeps its
                // earlier content.
                if(mirettesArrayList.getSponsoWeatherMirettes() != null && mirettesArrayList.getSponsoWeatherMirettes().size() == mirettesArrayList.size()) {
                    Mirette m = mirettesArrayList.getSponsoWeatherMirettes().get(position);
                    Weather weather = m.getWeather();
                    sponsoUrl = m.getUrl();
                    Uri imageUri = Uri.parse(weather.getImage());
                    holder.ws_image.setImageURI(imageUri);
                    holder.ws_min.setText(weather.getMin());
                    holder.ws_max.setText(weather.getMax());
                    holder.ws_text.setText(weather.getText());
                    holder.ws_date.setText(weather.getDate());

                    String borderColor = mirettesArrayList.getSponsoWeatherBorderColor();
                    if(borderColor != null && !borderColor.isEmpty()){
                        // mutate gives this view its own drawable state so the stroke does not
                        // spread to other views sharing the same background; the background must
                        // be a GradientDrawable or the cast throws.
                        GradientDrawable background = (GradientDrawable) holder.weatherContainer.getBackground().mutate();
                        // Draws a 5 dp border in the list's sponsored border colour.
                        background.setStroke(Utils.dpToPx(5, context),Color.parseColor(borderColor));
                        holder.weatherContainer.setBackground(background);
                    }
                }

                // The plain face always uses the item's own weather data, so a weather item must
                // carry a Weather object.
                Weather weather = mirette.getWeather();
                Uri imageUri = Uri.parse(weather.getImage());
                holder.w_image.setImageURI(imageUri);

                // Copied into a final local so the click listener can capture it.
                final String urlSponso = sponsoUrl;

                holder.weather.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap follows whichever face is showing: the sponsored URL opens in
                        // WebActivity, or the item's own URL opens with the same
                        // external-or-in-app choice used for banner ads; an empty URL does
                        // nothing.
                        if(TabFragment.weatherSponsoShow){
                            if(!urlSponso.equals("")){
                                AnalyticsHelper.logEventShowWebview(context, AnalyticsHelper.WebsiteSource.weather);
                                Intent intent = new Intent(v.getContext(), WebActivity.class);
                                intent.putExtra("url", urlSponso);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                v.getContext().startActivity(intent);
                            }
                        } else {

                            if(!mirette.getUrl().equals("")){
                                AnalyticsHelper.logEventShowWebview(context, AnalyticsHelper.WebsiteSource.weather);
                                if(mirette.isOpenUrlOutside()){
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mirette.getUrl()));
                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    browserIntent.setPackage("com.android.chrome");
                                    try{
                                        v.getContext().startActivity(browserIntent);
                                    }catch (Exception e){
                                        browserIntent.setPackage(null);
                                        v.getContext().startActivity(browserIntent);
                                    }
                                } else {
                                    Intent intent = new Intent(v.getContext(), WebActivity.class);
                                    intent.putExtra("url", mirette.getUrl());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    v.getContext().startActivity(intent);
                                }
                            }
                        }
                    }
                });

                holder.w_min.setText(weather.getMin());
                holder.w_max.setText(weather.getMax());
                holder.w_text.setText(weather.getText());
                holder.w_date.setText(weather.getDate());
            }

            // Rows are white unless isSimilar picks the other tint.
            int itemColor = Color.parseColor("#ffffff");

            if(isSimilar){
                itemColor = Color.parseColor("#f2eeed");
            }

            try {
                // A fresh mutated copy of the shared drawable is made so the SRC_IN colour filter
                // tints only this row; any failure, including a null drawable, is caught and
                // printed, leaving the old backgrounds in place.
                Drawable image = ContextCompat.getDrawable( context, R.drawable.bkgds_empty).getConstantState().newDrawable().mutate();
                image.setColorFilter(itemColor, PorterDuff.Mode.SRC_IN);
                ImageView imageView = viewHolder.itemView.findViewById(R.id.bg);
                imageView.setImageDrawable(image);
                // The same tinted drawable instance is set on both the card background and the ad
                // background.
                holder.ad_bg.setImageDrawable(image);
            }catch (Exception e){
                e.printStackTrace();
            }

        } else if(viewHolder.getItemViewType() == 1) {
            ((SquareAdViewHolder)viewHolder).bind(context, mirette.getId(), mirette.getAd(), mirette.getUrl(), mirette.isOpenUrlOutside());
        } else {
            ((SectionViewHolder)viewHolder).bind(mirette.getTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type codes must match getItemViewType: 0 inflates the card layout, 1 the square ad
        // layout and any other value the section layout; attachToRoot is false so the RecyclerView
        // adds the view itself.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mirettes_signle, parent, false);
            return new MirettesViewholder(view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.square_ad_layout, parent, false);
            return new SquareAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.section_layout, parent, false);
            return new SectionViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // A capped slider reports exactly MAX_MIRETTES_BY_SLIDER rows: 25 items give 10 rows, 9
        // items plus the see-more cell.
        if(shouldShowSeeMoreOptionSlider()) {
            return MAX_MIRETTES_BY_SLIDER;
        }
        return mirettesArrayList.size();
    }

    private boolean shouldShowSeeMoreOptionSlider() {
        // True only for the SEARCH tab, a MIRETTE_SLIDER or THEME slider type and more than 10
        // items; with exactly 10 items all 10 show and no see-more cell appears. The null checks
        // come first so a missing tab or slider type means no cap.
        return tabType != null && this.mirettesArrayList.getSliderType() != null
                && tabType == TabType.SEARCH && mirettesArrayList.size() > MAX_MIRETTES_BY_SLIDER
        && (mirettesArrayList.getSliderType() == SliderType.MIRETTE_SLIDER ||
                mirettesArrayList.getSliderType() == SliderType.THEME);
    }

    private Mirette getMirette(int position) {

        // The last capped row is a new Mirette with the see-more flag instead of the tenth list
        // item; it is created fresh on each call, so binding sees its default fields.
        if(position == MAX_MIRETTES_BY_SLIDER - 1 && shouldShowSeeMoreOptionSlider()) {
            Mirette mirette = new Mirette();
            mirette.setSeeMore(true);
            return mirette;

        }
        return mirettesArrayList.get(position);
    }

    /**
     * For a logged-in account the local favorites map is updated, an interest mark is logged and
     * the change is sent in the background with an empty callback, returning true without waiting
     * for the server. Otherwise the not-connected overlay is shown and false is returned so
     * callers leave the star unchanged.
     */
    public boolean setFavorite(Mirette mirette, View v, boolean updateFavoriteState) {
        // enregistre le follow du user
        if (Application.getInstance().getAccount().isLoggedIn()) {
            String miretteId = mirette.getId();
            Log.i("MirettesAdapter","save favorite to db");

            // The local map is updated before the request goes out, so it shows the new state even
            // if the server call later fails.
            Application.getInstance().getAccount().getFavorites().put(miretteId, updateFavoriteState);

            InterestMarksManager.addInterestMark(mirette,
                    (updateFavoriteState) ? InterestMark.EventName.AddFavorite : InterestMark.EventName.RemoveFavorite, "");

            // Ids ending in "_i" use the second pair of endpoints and are sent without that
            // suffix, so "42_i" goes out as "42"; other ids go unchanged to the first pair.
            if (!miretteId.endsWith("_i")) {
                // The request arguments are the endpoint name, the API key, the user token, a
                // fixed French locale, the user id and the item id, in that order.
                String apiMethod = (updateFavoriteState) ? "addMirettesfavs" : "delMirettesfavs";
                new WebConnect(new WebConnectInterface() {
                    @Override
                    public void afterWebConnect(String type, String result) {
                    }
                }).execute(apiMethod, ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", Application.getInstance().getAccount().getUserId(), miretteId);
            } else {
                String apiMethod = (updateFavoriteState) ? "adduserinspifavs" : "deluserinspifavs";
                new WebConnect(new WebConnectInterface() {
                    @Override
                    public void afterWebConnect(String type, String result) {
                    }
                }).execute(apiMethod, ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", Application.getInstance().getAccount().getUserId(), miretteId.replace("_i", ""));
            }

            return true;

        } else {
            Utils.showNotConnectedOverlay(context, v, mirette.getId(), OverlayType.FAVORIS);
            return false;
        }
    }

	/**
	 * Starts ProfilingActivity with the item's profiling value; from an Activity it uses request
	 * code 888 and a fade transition, and from any other Context a plain start.
	 */
	private void openProfilingSettings(Mirette mirette) {
		Intent intent = new Intent(context.getApplicationContext(), ProfilingActivity.class);
		intent.putExtra("profiling", mirette.getProfiling());
		if(context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 888);
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}else {
			context.startActivity(intent);
		}
	}
}
