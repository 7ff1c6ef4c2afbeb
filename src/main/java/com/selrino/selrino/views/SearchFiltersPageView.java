/*
 * Shows a search page made of three filter rows (when, where, what) and a validate button, and is
 * hosted by a tab fragment. init inflates the layout and caches the rows. setup must then run
 * before any method that reads tabFragment: it stores the fragment, wires the clicks and paints
 * the first state. Tapping a row opens a filter activity for a result, and the activity's
 * filterOpened flag guards against a second launch. The page moves between full, half and hidden
 * states held in searchEngineStatus, and takes its colours from the header height percentage.
 */
package com.selrino.selrino.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrino.selrino.Application;
import com.selrino.selrino.FilterActivity;
import com.selrino.selrino.FilterTagsActivity;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.SearchEngineStatus;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.SearchPageInterface;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

public class SearchFiltersPageView extends LinearLayout implements LayoutTransition.TransitionListener, SearchPageInterface {

    /**
     * The page starts as FULL_EXPANDED, so a first call to showFullSearchEngine returns at once.
     * Each show or hide method checks this field first and skips the work if the page is already
     * in that state.
     */
    private SearchEngineStatus searchEngineStatus = SearchEngineStatus.FULL_EXPANDED;
    private LinearLayout searchContainer;
    private LinearLayout filtersContainer;
    private LinearLayout when;
    private LinearLayout where;
    private LinearLayout what;
    private RelativeLayout validateSearchContainer;
    private Button validateSearch;
    private View switchPage;

    private TabFragment tabFragment;

    public SearchFiltersPageView(Context context) {
        super(context);
        init();
    }

    /**
     * All three rows use the same child ids (logo, location_container, filter_title,
     * filter_description, arrow_down), so every lookup goes through the row view and never through
     * this view.
     */
    public void init() {
        inflate(getContext(), R.layout.search_filters_page, this);
        this.searchContainer = findViewById(R.id.search_container);
        this.filtersContainer = findViewById(R.id.filters_container);
        this.when = findViewById(R.id.when);
        this.where = findViewById(R.id.where);
        this.what = findViewById(R.id.what);
        this.validateSearchContainer = findViewById(R.id.validate_search_container);
        this.validateSearch = findViewById(R.id.validate_search);
        ((ImageView)this.when.findViewById(R.id.logo)).setImageResource(R.drawable.filter_when);
        ((ImageView)this.where.findViewById(R.id.logo)).setImageResource(R.drawable.filter_where);
        ((ImageView)this.what.findViewById(R.id.logo)).setImageResource(R.drawable.filter_tags);
        // Only the where row shows a location block. updateLocationTextView writes the city name
        // into it, so the other two rows hide theirs.
        this.when.findViewById(R.id.location_container).setVisibility(GONE);
        this.where.findViewById(R.id.location_container).setVisibility(VISIBLE);
        this.what.findViewById(R.id.location_container).setVisibility(GONE);
        this.switchPage = findViewById(R.id.switch_page);
    }

    /**
     * Must be called once after construction and before updateValidateSearchButton or
     * updateSearchEngine, because both read tabFragment.activity. It ends by filling in the
     * labels, the button style and the colours for the current header position.
     */
    public void setup(TabFragment tabFragment) {
        this.tabFragment = tabFragment;
        // In the full state the outer container is not a tap target. showHalfSearchEngine makes it
        // clickable, and its click then asks the search container view to expand again.
        this.searchContainer.setClickable(false);
        this.searchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFiltersPageView.this.tabFragment.getSearchContainerView().showFullSearchEngine();
            }
        });
        this.when.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //If the screen is refreshing or the filter just opened no need to start again an activity
                if (SearchFiltersPageView.this.tabFragment.activity.isRefreshing() || SearchFiltersPageView.this.tabFragment.activity.filterOpened) { return; }
                // The flag is set before the launch so that a second tap, on this row or on
                // another, returns early. Nothing in this class resets it.
                SearchFiltersPageView.this.tabFragment.activity.filterOpened = true;
                SearchFiltersPageView.this.tabFragment.blurActivity();
                Intent filterWhenIntent = new Intent(SearchFiltersPageView.this.tabFragment.activity.getApplicationContext(), FilterActivity.class);
                // The intent carries the orientation, the filter type and the current when value.
                // Request code 1 tells this launch apart from the where launch (2) and the tags
                // launch (3).
                filterWhenIntent.putExtra("orientation", "left");
                filterWhenIntent.putExtra("type", "when");
                filterWhenIntent.putExtra("value", Searches.current.getWhen());
                SearchFiltersPageView.this.tabFragment.activity.startActivityForResult(filterWhenIntent, 1);
                SearchFiltersPageView.this.tabFragment.activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.stay);
            }
        });
        this.where.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //If the screen is refreshing or the filter just opened no need to start again an activity
                if (SearchFiltersPageView.this.tabFragment.activity.isRefreshing() || SearchFiltersPageView.this.tabFragment.activity.filterOpened) { return; }
                SearchFiltersPageView.this.tabFragment.activity.filterOpened = true;
                SearchFiltersPageView.this.tabFragment.blurActivity();
                Intent filterWhereIntent = new Intent(SearchFiltersPageView.this.tabFragment.activity.getApplicationContext(), FilterActivity.class);
                // The orientation is "center" only when the active tab index is 1. Any other
                // index, such as 0 or 2, gives "left".
                if (MainActivity.currentActiveTab.getTabIndex() == 1) {
                    filterWhereIntent.putExtra("orientation", "center");
                } else {
                    filterWhereIntent.putExtra("orientation", "left");
                }
                filterWhereIntent.putExtra("type", "where");
                filterWhereIntent.putExtra("value", Searches.current.getArea());
                SearchFiltersPageView.this.tabFragment.activity.startActivityForResult(filterWhereIntent, 2);
                SearchFiltersPageView.this.tabFragment.activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.stay);
            }
        });
        this.what.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //If the screen is refreshing or the filter just opened no need to start again an activity
                if (SearchFiltersPageView.this.tabFragment.activity.isRefreshing() || SearchFiltersPageView.this.tabFragment.activity.filterOpened) { return; }
                SearchFiltersPageView.this.tabFragment.activity.filterOpened = true;
                SearchFiltersPageView.this.tabFragment.blurActivity();
                // This launch puts no extras on the intent, so FilterTagsActivity gets no current
                // value from here.
                Intent filterTagsIntent = new Intent(SearchFiltersPageView.this.tabFragment.activity.getApplicationContext(), FilterTagsActivity.class);
                SearchFiltersPageView.this.tabFragment.activity.startActivityForResult(filterTagsIntent, 3);
                SearchFiltersPageView.this.tabFragment.activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.stay);
            }
        });
        this.validateSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // These steps run in order. The text query is cleared and pushed to the search
                // container, and the panel collapses to half. Then loadSearchFirstTime is set
                // before loadContent runs, with Searches.locationChangeNeedReloadAll as the reload
                // flag. Last, the colours are refreshed and the search is added to history.
                AnalyticsHelper.logEvent(SearchFiltersPageView.this.tabFragment.activity.getApplicationContext(), AnalyticsHelper.EventName.ClicValidateSearchFilters, new Bundle());
                Searches.current.query  = "";
                SearchFiltersPageView.this.tabFragment.getSearchContainerView().updateQuery();
                SearchFiltersPageView.this.tabFragment.getSearchContainerView().showHalfSearchEngine();
                SearchFiltersPageView.this.tabFragment.activity.loadSearchFirstTime = true;
                SearchFiltersPageView.this.tabFragment.activity.loadContent(Searches.locationChangeNeedReloadAll, true);
                SearchFiltersPageView.this.tabFragment.getSearchContainerView().updateSearchEngine();
                Application.getInstance().searches.addCurrentSearchToHistory();
            }
        });

        this.filtersContainer.getLayoutTransition().addTransitionListener(this);
        ((RelativeLayout)this.when.findViewById(R.id.logo_container)).getLayoutTransition().addTransitionListener(this);
        ((RelativeLayout)this.where.findViewById(R.id.logo_container)).getLayoutTransition().addTransitionListener(this);
        ((RelativeLayout)this.what.findViewById(R.id.logo_container)).getLayoutTransition().addTransitionListener(this);
        ((RelativeLayout)this.where.findViewById(R.id.location_container)).getLayoutTransition().addTransitionListener(this);
        this.validateSearchContainer.getLayoutTransition().addTransitionListener(this);
        this.switchPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFiltersPageView.this.tabFragment.getSearchContainerView().showQueryPage();
            }
        });
        // The page starts in the full state, so the switch is shown. showHalfSearchEngine and
        // hideSearchEngine hide it.
        this.switchPage.setVisibility(VISIBLE);
        // Labels are filled in first. Then updateSearchEngine repaints the colours, and it also
        // restyles the button again.
        this.setupFilters();
        this.updateValidateSearchButton();
        this.updateSearchEngine();
    }

    @Override
    public void updateQuery() {
        //We don't care to update the query in the filters pages
    }

    /**
     * Returns early when init has not yet set the where row. Otherwise it shows
     * Searches.current.cityName in the where row's location text.
     */
    public void updateLocationTextView() {
        if (this.where == null) return;
        View whereLocationContainer = this.where.findViewById(R.id.location_container);
        TextView text = whereLocationContainer.findViewById(R.id.text);
        text.setText(Searches.current.cityName);
    }

    @Override
    public void clearFocus() {

    }

    /**
     * Returns early until init has cached all three rows. Titles come from Localize, and
     * descriptions come from Searches.current.
     */
    public void setupFilters() {

        if (this.when == null || this.where == null || this.what == null) { return; }

        ((TextView)this.when.findViewById(R.id.filter_title)).setText(Localize.translate("app_filter_quand"));
        ((TextView)this.where.findViewById(R.id.filter_title)).setText(Localize.translate("app_filter_ou"));
        ((TextView)this.what.findViewById(R.id.filter_title)).setText(Localize.translate("app_filter_quoi"));
        String whenAsLabel = Searches.current.getWhenAsLabel();
        String momentAsLabel = Searches.current.getMomentAsLabel();
        // The moment label is added only when it is not empty. For example, a when label A and a
        // moment label B give "A / B", while an empty moment leaves just "A".
        if (!momentAsLabel.isEmpty()) whenAsLabel += " / " + momentAsLabel;
        ((TextView)this.when.findViewById(R.id.filter_description)).setText(whenAsLabel);
        ((TextView)this.where.findViewById(R.id.filter_description)).setText(Searches.current.getWhereAsLabel(false, false));
        ((TextView)this.what.findViewById(R.id.filter_description)).setText(Searches.current.getWhatAsLabel(false));
    }

    /**
     * The style follows Searches.hasChangeFilters. When filters have changed, the button is filled
     * with the black blend and uses white-blend text. When they have not, it keeps only the
     * outline, with a transparent fill and black-blend text. Both blends come from the header
     * percentage, so between the ends they are in-between colours.
     */
    public void updateValidateSearchButton() {

        if (this.validateSearch == null) { return; }
        float percentage = this.tabFragment.activity.getHeaderHeightPercentage();
        int red = Utils.getColorRedToWhite(1 - percentage);
        int black = Utils.getColorWhiteToBlack(percentage);
        int white = Utils.getColorBlackToWhite(percentage);
        int transparent = Utils.getColorTransparent();
        this.validateSearch.setText(Localize.translate("app_date_picker_validate"));
        // setStroke and setColor change the button's background drawable in place. This needs that
        // background to be a GradientDrawable, or the cast fails.
        if (Searches.hasChangeFilters) {
            ((GradientDrawable)this.validateSearch.getBackground()).setStroke(2, black);
            ((GradientDrawable)this.validateSearch.getBackground()).setColor(black);
            this.validateSearch.setTextColor(white);
        } else {
            ((GradientDrawable)this.validateSearch.getBackground()).setStroke(2, black);
            ((GradientDrawable)this.validateSearch.getBackground()).setColor(transparent);
            this.validateSearch.setTextColor(black);
        }
    }

    /**
     * Expands the page: logos, location, validate button and switch become visible, and each row
     * becomes clickable while the outer container does not. The fragment's list is disabled at
     * once and enabled again 3000 ms later.
     */
    @Override
    public void showFullSearchEngine() {
        if (this.searchEngineStatus == SearchEngineStatus.FULL_EXPANDED) { return; }

        this.tabFragment.listview.setEnabled(false);

        this.searchEngineStatus = SearchEngineStatus.FULL_EXPANDED;
        this.filtersContainer.setVisibility(VISIBLE);
        this.when.findViewById(R.id.logo_container).setVisibility(VISIBLE);
        this.where.findViewById(R.id.logo_container).setVisibility(VISIBLE);
        this.what.findViewById(R.id.logo_container).setVisibility(VISIBLE);
        this.where.findViewById(R.id.location_container).setVisibility(VISIBLE);
        this.validateSearchContainer.setVisibility(VISIBLE);
        this.searchContainer.setClickable(false);
        this.when.setClickable(true);
        this.where.setClickable(true);
        this.what.setClickable(true);

        // new Handler() binds to the current thread's looper, so the runnable that enables the
        // list runs on that same thread after the delay.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                SearchFiltersPageView.this.tabFragment.listview.setEnabled(true);
            }
        };
        handler.postDelayed(r, 3000);
        this.switchPage.setVisibility(VISIBLE);

    }

    /**
     * Collapses the page to the filter rows only. It hides the logos, the location block, the
     * validate button and the switch. The rows stop taking clicks, and the outer container takes
     * them instead, leading back to the full state.
     */
    public void showHalfSearchEngine() {
        if (this.searchEngineStatus == SearchEngineStatus.HALF_EXPANDED) { return; }

        this.searchEngineStatus = SearchEngineStatus.HALF_EXPANDED;
        this.filtersContainer.setVisibility(VISIBLE);
        this.when.findViewById(R.id.logo_container).setVisibility(GONE);
        this.where.findViewById(R.id.logo_container).setVisibility(GONE);
        this.what.findViewById(R.id.logo_container).setVisibility(GONE);
        this.where.findViewById(R.id.location_container).setVisibility(GONE);
        this.validateSearchContainer.setVisibility(GONE);
        this.searchContainer.setClickable(true);
        this.when.setClickable(false);
        this.where.setClickable(false);
        this.what.setClickable(false);
        this.switchPage.setVisibility(GONE);
    }

    /**
     * Changes only the state field and the switch visibility. The rows and filtersContainer keep
     * whatever visibility they had.
     */
    public void hideSearchEngine() {
        if (this.searchEngineStatus == SearchEngineStatus.HIDDEN) { return; }

        this.searchEngineStatus = SearchEngineStatus.HIDDEN;
        this.switchPage.setVisibility(GONE);
    }

    /**
     * Every colour is derived from one percentage read from the activity, so the background, the
     * text and the borders change together as the header moves.
     */
    public void updateSearchEngine() {
        float percentage = this.tabFragment.activity.getHeaderHeightPercentage();

        int backGroundColor = Utils.getPrimaryDarkToWhite(percentage);
        int fontColor = Utils.getColorWhiteToBlack(percentage);
        int borderColor = Utils.getColorBlackToWhite(percentage);
        int transparent = Utils.getColorTransparent();

        this.filtersContainer.setBackgroundColor(backGroundColor);
        this.validateSearchContainer.setBackgroundColor(backGroundColor);

        ((TextView)this.when.findViewById(R.id.filter_title)).setTextColor(fontColor);
        ((TextView)this.where.findViewById(R.id.filter_title)).setTextColor(fontColor);
        ((TextView)this.what.findViewById(R.id.filter_title)).setTextColor(fontColor);

        // One drawable is tinted once and set on all three arrow images, so all three show the
        // same tint.
        Drawable arrowDrawable = ContextCompat.getDrawable(this.tabFragment.activity, R.drawable.arrow_down);
        arrowDrawable.setColorFilter(fontColor, PorterDuff.Mode.SRC_IN);
        ((ImageView)this.when.findViewById(R.id.arrow_down)).setImageDrawable(arrowDrawable);
        ((ImageView)this.where.findViewById(R.id.arrow_down)).setImageDrawable(arrowDrawable);
        ((ImageView)this.what.findViewById(R.id.arrow_down)).setImageDrawable(arrowDrawable);

        // The location icon's current drawable is tinted in place and set back on the same image.
        Drawable locationDrawable = ((ImageView)this.where.findViewById(R.id.location_container).findViewById(R.id.image)).getDrawable();
        locationDrawable.setColorFilter(fontColor, PorterDuff.Mode.SRC_IN);
        ((ImageView)this.where.findViewById(R.id.location_container).findViewById(R.id.image)).setImageDrawable(locationDrawable);

        ((TextView)this.when.findViewById(R.id.filter_description)).setTextColor(fontColor);
        ((GradientDrawable)this.when.findViewById(R.id.filter_description).getBackground()).setStroke(1, fontColor);

        ((TextView)this.where.findViewById(R.id.filter_description)).setTextColor(fontColor);
        ((GradientDrawable)this.where.findViewById(R.id.filter_description).getBackground()).setStroke(1, fontColor);

        ((TextView)this.what.findViewById(R.id.filter_description)).setTextColor(fontColor);
        ((GradientDrawable)this.what.findViewById(R.id.filter_description).getBackground()).setStroke(1, fontColor);

        ((TextView)this.where.findViewById(R.id.location_container).findViewById(R.id.text)).setTextColor(fontColor);

        // The button is restyled last, reading the header percentage again.
        updateValidateSearchButton();
    }

    /**
     * Each of the three descriptions gets the same glow call with the same arguments.
     */
    public void animateFilterChange() {
        Utils.startGlowAnimation(this.when.findViewById(R.id.filter_description), 400, 0.2f);
        Utils.startGlowAnimation(this.where.findViewById(R.id.filter_description), 400, 0.2f);
        Utils.startGlowAnimation(this.what.findViewById(R.id.filter_description), 400, 0.2f);
    }

    @Override
    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

    }

    @Override
    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

    }
}
