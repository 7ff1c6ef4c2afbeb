/*
 * Serves as a ViewPager adapter whose pages are built once in the constructor and kept in a list:
 * a filters page, a choices page unless singleAuthor is set, and a search bar page. Each page is
 * set up with the same TabFragment. The pager never gets fresh views; instantiateItem attaches the
 * stored page and destroyItem detaches it, so one instance is reused for its whole life. The
 * adapter also implements SearchPageInterface and forwards every call to each page that implements
 * it, so callers can drive all pages through the adapter alone. removeView shrinks the list, and
 * getItemPosition then reports POSITION_NONE for the dropped page.
 */
package com.selrino.selrino.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.SearchPageInterface;
import com.selrino.selrino.views.SearchBarPageView;
import com.selrino.selrino.views.SearchChoicesView;
import com.selrino.selrino.views.SearchFiltersPageView;

import java.util.ArrayList;
import java.util.List;

public class SearchPageAdapter extends PagerAdapter implements SearchPageInterface {

    // ATTRIBUTES //

    public static final boolean enableSearchBar = true;
    /**
     * Pages in display order, where the list index is the pager position; only the constructor and
     * removeView change it.
     */
    private List<View> views;
    private TabFragment tabFragment;

    // CONSTRUCTOR //

    public SearchPageAdapter(TabFragment tabFragment, boolean singleAuthor) {
        this.tabFragment = tabFragment;

        // Page order is filters at 0, choices at 1 unless singleAuthor, then the search bar, so
        // getCount is 2 with singleAuthor true and 3 otherwise.
        views = new ArrayList<>();

        SearchFiltersPageView searchFiltersPageView = new SearchFiltersPageView(tabFragment.getContext());
        // Each page gets the fragment through setup before it joins the list, and its context is
        // taken from that fragment.
        searchFiltersPageView.setup(tabFragment);
        views.add(searchFiltersPageView);

        if (singleAuthor == false) {
            SearchChoicesView searchChoicesView = new SearchChoicesView(tabFragment.getContext());
            searchChoicesView.setup(tabFragment);
            views.add(searchChoicesView);
        }

        if (enableSearchBar) {
            SearchBarPageView searchBarPageView = new SearchBarPageView(tabFragment.getContext());
            searchBarPageView.setup(tabFragment);
            views.add(searchBarPageView);
        }
    }

    // PAGER ADAPTER METHODS //

    public View getView(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return views.get(position);
    }



    @Override
    public int getCount() {
        return views.size();
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list so a later instantiateItem can add it
        // again.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored instance is reused rather than inflated, so it must have been detached by
        // destroyItem before it is added again.
        View view = getView(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning the current index lets the pager keep pages that only moved: with 3 pages,
        // removing position 1 makes the search bar report 1 instead of 2, while the removed page
        // falls through to POSITION_NONE.
        if (object instanceof View) {
            View view = (View) object;
            if (views.contains(view)) {
                return views.indexOf(view);
            }
        }

        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based page numbers, e.g. position 0 gives "View 1".
        return "View " + (position + 1);
    }

    // METHODS //

    public void removeView(int position) {
        // remove(int) shifts later pages down by one; notifyDataSetChanged makes the pager query
        // getItemPosition again for each key so it can drop the removed page.
        views.remove(position);

        notifyDataSetChanged();
    }



    @Override
    public void setupFilters() {
        // This and each method below forward the call to the pages in list order; pages that don't
        // implement SearchPageInterface are skipped without error.
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).setupFilters();
            }
        }
    }

    @Override
    public void updateValidateSearchButton() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).updateValidateSearchButton();
            }
        }
    }

    @Override
    public void showFullSearchEngine() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).showFullSearchEngine();
            }
        }
    }

    @Override
    public void showHalfSearchEngine() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).showHalfSearchEngine();
            }
        }
    }

    @Override
    public void hideSearchEngine() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).hideSearchEngine();
            }
        }
    }

    @Override
    public void updateSearchEngine() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).updateSearchEngine();
            }
        }
    }

    @Override
    public void animateFilterChange() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).animateFilterChange();
            }
        }
    }

    @Override
    public void updateLocationTextView() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).updateLocationTextView();
            }
        }
    }

    @Override
    public void updateQuery() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).updateQuery();
            }
        }
    }

    @Override
    public void clearFocus() {
        for (View v : views) {
            if (v instanceof SearchPageInterface) {
                ((SearchPageInterface) v).clearFocus();
            }
        }
    }

}
