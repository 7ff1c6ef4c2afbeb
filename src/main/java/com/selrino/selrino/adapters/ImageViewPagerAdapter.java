/*
 * Pages through a list of image URLs in a ViewPager, one page per URL. instantiateItem inflates a
 * page, loads its URL into the SimpleDraweeView, adds it to the pager and returns the view itself
 * as the page key. isViewFromObject matches by identity, and destroyItem removes that same view.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> urls;

    public ImageViewPagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for every page, and the page is inflated without a parent
        // and then attached by addView below.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.image_view_page, null);
        SimpleDraweeView imageView = view.findViewById(R.id.image);
        imageView.setImageURI(Uri.parse(urls.get(position)));

        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        // Removes the exact view returned by instantiateItem, which works because that view serves
        // as its own key.
        viewPager.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
