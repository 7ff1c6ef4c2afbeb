/*
 * Lays out the search area: a sort-order selector, a bottom container with a triangle marker and a
 * margin view, and a ViewPager of search pages. After construction inflates the layout, setup()
 * finds the child views, wires the selector to reload content, builds the pager adapter and swaps
 * in a slower scroller. The filters or query page the user last settled on is kept in
 * SharedPreferences. It decides whether the adapter is built in two-page mode and which page is
 * shown first. Most SearchPageInterface calls are passed straight on to the adapter.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.SearchPageAdapter;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.SearchPageInterface;
import com.selrino.selrino.intefaces.SelectorViewHandler;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

import java.lang.reflect.Field;

public class SearchContainerView extends LinearLayout implements SearchPageInterface {


	private RelativeLayout bottomSearchContainer;
	private Triangle bottomSearchTriangle;
	private View marginView;

	private SelectorView searchBarFilterSelectorView;

	private String favoriteSearch;
	private final String kSharedPreferences = "SEARCH_SHARED_PREFERENCES";
	private final String kFavoriteSearch = "FAVORITE_SEARCH_KEY";

	private TabFragment tabFragment;

	private SearchPageAdapter searchPageAdapter;
	private ViewPager searchViewPager;

	public SearchContainerView(Context context) {
		super(context);
		init();
	}

	public SearchContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the layout into this view; child views are looked up only later, in setup().
	 */
	private void init() {
		inflate(getContext(), R.layout.search_container, this);
	}

	/**
	 * Must be called once before any interface method, since those methods use the fields assigned
	 * here and would hit null otherwise.
	 */
	public void setup(TabFragment tabFragment) {
		this.tabFragment = tabFragment;

		marginView = findViewById(R.id.margin);

		bottomSearchContainer = findViewById(R.id.bottom_search_container);
		bottomSearchTriangle = findViewById(R.id.markerTriangle);

		searchBarFilterSelectorView = findViewById(R.id.searchBarFilterSelectorView);
		// Each button sets a different sort order on the current search, flags the next load as a
		// first load, then asks the activity to reload content; the handlers differ only in the
		// order string.
		searchBarFilterSelectorView.setSelectorViewHandler(new SelectorViewHandler() {

			@Override
			public void leftButtonHandler() {
				Searches.current.searchBarOrder = "theme";
				SearchContainerView.this.tabFragment.activity.loadSearchFirstTime = true;
				SearchContainerView.this.tabFragment.activity.loadContent(Searches.locationChangeNeedReloadAll, true);
			}

			@Override
			public void centerButtonHandler() {
				Searches.current.searchBarOrder = "pertinence";
				SearchContainerView.this.tabFragment.activity.loadSearchFirstTime = true;
				SearchContainerView.this.tabFragment.activity.loadContent(Searches.locationChangeNeedReloadAll, true);
			}

			@Override
			public void rightButtonHandler() {
				Searches.current.searchBarOrder = "date";
				SearchContainerView.this.tabFragment.activity.loadSearchFirstTime = true;
				SearchContainerView.this.tabFragment.activity.loadContent(Searches.locationChangeNeedReloadAll, true);
			}
		});
		updateSearchBarFilterSelectorViewTranslations();

		searchViewPager = findViewById(R.id.pager);
		// getFavoriteSearch() returns an empty string when nothing has been stored, so the adapter
		// is not built in two-page mode on first run.
		boolean createTwoPage = getFavoriteSearch() != null && !getFavoriteSearch().isEmpty();
		searchPageAdapter = new SearchPageAdapter(tabFragment, createTwoPage);
		searchViewPager.setAdapter(searchPageAdapter);
		// "filters" opens page 0 and "query" opens page 1; with no favorite and three pages, the
		// pager starts on the middle page 1.
		if (createTwoPage && getFavoriteSearch().equals("filters")) {
			searchViewPager.setCurrentItem(0, false);
		} else if (createTwoPage && getFavoriteSearch().equals("query")) {
			searchViewPager.setCurrentItem(1, false);
		} else if (searchPageAdapter.getCount() == 3) {
			searchViewPager.setCurrentItem(1, false);
		}


		// Once the first completed page change happens, this listener drops the middle page and
		// records which of the two remaining pages the user chose.
		searchViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean isPageChanged = false;
			private int currentPage = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Remembers the last reported position; once the pager comes to rest, this is the
				// page it settled on.
				currentPage = position;
			}

			@Override
			public void onPageSelected(int position) {

				isPageChanged = true;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Acts only when the pager is idle after a selection, so a drag that snaps back
				// changes nothing. Example: starting on page 1 of 3 and swiping to page 0 leaves
				// currentPage at 0, removes page 1, and stores "filters".
				if (state == ViewPager.SCROLL_STATE_IDLE && isPageChanged) {

					if (searchPageAdapter.getCount() == 3) {
						searchPageAdapter.removeView(1);
					}

					isPageChanged = false;

					if (searchPageAdapter.getCount() == 2) {
						if (currentPage == 0) {
							setFavoriteSearch("filters");
						} else if (currentPage == 1) {
							setFavoriteSearch("query");
						}
					}
				}
			}
		});

		// Replace the ViewPager's private scroller to use a fixed, slower scroll duration
		try {
			// Sets ViewPager's private "mScroller" field through reflection; if the field cannot
			// be found or set, the error is logged and the default scroller stays.
			Class<?> viewpager = ViewPager.class;
			Field scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);

			ViewPagerScroller viewPagerScroller = new ViewPagerScroller(getContext());
			scroller.set(searchViewPager, viewPagerScroller);
		} catch (Exception e) {
			Log.e("SearchContainerView", "error of change scroller ", e);
		}
	}

	/**
	 * Slider count from the last updateSearchBarFilterSelectorView call; the selector is shown
	 * only when it is above 1.
	 */
	private int sliderCount = 0;

	public void updateSearchBarFilterSelectorView(int sliderCount) {
		this.sliderCount = sliderCount;

		toggleSearchBarFilterSelectorView(true);
	}

	public void toggleSearchBarFilterSelectorView(boolean isSliderTouch) {
		// Shows the selector only for a search-bar search with at least two sliders, and only when
		// called for a slider touch; any other case hides it with GONE.
		if (Searches.current.isSearchBarSearch() && sliderCount > 1 && isSliderTouch) {
			searchBarFilterSelectorView.setVisibility(VISIBLE);
		} else {
			searchBarFilterSelectorView.setVisibility(GONE);
		}
	}

	private void updateSearchBarFilterSelectorViewTranslations() {
		searchBarFilterSelectorView.setup(
				Localize.translate("app_sb_by_theme"),
				Localize.translate("app_sb_by_pertinence"),
				Localize.translate("app_sb_by_date")
		);
	}

	@Override
	public void setupFilters() {
		updateSearchBarFilterSelectorViewTranslations();
		searchPageAdapter.setupFilters();
	}

	@Override
	public void updateValidateSearchButton() {
		searchPageAdapter.updateValidateSearchButton();
	}

	@Override
	public void showFullSearchEngine() {
		bottomSearchContainer.setVisibility(VISIBLE);
		searchPageAdapter.showFullSearchEngine();
		invalidate();
	}

	@Override
	public void showHalfSearchEngine() {
		bottomSearchContainer.setVisibility(GONE);
		searchPageAdapter.showHalfSearchEngine();
	}

	@Override
	public void hideSearchEngine() {
		searchPageAdapter.hideSearchEngine();
	}

	@Override
	public void updateSearchEngine() {
		// One color, derived from the header height percentage, fills both the triangle and the
		// margin view so they stay the same shade.
		int color = Utils.getPrimaryDarkToWhite(tabFragment.activity.getHeaderHeightPercentage());
		bottomSearchTriangle.setFillColor(color);
		bottomSearchTriangle.invalidate();
		marginView.setBackgroundColor(color);

		searchPageAdapter.updateSearchEngine();
	}

	@Override
	public void animateFilterChange() {

		// An empty query sends the pager to the filters page; any other query sends it to the last
		// (query) page.
		if (Searches.current.query.isEmpty()) {
			showFiltersPage();
		} else {
			showQueryPage();
		}

		searchPageAdapter.animateFilterChange();
	}

	@Override
	public void updateLocationTextView() {
		searchPageAdapter.updateLocationTextView();
	}

	@Override
	public void updateQuery() {
		searchPageAdapter.updateQuery();
	}

	@Override
	public void clearFocus() {
		searchPageAdapter.clearFocus();
	}

	public void showFiltersPage() {
		searchViewPager.setCurrentItem(0, true);
	}

	public void showQueryPage() {
		// Uses the last index, so it reaches the query page whether the adapter has two pages or
		// three.
		searchViewPager.setCurrentItem(searchViewPager.getAdapter().getCount() - 1, true);
	}

	public String getFavoriteSearch() {

		// Only the first call reads preferences; an empty stored value is cached too, because it
		// is not null.
		if (favoriteSearch != null ) {
			return favoriteSearch;
		}
		SharedPreferences settings =  getContext().getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
		favoriteSearch = settings.getString(kFavoriteSearch, "");

		return  favoriteSearch;
	}

	/**
	 * Updates the cache at once and saves the value with apply(), which writes to disk in the
	 * background.
	 */
	public void setFavoriteSearch(String search) {
		favoriteSearch = search;
		SharedPreferences settings =  getContext().getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(kFavoriteSearch, search);
		editor.apply();
	}

	/**
	 * Makes every scroll take 600 ms, ignoring any duration ViewPager passes in.
	 */
	private class ViewPagerScroller extends Scroller {
		private int mScrollDuration = 600;

		public ViewPagerScroller(Context context) {
			super(context);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}
	}
}
