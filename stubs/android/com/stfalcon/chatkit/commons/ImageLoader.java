// Stand-in for com.stfalcon.chatkit.commons.ImageLoader (stfalcon ChatKit, not served here).
// The third argument of the MessagesListAdapter constructor; the text-only message holders load no image.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
