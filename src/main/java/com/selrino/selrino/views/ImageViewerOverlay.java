/*
 * Overlay for an image viewer that shows a description and a page counter. Construction inflates
 * image_viewer_overlay into the layout and keeps references to its two text views, which the
 * setters then fill.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrino.selrino.R;

public class ImageViewerOverlay extends RelativeLayout
{
    private String sharingText;
    private TextView description;
    private TextView page;

    public ImageViewerOverlay(Context context)
    {
        super(context);
        init();
    }

    public ImageViewerOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ImageViewerOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void setDescription(String description)
    {
        this.description.setText(description);
    }

    public void setPage(int index, int count)
    {
        // index is zero-based: index 2 of count 5 shows "3 / 5", and a count of 0 or 1 shows
        // nothing, so a single image has no counter.
        this.page.setText(count <= 1 ? "" : (String.valueOf(index + 1) + " / " + String.valueOf(count)));
    }

    private void init()
    {
        // Inflating with this as root returns this, so v is the overlay itself and the lookups
        // search the new children.
        View v = inflate(getContext(), R.layout.image_viewer_overlay, this);
        this.description = v.findViewById(R.id.description);
        this.page = v.findViewById(R.id.page);
    }
}
