/*
 * Pages through stories in a ViewPager, creating one StoryPageView per Story up front and wiring
 * each to the shared page-change and close listeners. storyIndex tracks the page that is currently
 * playing. loadPage pauses that page, moves the index and starts media on the new one, while
 * resume and pause act only on the current page. destroyItem releases a page as the pager discards
 * it, and destroy releases every page at once.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrino.selrino.basic.Story;
import com.selrino.selrino.views.StoryPageView;

import java.util.ArrayList;

public class StoryPagerAdapter extends PagerAdapter {
    // INTERFACES //

    public interface PageChangeListener {
        public void nextPage();
        public void previousPage();
    }

    public interface OnCloseListener {
        public void onClosePressed();
    }

    // ATTRIBUTES //

    private Context context;
    private ArrayList<StoryPageView> storyPageViewArrayList;
    /**
     * Index of the playing page; it is unboxed by get, so it must be non-null and within the list
     * before loadPage, resume or pause run.
     */
    private Integer storyIndex;

    // CONSTRUCTOR //

    public StoryPagerAdapter(Context context, ArrayList<Story> stories, Integer storyIndex, PageChangeListener pageChangeListener, OnCloseListener onCloseListener) {
        this.context = context;
        this.storyIndex = storyIndex;

        storyPageViewArrayList = new ArrayList<>();
        // An empty stories list gives a pager with no pages.
        for (Story story : stories) {
            StoryPageView storyPageView = new StoryPageView(context);
            storyPageView.setup(story, pageChangeListener, onCloseListener);
            storyPageViewArrayList.add(storyPageView);
        }
    }

    // PAGER ADAPTER METHODS //

    @Override
    public int getCount() {
        return storyPageViewArrayList.size();
    }



    @Override
    public boolean isViewFromObject(View v, Object o) {
        return o == v;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final StoryPageView storyPageView = storyPageViewArrayList.get(position);

        ((ViewPager) container).addView(storyPageView, 0);

        return storyPageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof StoryPageView) {
            ((StoryPageView) object).destroy();
        }

        container.removeView((View) object);
    }

    // METHODS //

    public void loadPage(int page) {
        // Order matters: the old page is paused before the index moves, then the new one starts.
        // Going from 2 to 3 pauses page 2 and starts page 3; if page equals the current index,
        // that page is paused and then started again.
        storyPageViewArrayList.get(storyIndex).pause();
        storyIndex = page;
        storyPageViewArrayList.get(storyIndex).startMedia();
    }

    public void resume() {
        storyPageViewArrayList.get(storyIndex).resume();
    }

    public void pause() {
        storyPageViewArrayList.get(storyIndex).pause();
    }

    public void destroy() {
        // Covers every page in the list, including those not attached to the pager.
        for (StoryPageView storyPageView : storyPageViewArrayList) {
            storyPageView.destroy();
        }
    }

}
