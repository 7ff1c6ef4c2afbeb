/*
 * Fills a grid with themes: each cell shows the theme's name, the image at its image URI through
 * Fresco, a left or right overlay chosen by position parity, and a check mark when the theme is
 * checked. The list is kept by reference, not copied.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.utils.Utils;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
    // ATTRIBUTES //

    private final ArrayList<Theme> themes;
    private Context context;

    // CONSTRUCTOR //

    public ThemeAdapter(Context context, ArrayList<Theme> themes) {
        this.context = context;
        this.themes = themes;
    }

    // BASE ADAPTER METHODS //

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return themes.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        // Reuses convertView when given, otherwise inflates with a null root; every subview is set
        // again below so a recycled cell shows nothing from its old theme.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gridView = inflater.inflate(R.layout.themes_grid_item, null);
        } else {
            gridView = convertView;
        }

        TextView textView = gridView.findViewById(R.id.grid_item_label);
        textView.setText(themes.get(position).getName());

        SimpleDraweeView imageView = gridView.findViewById(R.id.grid_item_image);

        imageView.setImageURI(Uri.parse(themes.get(position).getImage()));

        ImageView filterView = gridView.findViewById(R.id.grid_item_filter);

        // Even positions get the left block and left-aligned text, odd ones the right, so position
        // 4 is left and position 3 is right.
        if (position % 2 == 0) {
            Utils.setDrawable(context, filterView, R.drawable.block_left);
            textView.setGravity(Gravity.LEFT);
        } else {
            Utils.setDrawable(context, filterView, R.drawable.block_right);
            textView.setGravity(Gravity.RIGHT);
        }

        ImageView checked = gridView.findViewById(R.id.grid_item_checked);

        // Visibility is set both ways because a recycled cell may still show the previous theme's
        // check mark.
        if (themes.get(position).isChecked()) {
            checked.setVisibility(View.VISIBLE);
        } else {
            checked.setVisibility(View.GONE);
        }

        return gridView;
    }
}
