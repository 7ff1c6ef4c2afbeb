/*
 * Renders a choice page with two tappable entries, filters and free-text query, each linked to the
 * matching page of the search container. Each entry has two layout variants, container1 for the
 * full header and container2 for the half header, and the show methods make exactly one of the two
 * visible. The constructor inflates and sets icons, and setup(TabFragment) wires clicks and texts.
 * Colours follow the activity's header height percentage. Several SearchPageInterface methods have
 * empty bodies here.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrino.selrino.R;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.SearchPageInterface;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

public class SearchChoicesView extends RelativeLayout implements SearchPageInterface {

    private final static String TAG = SearchChoicesView.class.getSimpleName();

    private TabFragment tabFragment;
    private LinearLayout query;
    private LinearLayout filters;


    public SearchChoicesView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Inflates into this view so that the filters and query lookups below can find their
        // children.
        inflate(getContext(), R.layout.search_choice_page, this);
        filters = findViewById(R.id.filters);
        query = findViewById(R.id.query);

        ((ImageView) filters.findViewById(R.id.container1).findViewById(R.id.logo)).setImageResource(R.drawable.filters);
        ((ImageView) query.findViewById(R.id.container1).findViewById(R.id.logo)).setImageResource(R.drawable.search);

        ((ImageView) filters.findViewById(R.id.container2).findViewById(R.id.logo)).setImageResource(R.drawable.filters);
        ((ImageView) query.findViewById(R.id.container2).findViewById(R.id.logo)).setImageResource(R.drawable.search);

        // Only the container1 variants hide their beta badge; the container2 badges keep their
        // layout visibility.
        filters.findViewById(R.id.container1).findViewById(R.id.beta).setVisibility(View.GONE);
        query.findViewById(R.id.container1).findViewById(R.id.beta).setVisibility(View.GONE);

    }

    /**
     * Must run before updateSearchEngine, which reads tabFragment.activity.
     */
    public void setup(TabFragment tabFragment) {
        this.tabFragment = tabFragment;

        filters.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either entry asks the fragment's container to switch pages. This view
                // does not change its own state.
                SearchChoicesView.this.tabFragment.getSearchContainerView().showFiltersPage();
            }
        });

        query.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchChoicesView.this.tabFragment.getSearchContainerView().showQueryPage();
            }
        });


        setupFilters();

        // Starts in full mode, with the container1 variants shown.
        showFullSearchEngine();
    }

    public void clearFocus() {

    }

    /**
     * Both variants of each entry get the same localized title, so switching between full and half
     * mode needs no text update.
     */
    public void setupFilters() {

        ((TextView) filters.findViewById(R.id.container1).findViewById(R.id.filter_title)).setText(Localize.translate("app_choice_page_filters"));
        ((TextView) query.findViewById(R.id.container1).findViewById(R.id.filter_title)).setText(Localize.translate("app_choice_page_query"));

        ((TextView) filters.findViewById(R.id.container2).findViewById(R.id.filter_title)).setText(Localize.translate("app_choice_page_filters"));
        ((TextView) query.findViewById(R.id.container2).findViewById(R.id.filter_title)).setText(Localize.translate("app_choice_page_query"));
    }


    /**
     * Full mode shows the container1 variants and hides the container2 variants.
     */
    public void showFullSearchEngine() {
        filters.findViewById(R.id.container1).setVisibility(View.VISIBLE);
        query.findViewById(R.id.container1).setVisibility(View.VISIBLE);
        filters.findViewById(R.id.container2).setVisibility(View.GONE);
        query.findViewById(R.id.container2).setVisibility(View.GONE);
    }

    /**
     * Half mode swaps them: container2 visible, container1 gone.
     */
    public void showHalfSearchEngine() {
        filters.findViewById(R.id.container1).setVisibility(View.GONE);
        query.findViewById(R.id.container1).setVisibility(View.GONE);
        filters.findViewById(R.id.container2).setVisibility(View.VISIBLE);
        query.findViewById(R.id.container2).setVisibility(View.VISIBLE);
    }

    public void hideSearchEngine() {

    }

    public void updateSearchEngine() {
        // The background and all four titles are recoloured from the same header percentage, so
        // the hidden variant already has the right colours when it is shown.
        float percentage = tabFragment.activity.getHeaderHeightPercentage();
        int colorPrimaryDarkToWhite = Utils.getPrimaryDarkToWhite(percentage);
        int colorWhiteToBlack = Utils.getColorWhiteToBlack(percentage);
        setBackgroundColor(colorPrimaryDarkToWhite);
        ((TextView) filters.findViewById(R.id.container1).findViewById(R.id.filter_title)).setTextColor(colorWhiteToBlack);
        ((TextView) query.findViewById(R.id.container1).findViewById(R.id.filter_title)).setTextColor(colorWhiteToBlack);

        ((TextView) filters.findViewById(R.id.container2).findViewById(R.id.filter_title)).setTextColor(colorWhiteToBlack);
        ((TextView) query.findViewById(R.id.container2).findViewById(R.id.filter_title)).setTextColor(colorWhiteToBlack);
    }

    public void animateFilterChange() {

    }

    public void updateLocationTextView() {

    }

    public void updateValidateSearchButton() {

    }

    public void updateQuery() {

    }


}
